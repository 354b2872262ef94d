/*
 * Imports files into the app over the transport chosen in the connection config: TanIP, FTP or
 * local documents. actionImport first shows the upload status and progress on the main thread,
 * then hands off to the matching protocol method. Each protocol method runs its work in the
 * transferer's coroutine context with its exception handler. It turns cancellation or any
 * exception into a returnFailed message and otherwise calls returnSuccessful. mDocumentFiles
 * carries the user's picked documents from onActivityResult into the local import, and
 * downloadTransferFile reports download progress through the transferer's shared progress bar.
 */
package com.garrolor.simplescana.common.data.transfer

import android.app.Activity
import android.content.Intent
import android.util.Log
import androidx.documentfile.provider.DocumentFile
import com.garrolor.simplescana.R
import com.garrolor.simplescana.common.controls.progress.CombinedProgressRange
import com.garrolor.simplescana.common.extensions.Globals
import com.garrolor.simplescana.common.extensions.getMessage
import com.garrolor.simplescana.data.App
import com.garrolor.simplescana.data.config.connection.Connection
import com.garrolor.simplescana.data.threaded.ThreadedStruct
import com.garrolor.simplescana.transfer.local.MediaFile
import com.garrolor.simplescana.transfer.tanIP.Protocol
import com.garrolor.simplescana.transfer.tanIP.ProtocolException
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.net.Socket
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import org.apache.commons.net.ftp.FTPClient

class FileImporter(val transferer: Transferer) {

  /**
   * Shared across threads; null means no documents are currently picked.
   */
  val mDocumentFiles = ThreadedStruct<List<DocumentFile>?>(null)

  fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, resultData: Intent?) {
    val newDocuments = MediaFile.Picker.onActivityResult(activity, requestCode, resultCode, resultData)
    Log.d("GRRR", "newDocuments = $newDocuments")
    // Replaces any earlier selection with whatever the picker returned for this result.
    mDocumentFiles.actual = newDocuments
  }

  suspend fun actionImport(
    stepIndex: Int,
    stepCount: Int,
    returnSuccessful: () -> Unit,
    returnFailed: (String) -> Unit
  ) {
    // coroutineScope waits for the launched main-thread job, so the status text and progress are
    // set before the protocol import begins.
    coroutineScope {
      launch(Dispatchers.Main) {
        transferer.statusText.setText(Globals.getString(R.string.transfer_state_import_upload))
        transferer.setProgress(transferer.progress, stepIndex, stepCount)
      }
    }
    // An unrecognised protocol fails through returnFailed with its display name, without throwing.
    when (App.config.connection.protocol.value) {
      Connection.Protocols.TanIP -> actionImport_TanIP(returnSuccessful, returnFailed)
      Connection.Protocols.Ftp -> actionImport_Ftp(returnSuccessful, returnFailed)
      Connection.Protocols.Local -> actionImport_Local(returnSuccessful, returnFailed)
      else -> returnFailed(
        Globals.getString(
          R.string.transfer_deny_protocol_notSupported,
          App.config.connection.protocol.displayValue
        )
      )
    }
  }

  @Throws(IOException::class)
  fun copy(src: File, dst: File) {
    // use closes both streams even when a read or write throws.
    FileInputStream(src).use { input ->
      FileOutputStream(dst).use { output ->
        val buffer = ByteArray(1024)
        while (true) {
          val read = input.read(buffer)
          // A read of -1 marks the end of the input; each pass copies at most the 1024-byte
          // buffer.
          if (read <= 0) {
            break
          }
          output.write(buffer, 0, read)
        }
      }
    }
  }

  suspend fun actionImport_TanIP(returnSuccessful: () -> Unit, returnFailed: (String) -> Unit) {
    try {
      withContext(transferer.coroutineContext + transferer.ceh) {
        actionImportTanIP(this@FileImporter)
      }
      // Only the TanIP path checks this flag, so an error recorded without an exception still
      // reports failure, with the silent-error message.
      if (transferer.errorThrown) {
        returnFailed(Transferer.SILENTERROR)
      } else {
        returnSuccessful()
      }
    } catch (e: CancellationException) {
      returnFailed(Transferer.getCancelMessage(e))
    } catch (e: Exception) {
      returnFailed(e.getMessage())
    }
  }

  suspend fun actionImport_Ftp(returnSuccessful: () -> Unit, returnFailed: (String) -> Unit) {
    try {
      withContext(transferer.coroutineContext + transferer.ceh) {
        actionImport_Ftp()
      }
      returnSuccessful()
    } catch (e: CancellationException) {
      returnFailed(Transferer.getCancelMessage(e))
    } catch (e: Exception) {
      returnFailed(e.getMessage())
    }
  }

  @Throws(Exception::class)
  internal fun ftpGetFileSize(ftp: FTPClient, filePath: String): Long {
    var myFiles = ftp.listFiles(filePath)
    // Returns a size only when the path lists exactly one entry and that entry is a file. A
    // directory, a missing path or several matches give 0.
    return if (myFiles.size == 1 && myFiles[0].isFile) {
      myFiles[0].size
    } else {
      0
    }
  }

  suspend fun actionImport_Local(returnSuccessful: () -> Unit, returnFailed: (String) -> Unit) {
    try {
      withContext(transferer.coroutineContext + transferer.ceh) {
        // Clears the previous selection first so that stale documents are not imported again.
        mDocumentFiles.actual = null
        actionImport_Local()
      }
      // The directory picker opens outside the transferer context, between the two import phases,
      // and actionImportLocal(true) runs only after it returns.
      var opened = MediaFile.Picker.openDirectory(transferer.windowHandler.owner)
      withContext(transferer.coroutineContext + transferer.ceh) {
        Log.d("GRRR", "openDirectory = $opened")
        actionImportLocal(true)
      }
      returnSuccessful()
    } catch (e: CancellationException) {
      returnFailed(Transferer.getCancelMessage(e))
    } catch (e: Exception) {
      returnFailed(e.getMessage())
    }
  }


    suspend fun downloadTransferFile(protocol: Protocol, file: File, transferFile: TransferFile, iTransferFile: Int) {
        val result = protocol.download(
            file.absolutePath,
            "",
            transferFile.remoteName,
        ) { position: Long, length: Long ->
            Log.d("Download","file = "+file.absolutePath+",  Position = $position, Length = $length")
            // runBlocking holds the download callback until the main-thread progress update
            // finishes, so the updates stay in order with the bytes received.
            runBlocking {
                withContext(Dispatchers.Main) {
                    // Combine the file index with the position inside the current file
                    val range = CombinedProgressRange()
                    // The file index out of the total file count is the coarse part of the
                    // combined range, and the byte position within the current file is the fine
                    // part.
                    range.main.set(iTransferFile, transferer.transferFiles.size)
                    range.sub.set(position, length)
                    range.updateCombined()
                    transferer.progress.range.sub.set(range.combined.percentage)
                    transferer.progress.range.updateCombined()
                    transferer.progress.update()
                }
            }
            // Checked after every progress report, so a cancel can abort a download partway
            // through a file by throwing out of the callback.
            transferer.throwOnCancel()
        }
        // A failed download becomes a ProtocolException, which the caller's catch turns into a
        // returnFailed message.
        if (!result.success) {
            throw ProtocolException(result.errorMessage)
        }
    }

    suspend fun closeSocket(socket: Socket) {
        socket.close()
    }

}
