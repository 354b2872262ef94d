/*
 * Type-free view of a record field, so a record can load, save, compare and copy a mixed list of
 * fields.
 */
package com.garrolor.simplescana.data.json.fields

import org.json.JSONException
import org.json.JSONObject

interface FieldInterface {
    val fieldName: String
    @Throws(JSONException::class)
    fun fromJson(json: JSONObject)
    @Throws(JSONException::class)
    fun addToJson(json: JSONObject)
    fun isEqual(otherField: FieldInterface): Boolean
    val isEmpty: Boolean
    fun copyValueTo(otherField: FieldInterface)
}
