/*
 * A Boolean callback that ignores its input and does nothing when invoked.
 */
package com.garrolor.simplescana.activities.settings.common.cortex

internal object NoOpBooleanAction : (Boolean) -> Unit {
    override fun invoke(isChecked: Boolean) {}
}
