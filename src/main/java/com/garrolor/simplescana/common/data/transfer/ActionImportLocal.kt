/*
 * Resets the shared progress to zero of transferFiles.size files, without copying any file. The
 * update is launched on the main thread through GlobalScope and is not awaited, so the function
 * returns before the progress changes.
 */
package com.garrolor.simplescana.common.data.transfer

import com.garrolor.simplescana.common.controls.progress.CombinedProgressRange
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal suspend fun FileImporter.actionImport_Local() =withContext(Dispatchers.Default) {
    try {
        GlobalScope.launch(Dispatchers.Main) {

            val progressRange = CombinedProgressRange()

            progressRange.main.set(0, transferer.transferFiles.size)
            progressRange.sub.set0()
            progressRange.updateCombined()
            transferer.progress.range.sub.set(progressRange.combined.percentage)
            transferer.progress.range.updateCombined()
            transferer.progress.update()
        }
    } catch (e: Throwable) {
        throw e
    }

}
