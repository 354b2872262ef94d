/*
 * Copies every file in the transferer's list from a local document source into the app file named
 * by its local name. The work runs on the Default dispatcher. When needGetDocuments is true, the
 * function first waits for the shared mDocumentFiles holder to hold a list. For each file, it sets
 * the per-file progress range, pushes that range to the transferer's progress and status text on
 * Main, and then streams the file through LocalProtocol.receiveFile. When needGetDocuments is
 * false, documentList stays null and is passed on as null.
 */
package com.garrolor.simplescana.common.data.transfer

import android.util.Log
import androidx.documentfile.provider.DocumentFile
import com.garrolor.simplescana.R
import com.garrolor.simplescana.common.controls.progress.CombinedProgressRange
import com.garrolor.simplescana.common.extensions.Globals
import com.garrolor.simplescana.data.App
import com.garrolor.simplescana.transfer.local.LocalProtocol
import java.io.FileOutputStream
import java.security.InvalidParameterException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

suspend fun FileImporter.actionImportLocal(needGetDocuments: Boolean) {
    withContext(Dispatchers.Default) {
        var documentList: List<DocumentFile>? = null
        if (needGetDocuments) {
            documentList = mDocumentFiles.actual
            // Poll until the document list becomes available
            while (documentList == null) {
                // Checked before each 100 ms sleep, so that cancelling the transfer can end the
                // wait instead of looping until a list appears.
                transferer.throwOnCancel()
                delay(100)
                documentList = mDocumentFiles.actual
            }
        }
        // A null list, meaning documents were not requested, is allowed through; only a list that
        // exists but is empty is rejected.
        if (documentList != null && documentList.isEmpty()) throw InvalidParameterException(Globals.getString(R.string.transfer_deny_localProtocol_emptyDocumentList))

        val rangeCurrentFile = CombinedProgressRange()

        for (iTransferFile in transferer.transferFiles.indices) {
            Log.d("Alias", "iTransferFile: $iTransferFile")

            val transferFile = transferer.transferFiles[iTransferFile]
            // Despite its name, this is the destination: the FileOutputStream below writes over
            // this file.
            val sourceFile = App.getFile(transferFile.localName)

            // With 4 files, the file at index 2 gets main set to 2 of 4 and sub set to zero, so
            // the combined value shows only the files already finished.
            rangeCurrentFile.main
                .set(
                    iTransferFile,
                    transferer.transferFiles.size
                )
            rangeCurrentFile.sub.set0()
            rangeCurrentFile.updateCombined()

            // The progress and status text are updated on Main, while the copy itself stays on
            // Default.
            withContext(Dispatchers.Main) {
                transferer.progress.range.sub
                    .set(
                        rangeCurrentFile.combined.percentage
                    )
                transferer.progress.range
                    .updateCombined()
                transferer.progress.update()
                transferer.statusText
                    .text = Globals.getString(
                    R.string.transfer_state_import_uploadFile,
                    transferFile.remoteName,
                    ""
                )
            }

            // use closes the output even if the copy fails.
            LocalProtocol.receiveFile(
                transferer.windowHandler.owner,
                documentList,
                transferFile.remoteName
            ) { inputStream ->
                FileOutputStream(sourceFile).use { outputStream ->
                    LocalProtocol.copy(
                        inputStream,
                        outputStream
                    )
                }
            }
        }
    }
}
