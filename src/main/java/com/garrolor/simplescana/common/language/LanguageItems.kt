/*
 * Holds four LanguageItems and picks the active one from LanguageManager.current. The german and
 * english packets select their items. Any other packet selects default. file appears only in
 * listAll, whose order is file, default, german, english. loginfo logs the current item, the
 * configured enum and a test string, then each item.
 */
package com.garrolor.simplescana.common.language

import android.util.Log
import com.garrolor.simplescana.R
import com.garrolor.simplescana.common.extensions.Globals
import com.garrolor.simplescana.data.App

class LanguageItems(val file: LanguageItem,
                val default: LanguageItem,
                val german: LanguageItem,
                val english: LanguageItem) {
        val current: LanguageItem get() {
                // Packet does not override equals, so this matches by identity against the shared
                // Packets instances.
                return when(LanguageManager.current) {
                        LanguageManager.Packets.german -> german
                        LanguageManager.Packets.english -> english
                        else -> default
                }
        }
        fun listNatural() = listOf(
            german,
            english
        )
        fun listAll() = listOf(
            file,
            default
        ) + listNatural()

        fun loginfo() {
            Log.d(
                "Languageinfos",
                "current = \"${current.name}\", config = \"${App.config.common.language.enum.value}\", getString test = ${Globals.getString(R.string.this_language_id)}"
            )
            listAll().forEach { it.loginfo() }
        }
}
