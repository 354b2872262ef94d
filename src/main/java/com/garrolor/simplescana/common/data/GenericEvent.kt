package com.garrolor.simplescana.common.data

/**
 * A list of listeners that trigger calls in the order they were added.
 */
open class GenericEvent<EventData, Result> {

    interface Listener<EventData, Result> {
        fun onTrigger(listener: Listener<EventData, Result>, data: EventData): Result
    }

    private val listeners = mutableListOf<Listener<EventData, Result>>()

    fun addListener(listener: Listener<EventData, Result>) {
        listeners.add(listener)
    }

    fun removeListener(listener: Listener<EventData, Result>) {
        listeners.remove(listener)
    }

    fun clear() {
        listeners.clear()
    }

    /**
     * Runs over a copy of the listeners, so a listener may remove itself inside onTrigger. Returns
     * each listener's result.
     */
    fun trigger(data: EventData): List<Result> {
        return listeners.toList().map { it.onTrigger(it, data) }
    }
}
