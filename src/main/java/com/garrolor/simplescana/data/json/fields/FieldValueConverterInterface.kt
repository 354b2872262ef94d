/*
 * Converts one field type between its Kotlin value and a named JSON entry; Field passes its
 * default as returnValue and uses copy for copyValueTo.
 */
package com.garrolor.simplescana.data.json.fields

import org.json.JSONException
import org.json.JSONObject

interface FieldValueConverterInterface<FieldType> {
    @Throws(JSONException::class)
    fun valueFromJsonValue(json: JSONObject, name: String, returnValue: FieldType): FieldType

    @Throws(JSONException::class)
    fun addValueToJsonValue(
        json: JSONObject,
        name: String,
        fieldValue: FieldType,
    )

    fun copy(fieldValue: FieldType): FieldType
}
