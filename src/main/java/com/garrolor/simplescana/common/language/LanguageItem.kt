/*
 * Pairs a display name, a locale and a LanguageManager.Packet, and hands out contexts whose
 * resources use this item's language. getCorrectContext wraps a source context only when its first
 * configured locale has a different language. A matching context is returned unchanged. The
 * context property starts from App.appcontext. It then re-derives from the cached context on every
 * read. loginfo writes the item's fields and a test string lookup to the debug log.
 */
package com.garrolor.simplescana.common.language

import android.content.Context
import android.util.Log
import com.garrolor.simplescana.R
import com.garrolor.simplescana.common.extensions.Globals
import com.garrolor.simplescana.common.extensions.iif
import com.garrolor.simplescana.data.App
import java.util.Locale

class LanguageItem(val name: String,
        val locale: Locale,
        val packet: LanguageManager.Packet) {

        private var m_context: Context? = null
        /**
         * Each read passes the cached context, or the app context if none is cached, through
         * getCorrectContext and caches the result.
         */
        val context: Context
            get() = getCorrectContext(m_context ?: App.appcontext)
                .also { m_context = it }
        companion object {
                /**
                 * The locale comes from the packet's languageCode; for Packets.default that is
                 * "default".
                 */
                fun createALanguage(
                        name: String,
                        packet: LanguageManager.Packet) = LanguageItem(name,
                        Locale(packet.languageCode),
                        packet)
                /**
                 * Keeps only the language of the given locale, dropping any country, and always
                 * uses Packets.default.
                 */
                fun createDefault(
                        name: String,
                        locale: Locale) = LanguageItem(
                        name,
                    Locale(locale.language),
                    LanguageManager.Packets.default)
        }
        /**
         * A null source gives null.
         */
        fun createActivityContext(sourceContext: Context?): Context? {
                return sourceContext?.let { getCorrectContext(it) }
        }

        fun getCorrectContext(sourceContext: Context): Context {
                val locale = sourceContext.resources.configuration.locales[0]
                // Compares language only, so a source that differs only in region is returned as
                // is; a wrapped context gets a bare-language Locale.
                return if (locale.language != this.locale.language)
                        LanguageManager.changeContextLanguage(
                        sourceContext,
                        Locale(this.locale.language)
                )
                else sourceContext
        }
        fun loginfo() {
            Log.d(
                "Languageinfos",
                "Language name = \"$name\", locale = \"${locale.language}\", packet = \"${packet.languageCode}, ${iif(packet.isALanguage, "natural", "artificial")}\", packet = ${iif(
                    packet.isALanguage,
                    "natural",
                    "artificial"
                )}, getString test = ${Globals.getString(this, R.string.this_language_id)}"
            )
        }
}
