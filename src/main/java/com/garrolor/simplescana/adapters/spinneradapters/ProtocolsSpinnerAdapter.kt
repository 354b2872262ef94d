package com.garrolor.simplescana.adapters.spinneradapters

import android.content.Context
import android.widget.Spinner
import android.widget.TextView

import com.garrolor.simplescana.adapters.AdapterItem
import com.garrolor.simplescana.data.config.connection.Connection

class ProtocolsSpinnerAdapter(
    context: Context,
    spinner: Spinner,
    spinnerStyle: SpinnerStyle,
    values: MutableList<AdapterItem<Connection.Protocols>>
) : BaseSpinnerAdapter<Connection.Protocols>(context, spinner, spinnerStyle, values) {

    /**
     * The label comes from Connection.ProtocolsConverter.instance.toDisplay, so wording changes
     * belong there; a null value leaves the text untouched.
     */
    override fun setTextView(textView: TextView, item: AdapterItem<Connection.Protocols>) {
        item.value?.let {
            textView.text = Connection.ProtocolsConverter.instance.toDisplay(it)
        }
    }
}
