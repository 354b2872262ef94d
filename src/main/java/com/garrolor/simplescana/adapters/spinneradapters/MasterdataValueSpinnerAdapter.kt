package com.garrolor.simplescana.adapters.spinneradapters

import android.content.Context
import android.widget.Spinner
import android.widget.TextView

import com.garrolor.simplescana.adapters.AdapterItem
import com.garrolor.simplescana.data.Tools

class MasterdataValueSpinnerAdapter(
    context: Context,
    spinner: Spinner,
    spinnerStyle: SpinnerStyle,
    values: MutableList<AdapterItem<Int>>
) : BaseSpinnerAdapter<Int>(context, spinner, spinnerStyle, values) {

    /**
     * Displays Tools.indexToNumber of the stored index rather than the index itself; a null value
     * sets no text.
     */
    override fun setTextView(textView: TextView, item: AdapterItem<Int>) {
        item.value?.let {
            textView.text = Tools.indexToNumber(it).toString()
        }
    }
}
