/*
 * Wraps an upload output stream so that each write advances this file's share of a combined
 * progress range. Whenever the whole-number percentage changes, that share is pushed into the
 * importer's overall progress and status text on the main thread. Cancellation is checked on every
 * write.
 */
package com.garrolor.simplescana.common.data.transfer

import com.garrolor.simplescana.R
import com.garrolor.simplescana.common.controls.progress.CombinedProgressRange
import com.garrolor.simplescana.common.extensions.Globals

import java.io.FileOutputStream
import java.io.OutputStream

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

import org.apache.commons.io.output.CountingOutputStream
import org.apache.commons.net.ftp.FTPClient

class FtpUploadProgressStream(
    private val output: FileOutputStream, out: OutputStream?,
    private val importer: FileImporter,
    private val range: CombinedProgressRange?, private val filesize: Long,
    private val transferFile: TransferFile, private val ftpClient: FTPClient
) : CountingOutputStream(out) {
    /**
     * Running total of bytes seen by beforeWrite, measured against filesize.
     */
    var position: Long = 0
    var oldPercent = 0

    override fun beforeWrite(n: Int) {
        position += n.toLong()
        // range must be non-null here; e.g. position 512 of filesize 2048 sets the sub-range to a
        // quarter.
        range!!.sub.set(position, filesize)
        // Only refresh the UI when the whole-number percentage changes
        if (oldPercent != range.sub.percent100) {
            oldPercent = range.sub.percent100
            range.updateCombined()
            // Blocks the writing thread until the main-thread UI update has finished.
            runBlocking {
                withContext(Dispatchers.Main) {
                    importer.transferer.progress.range.sub.set(range.combined.percentage)
                    importer.transferer.progress.range.updateCombined()
                    importer.transferer.progress.update()
                    val percentage = range.combined.percent100.toString() + "%"
                    importer.transferer.statusText.text = Globals.getString(
                        R.string.transfer_state_import_uploadFile,
                        transferFile.remoteName,
                        percentage
                    )
                }
            }
        }

        // Checked before the bytes are counted and written, so a cancel stops the upload at the
        // next write.
        importer.transferer.throwOnCancel()
        super.beforeWrite(n)
    }

}
