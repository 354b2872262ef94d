/*
 * Contract for an object stored as one named JSON file.
 */
package com.garrolor.simplescana.data.json

import org.json.JSONException

interface JsonRecordInterface {
    val fileName: String
    @Throws(JSONException::class)
    fun read()
    fun write()
}
