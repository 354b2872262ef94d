/*
 * Broadcasts table edits as events instead of performing them: each public method only hands its
 * argument to its own trigger, and the matching public observable lets other code react. The class
 * stores no entries itself, so the subscribers decide what clear, remove, swap, add, addRange and
 * refill actually do.
 */
package com.garrolor.simplescana.common.data

class TableActions <T: Any> {
    private val clearEventTrigger = EventHandler.Trigger<Unit,Unit>()
    val clearEvent = clearEventTrigger.observable

    private val removeEventTrigger = EventHandler.Trigger<T,Unit>()
    val removeEvent = removeEventTrigger.observable

    private val swapEventTrigger = EventHandler.Trigger<SwapData<T>,Unit>()
    val swapEvent = swapEventTrigger.observable

    private val addEventTrigger = EventHandler.Trigger<T,Unit>()
    val addEvent = addEventTrigger.observable

    private val addRangeEventTrigger = EventHandler.Trigger<Collection<T>,Unit>()
    val addRangeEvent = addRangeEventTrigger.observable

    private val refillEventTrigger = EventHandler.Trigger<Collection<T>,Unit>()
    val refillEvent = refillEventTrigger.observable

    fun clear()
    {
        clearEventTrigger.trigger(Unit);
    }

    fun remove(entry: T)
    {
        removeEventTrigger.trigger(entry);
    }

    fun swap(a: T, b: T)
    {
        swapEventTrigger.trigger(SwapData(a, b))
    }

    fun add(entry: T)
    {
        addEventTrigger.trigger(entry);
    }

    fun addRange(collection: Collection<T>)
    {
        addRangeEventTrigger.trigger(collection);
    }

    fun refill(collection: Collection<T>)
    {
        refillEventTrigger.trigger(collection);
    }

    /**
     * Carries both entries of a swap as one event argument, in the order they were passed to swap.
     */
    class SwapData<T>(pa:T, pb:T)
    {
        val a = pa;
        val b = pb;
    }
}
