/*
 * Common contract that lets JSON tables of any record type be loaded, saved and cleared alike.
 */
package com.garrolor.simplescana.data.json

import com.garrolor.simplescana.data.json.records.RecordBase

interface JsonTableInterface {
    fun clear()
    val fileName: String
    val hasData: Boolean
    fun read()
    fun recordBaseList(): List<RecordBase>
    fun write()
}
