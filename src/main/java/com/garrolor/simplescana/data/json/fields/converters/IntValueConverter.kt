/*
 * Reads and writes Int fields as native JSON numbers, keeping the caller's returnValue when
 * isNullValue reports the entry; one shared instance lives in the companion.
 */
package com.garrolor.simplescana.data.json.fields.converters

import com.garrolor.simplescana.common.extensions.isNullValue
import com.garrolor.simplescana.data.json.fields.FieldValueConverterInterface
import org.json.JSONObject

/**
 * De/Serialization of [Int] in JSON format
 */
class IntValueConverter : FieldValueConverterInterface<Int>
{
    companion object
    {
        val instance: IntValueConverter = IntValueConverter()
    }

    override fun valueFromJsonValue(json: JSONObject, name: String, returnValue: Int): Int
    {
        if (json.isNullValue(json, name))
            return  returnValue

        // optInt falls back to returnValue for a missing key or a value it cannot read as a
        // number.
        return json.optInt(name, returnValue)
    }

    override fun addValueToJsonValue(json: JSONObject, name: String, fieldValue: Int)
    {
        json.put(name, fieldValue)
    }

    override fun copy(fieldValue: Int): Int
    {
        return fieldValue
    }
}
