/*
 * Asks the activity held by the given WaitAutocloseAction to close if done.
 */
package com.garrolor.simplescana.activities.settings.common.cortex

internal class CloseWhenDoneAction(
    private val action: WaitAutocloseAction
) : () -> Unit {
    override fun invoke() {
        action.activity.closeIfDone()
    }
}
