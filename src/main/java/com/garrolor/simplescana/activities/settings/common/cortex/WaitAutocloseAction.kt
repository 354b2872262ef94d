/*
 * Starts the activity's autoclose wait, handing over a callback that asks that same activity to
 * close if done.
 */
package com.garrolor.simplescana.activities.settings.common.cortex

internal class WaitAutocloseAction(
    val activity: SymbologyActivity
) : () -> Unit {
    override fun invoke() {
        activity.windowHandler.wait.autoclose(
            CloseWhenDoneAction(this)
        )
    }
}
