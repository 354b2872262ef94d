/*
 * A ContextWrapper subclass returned by helpers that build configuration contexts with a changed
 * locale. Its companion also holds a process-wide current Packet set from the config enum. Packets
 * keeps three shared Packet instances. current starts as german, and setLanguage maps each
 * Language.Enum entry to one of them. Each builder copies the source configuration before changing
 * it, so the source context keeps its own. Switching language also changes the JVM default locale
 * through Locale.setDefault.
 */
package com.garrolor.simplescana.common.language

import android.content.Context
import android.content.ContextWrapper
import android.content.res.Configuration
import com.garrolor.simplescana.data.config.common.Language
import java.util.Locale

class LanguageManager(base: Context): ContextWrapper(base) {
    class Packets {
        companion object {
            val default = Packet("default", false)
            val german = Packet("de")
            val english = Packet("en")
        }
    }
    class Packet(val languageCode: String, val isALanguage: Boolean = true)
    companion object {
        /**
         * LanguageItems.current compares this against the Packets instances, so assign only those.
         */
        var current: Packet = Packets.german
        fun wrap(sourceContext: Context, locale: Locale): ContextWrapper {
            var context = sourceContext
            var configuration = Configuration(context.resources.configuration)
            var sysLocale: Locale = configuration.locales[0]

            // Compares language only; when languages match, the result still wraps a new context
            // built from the copied configuration.
            if (locale.language != sysLocale.language) {
                Locale.setDefault(locale)
                configuration.setLocale(locale)
            }
            context = context.createConfigurationContext(configuration)

            return LanguageManager(context)
        }

        fun wrap(sourceContext: Context, language: String): ContextWrapper {
            var context = sourceContext
            var configuration = Configuration(context.resources.configuration)
            var sysLocale: Locale = configuration.locales[0]

            if (language != "") {
                // Locale.setDefault runs only when the language actually changes.
                if (sysLocale.language != language) {
                    var locale = Locale(language)
                    Locale.setDefault(locale)
                    configuration.setLocale(locale)
                }
            }
            context = context.createConfigurationContext(configuration)

            return LanguageManager(context)
        }

        /**
         * Unlike wrap, this sets the locale unconditionally, even when the language already
         * matches.
         */
        fun changeContextLanguage(sourceContext: Context, locale:Locale): LanguageManager {
            val configuration = Configuration(sourceContext.resources.configuration)
            Locale.setDefault(locale)
            configuration.setLocale(locale)

            return LanguageManager(sourceContext.createConfigurationContext(configuration))
        }

        fun setLanguage(languageEnum: Language.Enum) {
            // The when covers all three enum entries, so every configured language maps to a
            // packet.
            current = when (languageEnum) {
                Language.Enum.Default -> Packets.default
                Language.Enum.German -> Packets.german
                Language.Enum.English -> Packets.english
            }
        }
    }
}
