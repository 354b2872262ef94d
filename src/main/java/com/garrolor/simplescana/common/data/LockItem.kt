package com.garrolor.simplescana.common.data

/**
 * One entry of a LockList. Equality is identity, so items with the same description stay
 * separate entries. An item made with locking = false only marks something and does not lock its
 * list.
 */
class LockItem(val description: String, val tag: String? = null, private val locking: Boolean = true) {

    val name: String
        get() = description

    fun isLocked(): Boolean {
        return locking
    }
}
