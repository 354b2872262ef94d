/*
 * Shows either a list or its empty-state message. hasDataMessage picks text from the adapter's
 * state, and updateHasData passes it to caller callbacks and toggles the list.
 */
package com.garrolor.simplescana.common.extensions

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.garrolor.simplescana.R
import com.garrolor.simplescana.adapters.viewadapters.BaseViewAdapter

/**
 * An empty string means there are rows to show; with no adapter, the "adapter not set" text is
 * kept.
 */
private val RecyclerView.hasDataMessage: String
    get() {
        var result: String = Globals.getString(R.string.common_view_labelAdapterNotSet)

        adapter?.let { adapterLet ->
            if (adapterLet is BaseViewAdapter<*, *>) {
                // With no items shown, an empty all gives the no-records text; otherwise the
                // in-filter text is chosen.
                result = if (adapterLet.itemCount < 1) {
                    if (adapterLet.all.isEmpty())
                        Globals.getString(R.string.common_view_labelNoRecords)
                    else
                        Globals.getString(R.string.common_view_labelNoRecordsInFilter)
                } else ""
            } else {
                result = if (adapterLet.itemCount < 1) {
                    Globals.getString(R.string.common_view_labelNoRecords)
                } else ""
            }
        }
        return result
    }

fun RecyclerView.updateHasData(funSetText: (text: String) -> Unit, funShowNoRecords: (visibility: Int) -> Unit) {
    val msg = this.hasDataMessage

    // With rows, the message is hidden and cleared and the list shown; otherwise the text is set
    // first, then the message shown and the list hidden.
    if (msg.isEmpty()) {
        funShowNoRecords(View.GONE)
        funSetText(msg)
        this.visibility = View.VISIBLE
    } else {
        funSetText(msg)
        funShowNoRecords(View.VISIBLE)
        this.visibility = View.GONE
    }
}
