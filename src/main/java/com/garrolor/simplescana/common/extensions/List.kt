/*
 * Copies lists and finds the item a given distance before or after a position, wrapping around the
 * ends.
 */
package com.garrolor.simplescana.common.extensions

/**
 * toList makes a separate read-only copy, so later changes to the source do not show in it.
 */
fun <E : Any?> List<E>.copyOf(): List<E> {
    val newList = ArrayList<E>()
    newList.addAll(this)
    return newList.toList()
}

fun neighborIndex(itemsCount: Int, currentIndex: Int, distance: Int): Int {
    // -1 marks an empty list or an out-of-range index.
    if (itemsCount < 1 || currentIndex < 0 || currentIndex > itemsCount - 1) return -1

    // Example: 5 items, index 4, distance 1 gives 0, and index 0, distance -1 gives 4.
    return if (itemsCount == 1) 0 else modulo(currentIndex + distance, itemsCount)
}

fun <E : Any?> List<E>.neighborIndex(currentIndex: Int, distance: Int): Int {
    return neighborIndex(this.size, currentIndex, distance)
}

fun <E : Any?> List<E>.neighborItem(currentIndex: Int, distance: Int): E? {
    val index = this.neighborIndex(currentIndex, distance)
    return if (index < 0) null else this[index]
}

fun <E : Any?> List<E>.neighborIndexOf(currentItem: E?, distance: Int): Int {
    // indexOf matches the first equal item and returns -1 for a missing one, which neighborIndex
    // rejects, so the item lookup then gives null.
    return neighborIndex(this.indexOf(currentItem), distance)
}

fun <E : Any?> List<E>.neighborItemOf(currentItem: E?, distance: Int): E? {
    val index = this.neighborIndexOf(currentItem, distance)
    return if (index < 0) null else this[index]
}
