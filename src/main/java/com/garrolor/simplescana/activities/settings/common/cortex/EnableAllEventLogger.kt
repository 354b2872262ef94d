/*
 * A stateless Boolean handler that only logs each value it receives and passes nothing on.
 */
package com.garrolor.simplescana.activities.settings.common.cortex

import android.util.Log

internal object EnableAllEventLogger : (Boolean) -> Unit {
    override fun invoke(isChecked: Boolean) {
        Log.d("XXXXXXXX", "enableAllEvent triggered = " + isChecked);
    }
}
