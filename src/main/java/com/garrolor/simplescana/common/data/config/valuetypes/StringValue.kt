/*
 * Binds one String setting to SharedPreferences and passes it between edit fields, the transfer
 * section format and ConfigTransaction, keeping the text as is with no conversion.
 */
package com.garrolor.simplescana.common.data.config.valuetypes

import android.content.SharedPreferences
import android.widget.EditText

import com.garrolor.simplescana.common.data.config.ConfigTransaction
import com.garrolor.simplescana.data.config.configfile.ConfigSectionRecord
import com.garrolor.simplescana.data.config.configfile.TransferSection

class StringValue(
    preferences: SharedPreferences,
    key: String,
    defaultValue: String = "")
    : BaseType<String>(preferences, key, defaultValue), TransferItemInterface
{
    override fun _readPreference(preferences: SharedPreferences, key: String, defaultValue: String): String? {
        return preferences.getString(key, defaultValue)
    }

    // A null value removes the key instead of storing an empty string.
    override fun _writePreference(editor: SharedPreferences.Editor, key: String, newValue: String?) {
        if (newValue == null)
            editor.remove(key)
        else
            editor.putString(key, newValue)
    }

    fun addToTransaction(transaction: ConfigTransaction, edit: EditText, useDefaultWhenEmpty: Boolean = true) {
        val text = edit.text.toString()
        // With useDefaultWhenEmpty true an empty field gives null, as sectionReadDefault does;
        // with false the empty string itself is added, so "" can be stored as a real value.
        val newValue = if (useDefaultWhenEmpty and text.isEmpty()) null else text

        transaction.add(this, newValue)
    }

    override fun sectionAdd(section: ConfigSectionRecord) {
        TransferSection.itemAdd(section, key, value)
    }

    override fun sectionRead(transaction: ConfigTransaction, section: ConfigSectionRecord) {
        // The read text goes to the transaction unchanged, with no check or conversion.
        val stringValue = TransferSection.itemRead(section, key)
        transaction.add(this, stringValue)
    }

    override fun sectionReadDefault(transaction: ConfigTransaction) {
        transaction.add(this, null);
    }
}
