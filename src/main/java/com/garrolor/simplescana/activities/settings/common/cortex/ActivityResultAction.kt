/*
 * Flags the activity's window handler as waiting under the key "readConfig by result", then moves
 * to the main thread after a short delay on an IO coroutine. There it clears the save triggers,
 * detaches and empties the fragment items, and reads the config again. The finally block releases
 * the wait key even if the rebuild throws.
 */
package com.garrolor.simplescana.activities.settings.common.cortex

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

internal class ActivityResultAction(
    private val activity: SymbologyActivity
) : () -> Unit {
    override fun invoke() {
        activity.windowHandler.wait.add("readConfig by result")
        CoroutineScope(Dispatchers.IO).launch {
            delay(100)

            CoroutineScope(Dispatchers.Main).launch {
                try {
                    activity.saveEventTrigger.clear()
                    activity.fragContainer.removeAll(
                        activity.fragItems
                    )
                    activity.fragItems.clear()

                    activity.readConfig()
                } finally
                {
                    // Must use the same key string as the add above so that the entry registered
                    // there is the one removed.
                    activity.windowHandler.wait.remove("readConfig by result")
                }
            }
        }
    }
}
