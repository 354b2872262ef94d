package com.garrolor.simplescana.common.data.transfer

import com.garrolor.simplescana.R
import com.garrolor.simplescana.common.controls.progress.CombinedProgressRange
import com.garrolor.simplescana.common.extensions.Globals
import com.garrolor.simplescana.data.App
import java.net.InetSocketAddress
import java.net.Socket

fun connectTanIpSocket(socket: Socket) {
    // One timeout value serves as both the read timeout and the connect timeout, in milliseconds.
    socket.soTimeout = App.config.connection.tanIP.connectionTimeout.value.toInt()
    socket.connect(
        InetSocketAddress(
            App.config.connection.tanIP.ip.value,
            App.config.connection.tanIP.port.value.toInt()
        ), App.config.connection.tanIP.connectionTimeout.value.toInt()
    )
}

/**
 * Does not switch dispatcher, so the caller picks the thread for these progress and status
 * updates.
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
