/*
 * Copies a mutable list into a new ArrayList typed as List.
 */
package com.garrolor.simplescana.common.extensions

fun <E : Any?> MutableList<E>.copyOf(): List<E> {
    val newList = ArrayList<E>()
    newList.addAll(this)
    return newList
}
