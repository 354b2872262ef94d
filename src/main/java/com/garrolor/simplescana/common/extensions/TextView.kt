package com.garrolor.simplescana.common.extensions

import android.os.Build
import android.text.Layout.JUSTIFICATION_MODE_INTER_WORD
import android.widget.TextView

fun TextView.getLabelName(): String
    = toLabelName(this.text.toString())

fun toLabelName(labelText: String): String {
    // Strips every colon, not just a trailing one; reverses toLabelText.
    return labelText.replace(":", "")
}

fun toLabelText(labelName: String): String {
    return "$labelName:"
}

/**
 * Sets the TextView's justification mode when running on API level 29 or later.
 */
fun TextView.setJustification() {
    // justificationMode exists only from API 29; older devices keep their default alignment.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        this.justificationMode = JUSTIFICATION_MODE_INTER_WORD
    }
}
