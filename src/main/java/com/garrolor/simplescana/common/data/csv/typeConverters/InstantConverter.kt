/*
 * Converts Instant values to and from local date-time text in the system default time zone. The
 * pattern is fetched from funPattern on every call, so it can change between calls. The default
 * pattern stops at whole seconds, so fractions of a second are lost on a round trip.
 */
package com.garrolor.simplescana.common.data.csv.typeConverters

import android.util.Log
import com.garrolor.simplescana.common.data.TypeConverterInterface
import org.threeten.bp.Instant
import org.threeten.bp.LocalDateTime
import org.threeten.bp.ZoneId
import org.threeten.bp.format.DateTimeFormatter

class InstantConverter(val funPattern : ()->String = { "dd'.'MM'.'yyyy HH':'mm':'ss" } ) : TypeConverterInterface<Instant, String> {
    companion object {
        val instance: InstantConverter by lazy { InstantConverter() }
    }

    override fun toSelf(foreign: String): Instant {
        val pattern = funPattern()
        Log.d("InstantConverter", "instantFromString Pattern = \"$pattern\", text = \"$foreign\"")
        val zoneId = ZoneId.systemDefault()
        val formatter: DateTimeFormatter =
            DateTimeFormatter.ofPattern(pattern).withZone(zoneId)

        // The text carries no zone, so it is parsed as a local date-time and then placed in the
        // system zone.
        val dateTime = LocalDateTime.parse(foreign, formatter)
        return dateTime.atZone(zoneId).toInstant()
    }

    override fun toForeign(self: Instant): String {
        val pattern = funPattern()
        Log.d("InstantConverter", "instantToString Pattern = \"$pattern\"")
        val zoneId = ZoneId.systemDefault()
        val formatter: DateTimeFormatter =
            DateTimeFormatter.ofPattern(pattern).withZone(zoneId)

        return self.atZone(zoneId).toLocalDateTime().format(formatter)
    }
}
