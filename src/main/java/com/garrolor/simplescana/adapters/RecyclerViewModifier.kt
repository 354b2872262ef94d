/*
 * Keeps a record list and a RecyclerView adapter in step: each method first changes the list
 * returned by funRecords and then sends the matching notification to the adapter. funRecords is
 * called again on every access, so it must return the same list that the adapter reads from, or
 * the notifications will not match the data.
 */
package com.garrolor.simplescana.adapters

import androidx.recyclerview.widget.RecyclerView

@Suppress("unused")
class RecyclerViewModifier<TRecord>(
        val rv: RecyclerView.Adapter<RecyclerView.ViewHolder>,
        val funRecords: () -> MutableList<TRecord>
) {
    fun insertSingleItem(item: TRecord, insertIndex: Int) {
        funRecords().add(insertIndex,item)
        rv.notifyItemInserted(insertIndex)
    }
    fun insertMultipleItems(items: Collection<TRecord>, insertIndex: Int){
        funRecords().addAll(insertIndex,items)
        rv.notifyItemRangeInserted(insertIndex,items.count())
    }


    fun removeSingleItem(removeIndex: Int) {
        funRecords().removeAt(removeIndex)
        rv.notifyItemRemoved(removeIndex)
    }
    /**
     * endIndex is exclusive: (2, 5) removes indices 2, 3 and 4 and reports a range of 3.
     */
    fun removeMultipleItems(startIndex:Int,endIndex:Int){
        funRecords().subList(startIndex,endIndex).clear()
        rv.notifyItemRangeRemoved(startIndex,endIndex - startIndex)
    }
    fun removeAllItems(){
        funRecords().clear()
        rv.notifyDataSetChanged()
    }


    fun refill(records: Collection<TRecord>){
        funRecords().clear()
        funRecords().addAll(records)
        rv.notifyDataSetChanged()
    }


    fun updateSingleItem(item: TRecord, updateIndex: Int){
        funRecords()[updateIndex] = item
        rv.notifyItemChanged(updateIndex)
    }
    /**
     * The insert happens in the already shortened list, so moving 0 to 2 in [a, b, c] gives [b, c,
     * a].
     */
    fun moveSingleItem(fromPosition: Int, toPosition: Int){
        val record = funRecords()[fromPosition]
        funRecords().removeAt(fromPosition)
        funRecords().add(toPosition,record)
        rv.notifyItemMoved(fromPosition, toPosition)
    }

}
