/*
 * Enables or disables an image button, keeping its enabled and clickable flags in step.
 */
package com.garrolor.simplescana.common.extensions

import android.widget.ImageButton

fun ImageButton.enableButton(value: Boolean) {
    isEnabled = value
    isClickable = value
}
