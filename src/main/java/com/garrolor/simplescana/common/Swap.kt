/*
 * Holds a pair and decides once, at construction, whether to exchange it, exposing the resulting
 * order and whether a swap happened.
 */
package com.garrolor.simplescana.common

class Swap<T>(
    val a: T,
    val b: T,
    val doSwap: (T,T) -> Boolean = {_,_ -> true}) {
    private var _newA: T? = null
    private var _newB: T? = null
    private var _swapped = false

    // The predicate runs only here, so newA and newB never change afterwards; the default
    // predicate always swaps.
    init {
        if (doSwap(a, b)) {
            _newA = b
            _newB = a
            _swapped = true
        } else {
            _newA = a
            _newB = b
        }
    }
    val newA: T
        get()  { return _newA!!; }
    val newB: T
        get()  { return _newB!!; }


    val swapped: Boolean
        get() = _swapped
}
