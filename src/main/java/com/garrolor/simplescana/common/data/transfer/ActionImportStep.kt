/*
 * Reports the current import step index and count to the transferer's progress, on the main
 * dispatcher.
 */
package com.garrolor.simplescana.common.data.transfer

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun actionImportStep(importer: FileImporter, stepIndex: Int, stepCount: Int) = withContext(Dispatchers.Main) {
    importer.transferer.setProgress(importer.transferer.progress, stepIndex, stepCount)
}
