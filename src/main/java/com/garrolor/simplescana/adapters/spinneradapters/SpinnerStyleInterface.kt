/*
 * Lets a spinner style apply its text settings to a label.
 */
package com.garrolor.simplescana.adapters.spinneradapters

import android.widget.TextView

interface SpinnerStyleInterface {
    fun setLabel(label: TextView)
}
