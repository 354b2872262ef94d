/*
 * Keeps a RecyclerView adapter's full item list and the subset whose isVisible flag is set. Both
 * lists change only through the actions events, which the init block wires to the private change
 * methods. Rows are counted and bound from the visible list alone, and every change ends in
 * informDataChange.
 */
package com.garrolor.simplescana.adapters.viewadapters

import androidx.recyclerview.widget.RecyclerView

import com.garrolor.simplescana.adapters.AdapterItemInterface
import com.garrolor.simplescana.common.Swap
import com.garrolor.simplescana.common.data.EventHandler
import com.garrolor.simplescana.common.data.TableActions

abstract class BaseViewAdapter<T : AdapterItemInterface, THolder : RecyclerView.ViewHolder> :
    RecyclerView.Adapter<THolder>() {
    protected val _all = mutableListOf<T>()
    /**
     * _all holds every item; _visibles is the filtered list the RecyclerView shows, so adapter
     * positions index into it.
     */
    protected val _visibles = mutableListOf<T>()
    val actions = TableActions<T>()

    init {
        actions.apply {
            clearEvent.listenPermanent { this@BaseViewAdapter.clear() }
            removeEvent.listenPermanent { this@BaseViewAdapter.remove(it) }
            swapEvent.listenPermanent { toSwap -> this@BaseViewAdapter.swap(toSwap.a, toSwap.b) }
            addEvent.listenPermanent { this@BaseViewAdapter.add(it) }
            addRangeEvent.listenPermanent { this@BaseViewAdapter.addRange(it) }
            refillEvent.listenPermanent { this@BaseViewAdapter.refill(it) }
        }
    }

    private val changedEventTrigger = EventHandler.Trigger<Unit, Unit>()
    val changedEvent = changedEventTrigger.observable
    override fun getItemCount() = _visibles.size
    fun getItemAtViewPosition(position: Int): T = _visibles[position]

    private fun clear() {
        _visibles.clear()
        _all.clear()
        informDataChange { notifyDataSetChanged() }
    }

    /**
     * Only the first equal element is removed from each list, so one copy of a duplicated item
     * stays.
     */
    private fun remove(item: T) {
        _visibles.remove(item)
        _all.remove(item)
        informDataChange { notifyDataSetChanged() }
    }

    /**
     * Items are found by equality and replaced in place with the values from Swap. An item missing
     * from a list leaves that list untouched, so a hidden item changes only in _all.
     */
    private fun swap(a: T, b: T) {
        val swap = Swap(a, b)
        val indexA = _all.indexOf(a)
        val indexB = _all.indexOf(b)
        if (indexA != -1) {
            _all[indexA] = swap.newA
        }
        if (indexB != -1) {
            _all[indexB] = swap.newB
        }
        val indexAVisibles = _visibles.indexOf(a)
        val indexBVisibles = _visibles.indexOf(b)
        if (indexAVisibles != -1) {
            _visibles[indexAVisibles] = swap.newA
        }
        if (indexBVisibles != -1) {
            _visibles[indexBVisibles] = swap.newB
        }
        informDataChange { notifyDataSetChanged() }
    }

    /**
     * Visibility is read once here; a later change to isVisible shows only after updateVisibles.
     */
    private fun add(record: T) {
        _all.add(record)
        if (record.isVisible) {
            _visibles.add(record)
        }
        informDataChange { notifyDataSetChanged() }
    }

    private fun addRange(records: Collection<T>) {
        _all.addAll(records)
        records.forEach {
            if (it.isVisible) {
                _visibles.add(it)
            }
        }
        informDataChange { notifyDataSetChanged() }
    }

    /**
     * _all is replaced wholesale and _visibles is rebuilt from it; updateVisibles sends the single
     * notification.
     */
    private fun refill(records: Collection<T>) {
        _all.clear()
        _all.addAll(records)
        updateVisibles()
    }

    /**
     * Both getters return a new list, so callers cannot change the adapter's lists through them.
     */
    val all: List<T>
        get() {
            return _all.toList()
        }

    fun getVisibles(): List<T> {
        return _visibles.toList()
    }

    fun updateVisibles() {
        _visibles.clear()
        _all.forEach {
            if (it.isVisible) {
                _visibles.add(it)
            }
        }
        informDataChange { notifyDataSetChanged() }
    }

    /**
     * dataChanged runs before the notify call so a subclass can update its own state before rows
     * rebind; changedEvent fires last, after the RecyclerView was told.
     */
    fun informDataChange(funNotify: () -> Unit) {
        dataChanged()
        funNotify()
        changedEventTrigger.trigger(Unit)
    }

    override fun getItemId(position: Int): Long = position.toLong()
    protected open fun dataChanged() {}
}
