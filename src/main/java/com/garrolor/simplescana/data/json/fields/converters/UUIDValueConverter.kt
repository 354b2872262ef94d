/*
 * Maps UUID fields to and from their string form in a JSONObject, reading through optString and
 * stringToUuid and writing through uuidToString.
 */
package com.garrolor.simplescana.data.json.fields.converters

import com.garrolor.simplescana.common.extensions.UUIDTools
import com.garrolor.simplescana.common.extensions.isNullValue
import com.garrolor.simplescana.data.json.fields.FieldValueConverterInterface
import java.util.UUID
import org.json.JSONException
import org.json.JSONObject

class UUIDValueConverter : FieldValueConverterInterface<UUID> {
    override fun valueFromJsonValue(json: JSONObject, name: String, returnValue: UUID): UUID {
        if (json.isNullValue(json, name)) {
            return returnValue
        }

        // A missing key yields the default's string, which parses back to an equal UUID; a stored
        // empty string gives UUIDTools.empty rather than returnValue.
        val str = json.optString(name, uuidToString(returnValue))
        return stringToUuid(str)
    }

    @Throws(JSONException::class)
    override fun addValueToJsonValue(json: JSONObject, name: String, fieldValue: UUID) {
        json.put(name, uuidToString(fieldValue))
    }

    fun uuidToString(src: UUID): String {
        return src.toString()
    }

    // An empty string maps to the empty UUID
    fun stringToUuid(src: String): UUID {
        // UUID.fromString throws IllegalArgumentException for malformed text.
        return if (src.isEmpty()) UUIDTools.empty else UUID.fromString(src)
    }

    override fun copy(fieldValue: UUID): UUID {
        return fieldValue
    }

    companion object {
        val instance = UUIDValueConverter()
    }
}
