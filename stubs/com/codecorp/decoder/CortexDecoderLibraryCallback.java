// Stand-in for the Code Corp Cortex decoder SDK: receives what the decoder reports.
package com.codecorp.decoder;

import com.codecorp.symbology.SymbologyType;
import com.codecorp.util.Codewords;

import java.util.List;

public interface CortexDecoderLibraryCallback {
    void receivedDecodedData(String data, SymbologyType type);

    void receivedMultipleDecodedData(String[] data, SymbologyType[] types);

    void receiveBarcodeCorners(int[] corners);

    void receiveMultipleBarcodeCorners(List<int[]> corners);

    void receivedDecodedCodewordsData(Codewords codewords);

    void barcodeDecodeFailed(boolean failed);

    void multiFrameDecodeCount(int count);
}
