/*
 * Reads and writes Boolean fields as native JSON booleans, returning the caller's returnValue when
 * isNullValue reports the entry; one shared instance lives in the companion.
 */
package com.garrolor.simplescana.data.json.fields.converters

import com.garrolor.simplescana.common.extensions.isNullValue
import com.garrolor.simplescana.data.json.fields.FieldValueConverterInterface
import org.json.JSONObject

/**
 * De/Serialization of [Boolean] in JSON format
 */
class BooleanValueConverter : FieldValueConverterInterface<Boolean>
{
    companion object
    {
        val instance: BooleanValueConverter = BooleanValueConverter()
    }

    override fun valueFromJsonValue(json: JSONObject, name: String, returnValue: Boolean): Boolean
    {
        if (json.isNullValue(json, name))
            return  returnValue

        // optBoolean falls back to returnValue for a missing key or a value it cannot read as a
        // boolean.
        return json.optBoolean(name, returnValue)
    }

    override fun addValueToJsonValue(json: JSONObject, name: String, fieldValue: Boolean)
    {
        json.put(name, fieldValue)
    }

    override fun copy(fieldValue: Boolean): Boolean
    {
        return fieldValue
    }
}
