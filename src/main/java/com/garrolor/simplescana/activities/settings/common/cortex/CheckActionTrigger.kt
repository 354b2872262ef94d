/*
 * Logs each checked state, then passes that same Boolean unchanged to the injected trigger, so the
 * event's listeners receive exactly what the checkbox reported.
 */
package com.garrolor.simplescana.activities.settings.common.cortex

import android.util.Log
import com.garrolor.simplescana.common.data.EventHandler

internal class CheckActionTrigger(
    private val enableAllEventTrigger: EventHandler.Trigger<Boolean, Unit>
) : (Boolean) -> Unit {
    override fun invoke(isChecked: Boolean) {
        Log.d("XXXXXXXX", "checkAction isChecked = " + isChecked);
        enableAllEventTrigger.trigger(isChecked);
    }
}
