/*
 * Converts a nested record to and from a JSON object: on read, the record fills itself field by
 * field, and on write, it builds its own JSON object.
 */
package com.garrolor.simplescana.data.json.fields.converters

import com.garrolor.simplescana.common.extensions.castToAnything
import com.garrolor.simplescana.common.extensions.isNullValue
import com.garrolor.simplescana.data.json.fields.FieldValueConverterInterface
import com.garrolor.simplescana.data.json.records.RecordBase
import org.json.JSONObject

/**
 * De/Serialization of [RecordBase] in JSON format
 */
class RecordValueConverter<T : RecordBase> : FieldValueConverterInterface<T>
{
    override fun valueFromJsonValue(json: JSONObject, name: String, returnValue: T): T
    {
        if (json.isNullValue(json, name))
            return returnValue

        // A value that is not a JSON object leaves returnValue as it is.
        return if (null != json.optJSONObject(name))
            valueFromJson(json.optJSONObject(name), returnValue)
        else
            returnValue
    }

    override fun addValueToJsonValue(json: JSONObject, name: String, fieldValue: T)
    {
        json.put(name, valueToJson(fieldValue))
    }

    fun valueFromJson(json: JSONObject, returnValue: T): T
    {
        // Fills returnValue in place and returns that same object, which is why the collection
        // converter passes in a fresh record from defaultRecord for each element.
        returnValue.fields.forEach { it.fromJson(json) }
        return returnValue
    }

    fun valueToJson(fieldValue: T): JSONObject
    {
        return fieldValue.toJsonObject()
    }

    override fun copy(fieldValue: T): T
    {
        return castToAnything(fieldValue.copy())
    }
}
