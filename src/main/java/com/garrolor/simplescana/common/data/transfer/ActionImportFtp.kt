/*
 * Downloads every file listed in transferer.transferFiles from an FTP server into app-local files,
 * using host, port, credentials, mode and root directory from App.config. Per file, a
 * CombinedProgressRange uses its main part to count files and its sub part to count bytes. The
 * combined percentage is copied into transferer's shared progress on the main thread. Whatever
 * happens after connect, the finally block logs out and disconnects.
 */
package com.garrolor.simplescana.common.data.transfer

import android.util.Log
import com.garrolor.simplescana.R
import com.garrolor.simplescana.common.controls.progress.CombinedProgressRange
import com.garrolor.simplescana.common.extensions.Globals
import com.garrolor.simplescana.data.App
import java.io.FilterOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.apache.commons.net.ftp.FTP
import org.apache.commons.net.ftp.FTPClient

internal suspend fun FileImporter.actionImport_Ftp() = withContext(Dispatchers.IO) {
    val ftp=FTPClient()
    ftp.connectTimeout=10000
    // connect sits outside the try, so if it throws, finally is not reached and no logout is
    // attempted.
    ftp.connect(
        App.config.connection.ftp.host.value,
        App.config.connection.ftp.port.value
        )
    try {
        ftp.login(
            App.config.connection.ftp.user.value,
            App.config.connection.ftp.password.value
        )
        if (App.config.connection.ftp.activemode.value) {
            ftp.enterLocalActiveMode()
        } else {
            ftp.enterLocalPassiveMode()
        }

        // An empty rootDir keeps the login directory; a non-empty one that cannot be entered
        // aborts the whole import.
        if (App.config.connection.ftp.rootDir.value.isNotEmpty() && !ftp.changeWorkingDirectory(App.config.connection.ftp.rootDir.value)) {
            throw IllegalArgumentException(Globals.getString(R.string.transfer_deny_ftp_changeDir_failed));
        }

        // use binary transfer mode
        ftp.setFileType(FTP.BINARY_FILE_TYPE)
        val progressRange = CombinedProgressRange()

        for (index in 0 until transferer.transferFiles.size) {
            Log.d("Alias", "iTransferFile: $index")
            val transferFile = transferer.transferFiles[index]
            val localFile = App.getFile(transferFile.localName)
            // The main part marks which file is downloading, e.g. index 2 of 4 files sets 2 of 4,
            // while the byte sub-range restarts at zero.
            progressRange.main.set(index, transferer.transferFiles
                .size)
            progressRange.sub.set0()
            progressRange.updateCombined()

            withContext(Dispatchers.Main) {
                transferer.progress.range.sub.set(progressRange.combined.percentage)
                transferer.progress.range.updateCombined()
                transferer.progress.update()
                transferer.statusText.text =
                    Globals.getString(R.string.transfer_state_import_uploadFile, transferFile.remoteName, "")
            }
            // The remote size is the denominator for this file's byte progress.
            val fileSize=ftpGetFileSize(ftp, transferFile.remoteName)


            localFile.outputStream().use { fileOutputStream ->
                // reports the download progress of the current file while it is written
                object : FilterOutputStream(fileOutputStream) {
                    private var bytesWritten = 0L

                    // Each written chunk adds its length to the running count, so progress follows
                    // bytes actually stored locally.
                    override fun write(b: ByteArray, off: Int, len: Int) {
                        out.write(b, off, len)
                        bytesWritten += len
                        progressRange.sub.set(bytesWritten.toInt(), fileSize.toInt())
                        progressRange.updateCombined()
                        // Launched without waiting, so the IO download keeps going while the UI
                        // catches up.
                        this@withContext.launch(Dispatchers.Main) {
                            transferer.progress.range.sub.set(progressRange.combined.percentage)
                            transferer.progress.range.updateCombined()
                            transferer.progress.update()
                        }
                    }
                }.use { progressOutputStream ->
                    if (!ftp.retrieveFile(transferFile.remoteName, progressOutputStream)) {
                        throw IllegalArgumentException(
                            Globals.getString(
                            R.string.transfer_deny_download_Error,
                                transferFile.remoteName
                        )
                        )
                    }
                    // Flushes buffered bytes before the wrapper and file stream are closed by use.
                    progressOutputStream.flush()
                }

            }
        }
    } finally {
        if (ftp.isConnected) {
            ftp.logout()
            ftp.disconnect()
        }
    }
}
