package com.garrolor.simplescana.common.data.transfer

import android.util.Log
import com.garrolor.simplescana.common.controls.progress.CombinedProgressRange
import com.garrolor.simplescana.transfer.tanIP.Protocol
import com.garrolor.simplescana.transfer.tanIP.ProtocolException
import java.io.File
import java.net.Socket
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

sealed class FileImporter  {

    suspend fun downloadTransferFile(protocol: Protocol, file: File, transferFile: TransferFile, iTransferFile: Int) {
        val result = protocol.download(
            file.absolutePath,
            "",
            transferFile.remoteName,
        ) { position: Long, length: Long ->
            Log.d("Download","file = "+file.absolutePath+",  Position = $position, Length = $length")
            // The callback is not a suspend function, so runBlocking holds the download thread
            // until the progress update on the main thread finishes.
            runBlocking {
                withContext(Dispatchers.Main) {
                    // Combine the file index with the position inside the current file
                    val range = CombinedProgressRange()
                    range.main.set(iTransferFile, transferer.transferFiles.size)
                    range.sub.set(position, length)
                    range.updateCombined()
                    // This file's combined percentage becomes the sub range of the overall
                    // transfer progress.
                    transferer.progress.range.sub.set(range.combined.percentage)
                    transferer.progress.range.updateCombined()
                    transferer.progress.update()
                }
            }
            // Cancellation is checked on every progress callback, after the display update.
            transferer.throwOnCancel()
        }
        // A failed download comes back as a result, so it is turned into an exception here.
        if (!result.success) {
            throw ProtocolException(result.errorMessage)
        }
    }

    suspend fun closeSocket(socket: Socket) {
        socket.close()
    }

}
