/*
 * Uploads every file in the transferer's list over one of three connection kinds chosen from the
 * app configuration: a socket-based protocol, FTP, or a local file send. actionExport shows the
 * status text and step on the main thread, then hands off to the matching method. Each of those
 * launches its own coroutine in the transferer's context, so the call returns at once and the
 * outcome arrives only through returnSuccessful or returnFailed. Network and file work runs on the
 * IO dispatcher, while progress updates are posted to the main thread. Progress is built from the
 * file's index among all files, plus the byte position within the file on the socket path.
 */
package com.garrolor.simplescana.common.data.transfer

import android.util.Log
import com.garrolor.simplescana.R
import com.garrolor.simplescana.common.controls.progress.CombinedProgressRange
import com.garrolor.simplescana.common.extensions.Globals
import com.garrolor.simplescana.common.extensions.getMessage
import com.garrolor.simplescana.data.App
import com.garrolor.simplescana.data.config.connection.Connection
import com.garrolor.simplescana.transfer.local.LocalProtocol
import com.garrolor.simplescana.transfer.tanIP.Direction
import com.garrolor.simplescana.transfer.tanIP.Protocol
import com.garrolor.simplescana.transfer.tanIP.ProtocolException
import java.io.FileInputStream
import java.net.InetSocketAddress
import java.net.Socket
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.apache.commons.net.ftp.FTP
import org.apache.commons.net.ftp.FTPClient

/**
 * Holds no state of its own; files, progress, cancellation and the window owner all come from
 * transferer.
 */
class FileExporter(val transferer : Transferer) {

    //region "Export"
    suspend fun actionExport(stepIndex: Int, stepCount: Int, returnSuccessful: () -> Unit, returnFailed: (String) -> Unit) {
        coroutineScope {
            // UI widgets are touched only on the main thread, and this finishes before the
            // protocol branch starts.
            withContext(Dispatchers.Main) {
                transferer.statusText.text = Globals.getString(R.string.transfer_state_export_exportCollection)
                transferer.setProgress(transferer.progress, stepIndex, stepCount)
            }
        }
        // Any configured protocol other than these three fails at once, with its display value in
        // the message.
        when (App.config.connection.protocol.value)   {
            Connection.Protocols.TanIP -> actionExport_TanIP(returnSuccessful, returnFailed)
            Connection.Protocols.Ftp -> actionExport_Ftp(returnSuccessful, returnFailed)
            Connection.Protocols.Local -> actionExport_Local(returnSuccessful, returnFailed)
            else -> returnFailed(Globals.getString(R.string.transfer_deny_protocol_notSupported, App.config.connection.protocol.displayValue))
        }
    }

    suspend fun actionExport_TanIP(returnSuccessful: () -> Unit, returnFailed: (String) -> Unit) {
        // A new scope on the transferer's context is launched and not awaited, so this suspend
        // function returns before the upload ends.
        CoroutineScope(transferer.coroutineContext).launch {
            try {
                // use closes the socket if any step below throws, including the connect.
                Socket().use { socket ->
                    withContext(Dispatchers.IO) {
                        // The configured connection timeout serves as both the read timeout and
                        // the connect timeout, in milliseconds.
                        socket.soTimeout =   App.config.connection.tanIP.connectionTimeout.value.toInt()
                        socket.connect(
                            InetSocketAddress(App.config.connection.tanIP.ip.value, App.config.connection.tanIP.port.value.toInt()),
                            App.config.connection.tanIP.connectionTimeout.value.toInt()
                        )
                    }

                    // The protocol is created only after the socket has connected; it gets its own
                    // receive timeout.
                    val protocol = Protocol(socket, Direction.Client, App.config.connection.tanIP.rxTimeout.value.toInt())

                    // Files go one after another over the single connection; the index i feeds the
                    // progress calculation.
                    for (i in transferer.transferFiles.indices) {
                        val transferFile = transferer.transferFiles[i]
                        val file = App.getFile(transferFile.localName)

                        withContext(Dispatchers.IO) {
                            val result = protocol.upload(
                                sourcePath = file.absolutePath,
                                remoteDir = "",
                                remoteFilename = transferFile.remoteName
                            ) { position, length ->
                                Log.d("Upload", "file = " + file.absolutePath + ",  Position = " + position + ", Length = " + length)

                                //update Progress
                                GlobalScope.launch(Dispatchers.Main) {
                                    val progressValue = CombinedProgressRange()
                                    // main holds the file's index out of the file count and sub
                                    // holds the bytes sent of this file; for example, file 1 of 4
                                    // at 500 of 1000.
                                    progressValue.main.set(i, transferer.transferFiles.size)
                                    progressValue.sub.set(position, length)
                                    progressValue.updateCombined()

                                    // This export's combined percentage becomes the sub part of
                                    // the transferer's own progress range, which is then
                                    // recombined and redrawn.
                                    transferer.progress.range.sub.set(progressValue.combined.percentage)
                                    transferer.progress.range.updateCombined()
                                    transferer.progress.update()
                                }
                                // Checked on every upload callback, so a cancel is noticed during
                                // a file, not only between files.
                                transferer.throwOnCancel()
                            }
                            // A failed result stops the remaining files and reaches the generic
                            // catch with the protocol's error message.
                            if (!result.success) {
                                throw ProtocolException(result.errorMessage)
                            }
                        }
                    }

                    withContext(Dispatchers.IO) {
                        socket.close()
                    }

                    // Reached only after every file uploaded without an exception.
                    returnSuccessful()
                }
            } catch (e: CancellationException) {
                returnFailed(Globals.getString(R.string.transfer_deny_cancelled))
            } catch (e: Exception) {
                returnFailed(e.getMessage())
            }
        }
    }

    suspend fun actionExport_Ftp(returnSuccessful: () -> Unit, returnFailed: (String) -> Unit) {
        CoroutineScope(transferer.coroutineContext).launch {
            try {
                val ftpClient = FTPClient()

                withContext(Dispatchers.IO) {
                    // The FTP connect timeout is fixed at 10000 ms rather than taken from the
                    // configuration.
                    ftpClient.setConnectTimeout(10000)
                    ftpClient.connect(App.config.connection.ftp.host.value, App.config.connection.ftp.port.value.toInt())

                    ftpClient.login(App.config.connection.ftp.user.value, App.config.connection.ftp.password.value)


                    // The data-connection mode is chosen after login and before any transfer.
                    if (App.config.connection.ftp.activemode.value) {
                        ftpClient.enterLocalActiveMode()
                    } else {
                        ftpClient.enterLocalPassiveMode()
                    }

                    // An empty root directory keeps the server's starting directory; a failed
                    // change aborts before any upload.
                    if (App.config.connection.ftp.rootDir.value.length > 0) {
                        if (!ftpClient.changeWorkingDirectory(App.config.connection.ftp.rootDir.value)) {
                            throw IllegalArgumentException(Globals.getString(R.string.transfer_deny_ftp_changeDir_failed));
                        }
                    }
                    //Switch to BINARY
                    ftpClient.setFileType(FTP.BINARY_FILE_TYPE)
                    for (i in transferer.transferFiles.indices) {
                        val file = transferer.transferFiles[i]
                        val sourceFile = App.getFile(file.localName)

                        // FTP only reports whole-file steps: sub is zeroed, so with 4 files the
                        // bar reports 0, 1, 2 and 3 of 4, and no update covers the last file's
                        // completion.
                        GlobalScope.launch(Dispatchers.Main) {
                            val progressValue = CombinedProgressRange()
                            progressValue.main.set(i, transferer.transferFiles.size)
                            progressValue.sub.set0()
                            progressValue.updateCombined()

                            transferer.progress.range.sub.set(progressValue.combined.percentage)
                            transferer.progress.range.updateCombined()
                            transferer.progress.update()
                        }

                        FileInputStream(sourceFile).use { inputStream ->
                            if (!ftpClient.storeFile(file.remoteName, inputStream)) {
                                throw IllegalArgumentException(Globals.getString(R.string.transfer_deny_upload_Error, file.remoteName));
                            }
                        }
                    }

                    // The session is logged out and disconnected only when the client still
                    // reports a connection.
                    if (ftpClient.isConnected) {
                        ftpClient.logout()
                        ftpClient.disconnect()
                    }
                }
                // Runs only after the whole IO block completed without throwing.
                returnSuccessful()
            } catch (e: CancellationException) {
                returnFailed(Globals.getString(R.string.transfer_deny_cancelled))
            } catch (e: Exception) {
                returnFailed(e.getMessage())
            }
        }
    }

    suspend fun actionExport_Local(returnSuccessful: () -> Unit, returnFailed: (String) -> Unit)  {
        CoroutineScope(transferer.coroutineContext).launch {
            try {
                // The whole loop, including the local sends, runs on the IO dispatcher.
                withContext(Dispatchers.IO) {
                    for (i in transferer.transferFiles.indices) {
                        val file = transferer.transferFiles[i]
                        val sourceFile = App.getFile(file.localName)

                        GlobalScope.launch(Dispatchers.Main) {
                            val progressValue = CombinedProgressRange()
                            progressValue.main.set(i, transferer.transferFiles.size)
                            progressValue.sub.set0()
                            progressValue.updateCombined()

                            transferer.progress.range.sub.set(progressValue.combined.percentage)
                            transferer.progress.range.updateCombined()
                            transferer.progress.update()
                        }

                        // The window owner serves as the context and remoteName as the target
                        // name; the lambda receives an output stream and copies the local file
                        // into it.
                        LocalProtocol.sendFile(
                            context = transferer.windowHandler.owner,
                            filename = file.remoteName
                        ) { stream ->
                            FileInputStream(sourceFile).use { inputStream ->
                                LocalProtocol.copy(inputStream, stream)
                            }
                        }
                    }
                }
                // Reached only after every file was sent without an exception.
                returnSuccessful()
            } catch (e: CancellationException) {
                returnFailed(Globals.getString(R.string.transfer_deny_cancelled))
            } catch (e: Exception) {
                returnFailed(e.getMessage())
            }
        }
    }
    //endregion
}
