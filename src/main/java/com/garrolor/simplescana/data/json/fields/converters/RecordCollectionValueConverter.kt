/*
 * Converts a list of records to and from a JSON array, handing each element to a
 * RecordValueConverter and building each element on read with defaultRecord. Reading appends to
 * the list passed in rather than replacing it, and copy copies every record into a new list.
 */
package com.garrolor.simplescana.data.json.fields.converters

import com.garrolor.simplescana.common.extensions.castToAnything
import com.garrolor.simplescana.common.extensions.isNullValue
import com.garrolor.simplescana.data.json.fields.FieldValueConverterInterface
import com.garrolor.simplescana.data.json.records.RecordBase
import org.json.JSONArray
import org.json.JSONObject

/**
 * De/Serialization of collections of [RecordBase] in JSON format
 */
class RecordCollectionValueConverter<T : RecordBase>(
        val recordValueConverter: RecordValueConverter<T>,
        val defaultRecord: () -> T
) : FieldValueConverterInterface<MutableList<T>>
{
    override fun valueFromJsonValue(json: JSONObject, name: String, returnValue: MutableList<T>): MutableList<T>
    {
        if (json.isNullValue(json, name))
            return  returnValue

        // When the value is not an array, the list comes back unchanged; each element must be a
        // JSON object, or getJSONObject throws.
        if (null != json.optJSONArray(name))
        {
            val jsonArray = json.optJSONArray(name)
            for (i in 0 until jsonArray.length())
            {
                returnValue.add(
                    recordValueConverter.valueFromJson(
                        jsonArray.getJSONObject(i),
                        defaultRecord()
                    )
                )
            }
        }

        return  returnValue
    }

    override fun addValueToJsonValue(json: JSONObject, name: String, fieldValue: MutableList<T>)
    {
        // An empty list is written as JSON null rather than an empty array, and reading that back
        // leaves returnValue untouched because optJSONArray finds no array.
        if (fieldValue.isEmpty())
        {
            json.put(name, JSONObject.NULL)
        }
        else
        {
            val jsonArray = JSONArray()

            fieldValue.forEach {
                jsonArray.put(recordValueConverter.valueToJson(it))
            }

            json.put(name, jsonArray)
        }
    }

    override fun copy(fieldValue: MutableList<T>): MutableList<T>
    {
        val ret = mutableListOf<T>()
        fieldValue.forEach { ret.add(castToAnything(it.copy())) }
        return ret
    }
}
