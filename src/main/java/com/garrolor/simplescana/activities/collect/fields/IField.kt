/*
 * Operations every entry field offers: setup, checking, focusing, emptiness test, reset.
 */
package com.garrolor.simplescana.activities.collect.fields

interface IField {
    fun initialize()
    fun validate()
    fun select()
    fun isSet(): Boolean
    fun clear()
}
