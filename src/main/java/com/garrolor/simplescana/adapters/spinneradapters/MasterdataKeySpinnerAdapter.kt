package com.garrolor.simplescana.adapters.spinneradapters

import android.content.Context
import android.widget.Spinner
import android.widget.TextView

import com.garrolor.simplescana.adapters.AdapterItem
import com.garrolor.simplescana.data.Tools

class MasterdataKeySpinnerAdapter (
    context: Context,
    spinner: Spinner,
    spinnerStyle: SpinnerStyle,
    values: MutableList<AdapterItem<Int>>
) : BaseSpinnerAdapter<Int>(context, spinner, spinnerStyle, values) {

    /**
     * Shows Tools.indexToNumber of the value, not the raw index; a null value leaves the text
     * unchanged.
     */
    override fun setTextView(textView: TextView, item: AdapterItem<Int>) {
        item.value?.let {
            textView.text = Tools.indexToNumber(it).toString()
        }
    }
}
