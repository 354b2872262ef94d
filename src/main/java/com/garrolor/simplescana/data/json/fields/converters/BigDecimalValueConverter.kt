/*
 * Reads and writes BigDecimal fields as JSON strings, using BigDecimalConverter.us in both
 * directions so text written by addValueToJsonValue is parsed back by the same rules; one shared
 * instance lives in the companion.
 */
package com.garrolor.simplescana.data.json.fields.converters

import com.garrolor.simplescana.common.data.csv.typeConverters.BigDecimalConverter
import com.garrolor.simplescana.common.extensions.isNullValue
import com.garrolor.simplescana.data.json.fields.FieldValueConverterInterface
import org.json.JSONObject
import java.math.BigDecimal

/**
 * De/Serialization of [BigDecimal] in JSON format
 */
class BigDecimalValueConverter : FieldValueConverterInterface<BigDecimal>
{
    companion object
    {
        val instance: BigDecimalValueConverter = BigDecimalValueConverter()
    }

    override fun valueFromJsonValue(json: JSONObject, name: String, returnValue: BigDecimal): BigDecimal
    {
        if (json.isNullValue(json, name))
            return returnValue

        // A missing key makes optString return returnValue rendered as text, which is then parsed
        // back, so the default passes through the same conversion.
        return stringToBigDecimal(json.optString(name, bigDecimalToString(returnValue)))
    }

    override fun addValueToJsonValue(json: JSONObject, name: String, fieldValue: BigDecimal)
    {
        json.put(name, bigDecimalToString(fieldValue))
    }

    fun bigDecimalToString(src: BigDecimal): String
    {
        return BigDecimalConverter.us.toForeign(src)
    }

    fun stringToBigDecimal(src: String): BigDecimal
    {
        // An empty string reads as zero and never reaches the parser.
        if (src.isEmpty())
            return BigDecimal.ZERO

        return BigDecimalConverter.us.toSelf(src)
    }

    override fun copy(fieldValue: BigDecimal): BigDecimal
    {
        return fieldValue
    }
}
