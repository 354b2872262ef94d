/*
 * Enables or disables a button, keeping its enabled and clickable flags in step.
 */
package com.garrolor.simplescana.common.extensions

import android.widget.Button

fun Button.enableButton(value: Boolean) {
    isEnabled = value
    isClickable = value
}
