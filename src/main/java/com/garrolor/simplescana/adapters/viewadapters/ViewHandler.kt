/*
 * Attaches a BaseViewAdapter to a RecyclerView with a vertical linear layout. It forwards refill
 * and add to the adapter's actions, running each inside a named scope of its lock.
 */
package com.garrolor.simplescana.adapters.viewadapters

import android.content.Context

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.garrolor.simplescana.adapters.AdapterItemInterface
import com.garrolor.simplescana.common.data.LockList

class ViewHandler<TAdapter : BaseViewAdapter<TRecord, THolder>, THolder : RecyclerView.ViewHolder, TRecord : AdapterItemInterface>(
    val adapter: TAdapter
) {
    var recycler: RecyclerView? = null
    val lock = LockList("ViewHandler")

    fun init(context: Context, recycler: RecyclerView) {
        this.recycler = recycler
        lock.scope("ViewHandler init scope") {
            recycler.layoutManager = LinearLayoutManager(context)
            recycler.adapter = adapter
        }

    }

    /**
     * The change goes through actions because the adapter's change methods are private and only
     * listen to these events.
     */
    fun refill(records: Collection<TRecord>) {
        lock.scope("ViewHandler refill scope") {
            adapter.actions.refill(records)
        }
    }

    fun add(record: TRecord){
        lock.scope("ViewHandler add scope") {
            adapter.actions.add(record)
        }
    }

}
