/*
 * Binds one Int setting to SharedPreferences and converts it for the transfer section format. It
 * reads with getInt, and writes the value or removes the key. It turns edit-field text into a
 * transaction value, and moves the value to and from a ConfigSectionRecord as text through
 * converter.
 */
package com.garrolor.simplescana.common.data.config.valuetypes

import android.content.SharedPreferences
import android.widget.EditText

import com.garrolor.simplescana.common.data.TypeConverterInterface
import com.garrolor.simplescana.common.data.config.ConfigTransaction
import com.garrolor.simplescana.common.extensions.ifSet
import com.garrolor.simplescana.data.config.configfile.ConfigSectionRecord
import com.garrolor.simplescana.data.config.configfile.TransferSection

class IntValue(
    preferences: SharedPreferences,
    key: String,
    defaultValue: Int = 0)
    : BaseType<Int>(preferences, key, defaultValue), TransferItemInterface
{
    override fun _readPreference(preferences: SharedPreferences, key: String, defaultValue: Int): Int {
        return preferences.getInt(key, defaultValue)
    }

    // A null value removes the key, so a later _readPreference returns the default given to it.
    override fun _writePreference(editor: SharedPreferences.Editor, key: String, newValue: Int?) {
        if (newValue == null)
            editor.remove(key)
        else
            editor.putInt(key, newValue)
    }

    // toSelf uses toInt, so text such as "12a" throws NumberFormatException rather than giving
    // null.
    val converter = object: TypeConverterInterface<Int, String> {
        override fun toSelf(foreign: String) = foreign.toInt()
        override fun toForeign(self: Int) = self.toString()
    }

    fun addToTransaction(transaction: ConfigTransaction, edit: EditText) {
        val text = edit.text.toString()
        // Empty text and text that toIntOrNull cannot parse, such as "abc", both give null, the
        // same value sectionReadDefault adds.
        val newValue = if (text.isNotEmpty()) text.toIntOrNull() else null

        transaction.add(this, newValue)
    }

    override fun sectionAdd(section: ConfigSectionRecord) {
        TransferSection.itemAdd(section, key, converter.toForeign(value))
    }

    override fun sectionRead(transaction: ConfigTransaction, section: ConfigSectionRecord) {
        val transactionValue: Int? = TransferSection.itemRead(section, key).ifSet({ converter.toSelf(it) }, { null })
        transaction.add(this, transactionValue)
    }

    override fun sectionReadDefault(transaction: ConfigTransaction) {
        transaction.add(this, null);
    }
}
