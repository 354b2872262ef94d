// Stand-in for the Code Corp Cortex decoder SDK (licence server, camera preview and decoder): no licence server can be reached, so activation is always refused and nothing is decoded.
package com.codecorp.decoder;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.codecorp.licensing.LicenseCallback;
import com.codecorp.licensing.LicenseStatusCode;
import com.codecorp.symbology.SymbologyType;

public class CortexDecoderLibrary {
    private static final String VERSION = "stand-in";

    private static CortexDecoderLibrary sSharedObject;

    private final Context mContext;
    private final View mCameraPreview;
    private LicenseCallback mLicenseCallback;
    private CortexDecoderLibraryCallback mCallback;

    private CortexDecoderLibrary(Context context) {
        mContext = context;
        mCameraPreview = new FrameLayout(context);
    }

    /** One library per context; the same context gets the same library again. */
    public static synchronized CortexDecoderLibrary sharedObject(Context context, String options) {
        if (sSharedObject == null || sSharedObject.mContext != context) {
            sSharedObject = new CortexDecoderLibrary(context);
        }
        return sSharedObject;
    }

    public String getSdkVersion() {
        return VERSION;
    }

    public String libraryVersion() {
        return VERSION;
    }

    public String decoderVersion() {
        return VERSION;
    }

    public String decoderVersionLevel() {
        return VERSION;
    }

    public void setLicenseCallback(LicenseCallback callback) {
        mLicenseCallback = callback;
    }

    /** The licence server is never reachable: the refusal is reported before this returns. */
    public void activateLicense(String productKey) {
        if (mLicenseCallback != null) {
            mLicenseCallback.onActivationResult(LicenseStatusCode.LicenseStatus_LicenseServerNotAvailable);
        }
    }

    public boolean isLicenseActivated() {
        return false;
    }

    public boolean isLicenseExpired() {
        return false;
    }

    public SymbologyType[] getLicensedSymbologies() {
        return new SymbologyType[0];
    }

    /** Kept, but never called: without a licence nothing is decoded. */
    public void setCallback(CortexDecoderLibraryCallback callback) {
        mCallback = callback;
    }

    /** The same plain view every time, so the caller can remove what it added. */
    public View getCameraPreview() {
        return mCameraPreview;
    }

    public void startCameraPreview() {
    }

    public void stopCameraPreview() {
    }

    public void startDecoding() {
    }

    public void stopDecoding() {
    }

    public boolean hasTorch() {
        return false;
    }

    public void setTorch(boolean on) {
    }
}
