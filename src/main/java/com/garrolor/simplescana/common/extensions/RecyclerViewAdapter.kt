/*
 * Returns the empty-value placeholder string instead of text when text is empty, or when the
 * caller flags it empty; otherwise returns text unchanged.
 */
package com.garrolor.simplescana.common.extensions

import androidx.recyclerview.widget.RecyclerView
import com.garrolor.simplescana.R

fun RecyclerView.Adapter<*>.toDisplay(text: String, isEmpty: Boolean): String {
    return if (isEmpty) Globals.getString(R.string.common_view_emptyValue) else text
}

fun RecyclerView.Adapter<*>.toDisplay(text: String): String {
    return if (text.isEmpty()) Globals.getString(R.string.common_view_emptyValue) else text
}
