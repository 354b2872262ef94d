/*
 * A one-shot pre-draw listener: on the view's first pre-draw it unregisters itself, and through
 * parallelize it calls readConfig, removing the "readConfig by onPostCreate" wait key in finally.
 * Returning true lets the current draw go ahead.
 */
package com.garrolor.simplescana.activities.settings.common.cortex

import android.view.View
import android.view.ViewTreeObserver
import com.garrolor.simplescana.common.extensions.parallelize

class ReadConfigPreDrawListener(
    private val view: View,
    private val activity: SymbologyActivity
) : ViewTreeObserver.OnPreDrawListener {
    override fun onPreDraw(): Boolean {
        view.viewTreeObserver.removeOnPreDrawListener(this)
        parallelize(100) {
            try {
                activity.readConfig()
            } finally {
                activity.windowHandler.wait.remove("readConfig by onPostCreate")
            }
        }
        return true
    }
}
