/*
 * Downloads each transfer file over a TanIP socket into the app file named by its local name,
 * using the host, port and timeouts from App.config. actionImportTanIP connects the socket on IO
 * and wraps it in a client Protocol. For each file, it resets the per-file progress, publishes it
 * on Main through updateTanIpUploadProgress, and then calls downloadTransferFile on IO.
 * Socket().use closes the socket on every exit, including when a file throws.
 */
package com.garrolor.simplescana.common.data.transfer

import com.garrolor.simplescana.R
import com.garrolor.simplescana.common.controls.progress.CombinedProgressRange
import com.garrolor.simplescana.common.extensions.Globals
import com.garrolor.simplescana.data.App
import com.garrolor.simplescana.transfer.tanIP.Direction
import com.garrolor.simplescana.transfer.tanIP.Protocol
import java.net.InetSocketAddress
import java.net.Socket
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

fun connectTanIpSocket(socket: Socket) {
    // The same connectionTimeout value serves both as the read timeout here and as the connect
    // timeout below, and both are converted with toInt.
    socket.soTimeout = App.config.connection.tanIP.connectionTimeout.value.toInt()
    socket.connect(
        InetSocketAddress(
            App.config.connection.tanIP.ip.value,
            App.config.connection.tanIP.port.value.toInt()
        ), App.config.connection.tanIP.connectionTimeout.value.toInt()
    )
}

/**
 * The only shown caller runs this on Main, because it writes to the transferer's progress and
 * status text.
 */
suspend fun FileImporter.updateTanIpUploadProgress(
    rangeCurrentFile: CombinedProgressRange,
    transferFile: TransferFile
) {
    transferer.progress.range.sub
        .set(
            rangeCurrentFile.combined.percentage
        )
    transferer.progress.range
        .updateCombined()
    transferer.progress.update()
    transferer.statusText.text = Globals.getString(
        R.string.transfer_state_import_uploadFile,
        transferFile.remoteName,
        ""
    )
}

internal suspend fun CoroutineScope.actionImportTanIP(importer:FileImporter) {
    Socket().use { socket ->
        withContext(Dispatchers.IO){
            connectTanIpSocket(socket)
        }
        // The Protocol receives its own rxTimeout, which is separate from the socket's soTimeout
        // set in connectTanIpSocket.
        val protocol = Protocol(
            socket,
            Direction.Client,
            App.config.connection.tanIP.rxTimeout.value.toInt()
        )

        val progress = CombinedProgressRange()

        // the file count is read once; the progress total is re-read for each file
        for (i in 0 until importer.transferer.transferFiles.size){
            val source = importer.transferer.transferFiles[i]
            val temp = App.getFile(source.localName)

            // For the second of 3 files, main is set to 1 of 3 and sub is reset, so the combined
            // value counts only the files already downloaded.
            progress.main.set(i, importer.transferer.transferFiles.size)
            progress.sub.set0()
            progress.updateCombined()
            withContext(Dispatchers.Main) {
                importer.updateTanIpUploadProgress(
                    progress,
                    source
                )
            }

            withContext(Dispatchers.IO){
                // Each download blocks on socket I/O, so it runs on IO; the index i is passed
                // along with the file.
                importer.downloadTransferFile(protocol, temp, source, i)
            }
        }
        // Reached only if every file transferred without throwing; otherwise closeSocket is
        // skipped.
        withContext(Dispatchers.IO){
            importer.closeSocket(socket)
        }
    }
}
