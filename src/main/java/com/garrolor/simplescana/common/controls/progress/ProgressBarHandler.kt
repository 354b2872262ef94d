/*
 * Shows a CombinedProgressRange's overall percent on a progress bar and a text label.
 */
package com.garrolor.simplescana.common.controls.progress

import android.widget.ProgressBar
import android.widget.TextView

import com.garrolor.simplescana.R
import com.garrolor.simplescana.common.extensions.Globals

class ProgressBarHandler(
    val bar: ProgressBar,
    val label: TextView,
) {
    var range: CombinedProgressRange = CombinedProgressRange()

    fun update(){
        // This reads only combined, so updateCombined must run first or a stale value shows.
        bar.progress = range.combined.percent100
        label.text = Globals.getString(R.string.transfer_display_progress, bar.progress.toString())
    }
}
