/*
 * Reads and writes string entries of a JSONObject by field name, returning the caller's default
 * when the entry is null or missing.
 */
package com.garrolor.simplescana.data.json.fields.converters

import com.garrolor.simplescana.common.extensions.isNullValue
import com.garrolor.simplescana.data.json.fields.FieldValueConverterInterface
import org.json.JSONException
import org.json.JSONObject

class StringValueConverter : FieldValueConverterInterface<String> {
    override fun valueFromJsonValue(json: JSONObject, name: String, returnValue: String): String {
        if (json.isNullValue(json, name)) {
            return returnValue
        }

        // optString also falls back to returnValue when the key is missing.
        return json.optString(name, returnValue)
    }

    @Throws(JSONException::class)
    override fun addValueToJsonValue(json: JSONObject, name: String, fieldValue: String) {
        json.put(name, fieldValue)
    }

    /**
     * Strings are immutable, so the same instance serves as the copy.
     */
    override fun copy(fieldValue: String): String {
        return fieldValue
    }

    companion object {
        val instance = StringValueConverter()
    }
}
