/*
 * Wraps one possibly null value for list adapters, adding a visibility flag and a view holder
 * slot; toMutableList wraps each element of a collection in order.
 */
package com.garrolor.simplescana.adapters

import androidx.recyclerview.widget.RecyclerView

class AdapterItem<T>(val value: T) : AdapterItemInterface {
    override var isVisible:Boolean = true
    var holder: RecyclerView.ViewHolder? = null
    fun isNull(): Boolean {
        return value == null
    }
    companion object{
        fun <T> toMutableList(list:Collection<T>):MutableList<AdapterItem<T>>{
            return list.map { i -> AdapterItem(i) }.toMutableList()
        }
    }
}
