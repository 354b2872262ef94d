/*
 * Converts Instant fields to and from JSON strings through a date-time pattern, with EPOCH
 * standing for no value. valueFromJsonValue and addValueToJsonValue delegate to an
 * InstantConverter, which calls funFormat on every conversion to get the pattern and whether to
 * use UTC or the system default zone. The three companion presets are built lazily on first use,
 * and all of them use UTC.
 */
package com.garrolor.simplescana.data.json.fields.converters

import com.garrolor.simplescana.common.data.TypeConverterInterface
import com.garrolor.simplescana.common.extensions.isNullValue
import com.garrolor.simplescana.data.json.fields.FieldValueConverterInterface
import org.json.JSONObject
import org.threeten.bp.Instant
import org.threeten.bp.LocalDateTime
import org.threeten.bp.ZoneId
import org.threeten.bp.ZoneOffset
import org.threeten.bp.format.DateTimeFormatter

/**
 * De/Serialization of [Instant] in JSON format
 */
class InstantValueConverter(val instantConverter: InstantConverter) : FieldValueConverterInterface<Instant>
{
    companion object
    {
        // EPOCH is written as an empty string, and an empty or "null" string reads back as EPOCH,
        // so an instant exactly at EPOCH cannot be stored as a real time.
        val NULLVALUE: Instant = Instant.EPOCH
        val iso8601_Global: InstantValueConverter by lazy { InstantValueConverter(InstantConverter({ Format("yyyy'-'MM'-'dd'T'HH':'mm':'ss", true) })) }
        // The quoted 'Z' is literal text, not a zone offset, so the time is still interpreted
        // through the UTC flag.
        val iso8601_GlobalZ: InstantValueConverter by lazy { InstantValueConverter(InstantConverter({ Format("yyyy'-'MM'-'dd'T'HH':'mm':'ss'Z'", true) })) }
        val german: InstantValueConverter by lazy { InstantValueConverter(InstantConverter({ Format("dd'.'MM'.'yyyy' 'HH':'mm':'ss", true) })) }
    }

    override fun valueFromJsonValue(json: JSONObject, name: String, returnValue: Instant): Instant
    {
        if (json.isNullValue(json, name))
            return returnValue

        return instantConverter.toSelf(
            json.optString(name, instantConverter.toForeign(returnValue))
        )
    }

    override fun addValueToJsonValue(json: JSONObject, name: String, fieldValue: Instant)
    {
        json.put(name, instantConverter.toForeign(fieldValue))
    }

    override fun copy(fieldValue: Instant): Instant
    {
        return fieldValue
    }
    
    class Format(val pattern: String, val isZeroHourOffset: Boolean)

    class InstantConverter(val funFormat: () -> Format) : TypeConverterInterface<Instant, String>
    {
        override fun toSelf(foreign: String): Instant
        {
            val format = funFormat()

            if (foreign.isEmpty())
                return NULLVALUE

            if (foreign == "null")
                return NULLVALUE

            val zoneId = if (format.isZeroHourOffset)
                ZoneId.ofOffset("UTC", ZoneOffset.ofHours(0))
            else
                ZoneId.systemDefault()

            // The pattern carries no offset, so the text is read as a local time in zoneId and
            // then turned into an instant; text that does not match the pattern makes parse throw
            // DateTimeParseException.
            return LocalDateTime
                .parse(
                    foreign,
                    DateTimeFormatter.ofPattern(format.pattern)
                        .withZone(zoneId)
                )
                .atZone(zoneId)
                .toInstant()
        }

        override fun toForeign(self: Instant): String
        {
            val format = funFormat()

            if (self == NULLVALUE)
                return ""

            val zoneId = if (format.isZeroHourOffset)
                ZoneId.ofOffset("UTC", ZoneOffset.ofHours(0))
            else
                ZoneId.systemDefault()

            val dtf = DateTimeFormatter.ofPattern(format.pattern).withZone(zoneId)
            // No preset pattern includes fractional seconds, so they are dropped when an instant
            // is written.
            return self.atZone(zoneId).toLocalDateTime().format(dtf)
        }
    }
}
