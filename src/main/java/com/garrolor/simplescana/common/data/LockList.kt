/*
 * LockList keeps an ordered list of LockItem entries that are guarded by one monitor object. Each
 * public method either takes that monitor and then calls a protected _vuln_ helper, or works
 * through another method that does. Callers can add items, and can remove them by equality, by
 * position or by predicate. They can also look up the first, last or previous match. scope
 * brackets a block with a temporary item, and isLocked reports whether any held item is locked.
 */
package com.garrolor.simplescana.common.data

import android.util.Log
import com.garrolor.simplescana.common.Between

class LockList(val description: String) {

    val LOG_TAG = LockList::class.java.simpleName
    /**
     * Insertion order matters, because getLast, removeLast and getPrevious all work from the end
     * of this list.
     */
    protected var items = mutableListOf<LockItem>()
    /**
     * This is the monitor that every synchronized block here uses, so all mutations of items are
     * serialized on it.
     */
    protected var locker = Any()

    // The _vuln_ members do not synchronize; callers must hold locker.
    protected fun _vuln_add(item: LockItem) {
        items.add(item);
        Log.d(LOG_TAG, "LockItem \"${item.name}\" added to ${getStateDescription()}")
    }

    protected fun _vuln_remove(item: LockItem): Boolean {
        val removed = items.remove(item);
        if (removed) {
            Log.d(LOG_TAG, "LockItem \"${item.name}\" removed from ${getStateDescription()}")
        } else
            Log.d(LOG_TAG, "LockItem \"${item.name}\" cannot be removed from ${getStateDescription()}")
        return removed;
    }

    protected fun _vuln_remove(index: Int): Boolean {
        val removed: Boolean
        // The index is removed only when Between(0, size - 1) does not report it as out; otherwise
        // the call logs and returns false instead of throwing.
        if (!Between(0, items.size - 1).isOut(index)) {
            val removedItem = items.removeAt(index)
            Log.d(LOG_TAG, "LockItem \"${removedItem.name}\" removed from ${getStateDescription()}")
            removed = true
        } else {
            removed = false
            Log.d(LOG_TAG, "LockItem at index \"$index\" cannot be removed from ${getStateDescription()}")
        }
        return removed
    }

    fun removeFirst(): Boolean {
        synchronized(locker) {
            return _vuln_remove(0)
        }
    }

    fun removeLast(): Boolean {
        synchronized(locker) {
            // On an empty list this passes -1, which the bounds check in _vuln_remove then
            // handles.
            return _vuln_remove(items.size - 1)
        }
    }

    fun removeAll() {
        synchronized(locker) {
            Log.d(LOG_TAG, "All items removed from ${getStateDescription()}")
            items.clear()
        }
    }

    fun remove(funIsMatch: (LockItem) -> Boolean): Boolean {
        var item: LockItem? = null;
        synchronized(locker) {
            // The lookup and the removal share one lock hold, so no other thread can remove the
            // matched item between the two steps.
            item = _vuln_get(funIsMatch)
            return if (item != null) {
                _vuln_remove(item!!)
            } else {
                false
            }
        }
    }

    fun remove(item: LockItem): Boolean {
        synchronized(locker) {
            return _vuln_remove(item);
        }
    }

    fun add(item: LockItem) {
        synchronized(locker) {
            _vuln_add(item);
        }
    }

    protected fun _vuln_get(funIsMatch: (LockItem) -> Boolean): LockItem? {
        return items.firstOrNull(funIsMatch);
    }

    fun get(funIsMatch: (LockItem) -> Boolean): LockItem? {
        synchronized(locker) {
            return _vuln_get(funIsMatch)
        }
    }

    protected fun _vuln_getLast(funIsMatch: (LockItem) -> Boolean): LockItem? {
        return items.findLast(funIsMatch);
    }

    fun getLast(funIsMatch: (LockItem) -> Boolean): LockItem? {
        synchronized(locker) {
            return _vuln_getLast(funIsMatch)
        }
    }

    fun isLocked(): Boolean {
        // The result is true when at least one item reports locked, and false for an empty list.
        return contains { it.isLocked() }
    }

    fun contains(item: LockItem): Boolean {
        synchronized(locker) {
            return items.contains(item);
        }
    }

    fun contains(funIsMatch: (LockItem) -> Boolean): Boolean {
        return get(funIsMatch) != null;
    }

    protected fun _vuln_getPrevious(funIsMatch: (LockItem) -> Boolean): LockItem? {
        var previous: LockItem? = null;
        // The scan runs backwards, so the item returned sits before the last match. For example,
        // with [A, B, C] and a match on C the result is B; a match only on A, at index 0, gives
        // null.
        for (i in items.indices.reversed()) {
            if (funIsMatch(items[i])) {
                if (i >= 1)
                    previous = items[i - 1]
                break;
            }
        }
        return previous
    }

    fun getPrevious(funIsMatch: (LockItem) -> Boolean): LockItem? {
        synchronized(locker) {
            return _vuln_getPrevious(funIsMatch)
        }
    }

    fun getPrevious(x: LockItem): LockItem? {
        return getPrevious { it == x }
    }

    fun scope(lockItemDescription: String, funScoped: () -> Unit) {
        val item = LockItem(lockItemDescription);
        add(item);
        try {
            funScoped();
        } finally {
            // This removal runs even when funScoped throws, so the temporary item does not stay in
            // the list.
            remove(item);
        }
    }

    fun getStateDescription(): String {
        return "\"$description\". Items count = ${items.size.toString()}"
    }
}
