/*
 * Overlays a large spinner on the activity's R.id.frame FrameLayout while a block of work runs.
 * show adds the spinner and hide removes it; each returns early when the spinner is already there
 * or already gone, so repeated calls do nothing. scope and coroutineScope call hide in a finally,
 * so the spinner goes away even when the block throws. The coroutine form makes both view changes
 * on Dispatchers.Main, while the block runs in the caller's context.
 */
package com.garrolor.simplescana.common.data

import android.app.Activity
import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import com.garrolor.simplescana.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ProgressBarWait (var activity: Activity){

    /**
     * Non-null only between show and hide, so it doubles as the shown flag.
     */
    var _progressBar : ProgressBar? = null
    var _layout : FrameLayout? = null

    fun show(){
        if(_progressBar != null)
            return

        _progressBar = ProgressBar(activity, null, android.R.attr.progressBarStyleLarge)
        val params = RelativeLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT
        )
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        // The frame is looked up on each show, so the spinner attaches to whatever frame the
        // activity holds at that moment.
        _layout = activity.findViewById<View>(R.id.frame) as FrameLayout
        _layout?.addView(_progressBar, params);

        _progressBar?.visibility = View.VISIBLE
    }

    fun hide(){
        if(_progressBar == null)
            return

        _layout?.removeView(_progressBar)
        _layout = null
        _progressBar?.visibility = View.VISIBLE
        _progressBar = null
    }

    fun scope(funScoped : () -> Unit){
        show()
        try {
            funScoped()
        } finally {
            hide()
        }
    }

    suspend fun coroutineScope(funScoped : suspend () -> Unit){
        withContext(Dispatchers.Main){ show() }
        try{
            funScoped()
        } finally {
            withContext(Dispatchers.Main){ hide() }
        }
    }

    companion object {

        fun scope(activity: Activity, funScoped: () -> Unit) {
            ProgressBarWait(activity).scope(funScoped)
        }

        suspend fun coroutineScope(activity: Activity, funScoped: suspend () -> Unit){
            var wait: ProgressBarWait? = null
            withContext(Dispatchers.Main){
                wait = ProgressBarWait(activity)
            }
            wait?.coroutineScope(funScoped)

        }

    }
}
