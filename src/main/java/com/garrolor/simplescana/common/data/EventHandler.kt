/*
 * Typed events: a Trigger owns an Event and fires values into it, while its Observable exposes
 * only ways to add listeners. Each fire wraps the value in a Binding that also carries the Event,
 * so a listener can remove itself while handling it. Listeners are one-shot, permanent, or removed
 * when their own returned flag asks for it.
 */
package com.garrolor.simplescana.common.data

class EventHandler {

    class Trigger<TriggerValue, Returned> {
        /**
         * Private so that only this Trigger fires or clears it; observable wraps this same Event,
         * so listeners added there receive trigger calls.
         */
        private val binding: Event<TriggerValue, Returned> = Event()

        val observable: Observable<TriggerValue, Returned> = Observable(binding)

        /**
         * Returns whatever list the Event's trigger yields.
         */
        fun trigger(trigger: TriggerValue): List<Returned> {
            val b = Binding<TriggerValue, Returned>(trigger, binding)
            return binding.trigger(b)
        }

        fun clear() {
            binding.clear()
        }
    }

    class Observable<TriggerValue, Returned>(private val binding: Event<TriggerValue, Returned>) {

        class ListenOnce<TriggerValue, Returned>(val funDone: (TriggerValue) -> Returned) :
            Event.Listener<Binding<TriggerValue, Returned>, Returned> {
            override fun onTrigger(
                listener: GenericEvent.Listener<Binding<TriggerValue, Returned>, Returned>,
                data: Binding<TriggerValue, Returned>
            ): Returned {
                // The listener is removed before funDone runs, so removal happens even if funDone
                // throws.
                data.event.removeListener(listener)
                return funDone(data.triggerValue)
            }
        }

        class ListenPermanent<TriggerValue, Returned>(val funDone: (TriggerValue) -> Returned) :
            Event.Listener<Binding<TriggerValue, Returned>, Returned> {
            override fun onTrigger(
                listener: GenericEvent.Listener<Binding<TriggerValue, Returned>, Returned>,
                data: Binding<TriggerValue, Returned>
            ): Returned {
                return funDone(data.triggerValue)
            }
        }

        /**
         * Pairs a listener's result with a flag asking ListenRemovable to detach that listener
         * after this call.
         */
        class RemovableReturn<Returned> {
            var remove = false
            var returnValue: Returned

            constructor(remove: Boolean, returnValue: Returned) {
                this.remove = remove
                this.returnValue = returnValue
            }
        }

        /**
         * A per-call record: the callback reads data and may change remove and result, which
         * returnData copies into a RemovableReturn.
         */
        class RemovableData<TriggerValue, Returned>(
            val data: TriggerValue,
            remove: Boolean,
            result: Returned
        ) {
            var remove = false
            var result: Returned

            init {
                this.remove = remove
                this.result = result
            }

            val returnData: RemovableReturn<Returned>
                get() = RemovableReturn<Returned>(remove, result)
        }

        class ListenRemovable<TriggerValue, Returned>(
            val funDone: (TriggerValue) -> RemovableReturn<Returned>
        ) : Event.Listener<Binding<TriggerValue, Returned>, Returned> {
            override fun onTrigger(
                listener: GenericEvent.Listener<Binding<TriggerValue, Returned>, Returned>,
                data: Binding<TriggerValue, Returned>
            ): Returned {
                // Unlike ListenOnce, removal happens only after funDone returns with remove set;
                // if funDone throws, the listener stays.
                val rr = funDone(data.triggerValue)
                if (rr.remove) {
                    data.event.removeListener(listener)
                }
                return rr.returnValue
            }
        }

        fun listenOnce(funDone: (TriggerValue) -> Returned): ListenOnce<TriggerValue, Returned> {
            val lo = ListenOnce(funDone)
            binding.addListener(lo)
            return lo
        }

        fun listenPermanent(funDone: (TriggerValue) -> Returned): ListenPermanent<TriggerValue, Returned> {
            val lp = ListenPermanent(funDone)
            binding.addListener(lp)
            return lp
        }

        fun listenRemovable(funDone: (TriggerValue) -> RemovableReturn<Returned>): ListenRemovable<TriggerValue, Returned> {
            val lr = ListenRemovable(funDone)
            binding.addListener(lr)
            return lr
        }

        /**
         * Each trigger gets a fresh record with remove false and result defaultReturn, so the
         * listener returns defaultReturn and stays unless the callback changes those fields.
         */
        fun listenRemovable2(
            defaultReturn: Returned,
            funDone: (RemovableData<TriggerValue, Returned>) -> Unit
        ): ListenRemovable<TriggerValue, Returned> {

            val removableFunDone: (TriggerValue) -> RemovableReturn<Returned> =
                { x ->
                    val rd = RemovableData<TriggerValue, Returned>(x, false, defaultReturn)

                    // funDone may set the remove flag and the result
                    funDone(rd)

                    rd.returnData
                }

            val lr = ListenRemovable<TriggerValue, Returned>(removableFunDone)
            binding.addListener(lr)
            return lr
        }
    }

    /**
     * Used as the Event data so listeners get both the fired value and the Event they can remove
     * themselves from.
     */
    class Binding<TriggerValue, Returned> {
        val triggerValue: TriggerValue
        val event: Event<TriggerValue, Returned>

        constructor(triggerValue: TriggerValue, event: Event<TriggerValue, Returned>) {
            this.triggerValue = triggerValue
            this.event = event
        }
    }

    /**
     * Fixes GenericEvent's data type to Binding; Listener declares nothing of its own beyond
     * GenericEvent.Listener.
     */
    class Event<TriggerValue, Returned>
        : GenericEvent<Binding<TriggerValue, Returned>, Returned>() {
        interface Listener<EventData, Result> : GenericEvent.Listener<EventData, Result>
    }
}
