package com.garrolor.simplescana.common.data.config.valuetypes

import android.content.SharedPreferences

import androidx.appcompat.widget.SwitchCompat

import com.garrolor.simplescana.common.data.TypeConverterInterface
import com.garrolor.simplescana.common.data.config.ConfigTransaction
import com.garrolor.simplescana.common.extensions.ifSet
import com.garrolor.simplescana.common.extensions.iif
import com.garrolor.simplescana.data.config.configfile.ConfigSectionRecord
import com.garrolor.simplescana.data.config.configfile.TransferSection.Companion.itemAdd
import com.garrolor.simplescana.data.config.configfile.TransferSection.Companion.itemRead

/**
 * Class for boolean-config-values.
 * @param preferences The preferences object to use.
 * @param key The key under which the preference is stored.
 * @param defaultValue The default-value to use when not set. The default is [false].
 */
class BooleanValue(
    preferences: SharedPreferences,
    key: String,
    defaultValue: Boolean = false
) : BaseType<Boolean>(
    preferences, key, defaultValue
), TransferItemInterface {

    override fun _readPreference(
        preferences: SharedPreferences,
        key: String,
        defaultValue: Boolean
    ): Boolean? {
        // getBoolean already substitutes defaultValue for a missing key, so this never returns
        // null.
        return preferences.getBoolean(key, defaultValue)
    }

    override fun _writePreference(
        editor: SharedPreferences.Editor,
        key: String,
        newValue: Boolean?
    ) {
        // Null removes the key, so the next read gives defaultValue.
        if (newValue == null) editor.remove(key) else editor.putBoolean(key, newValue)
    }

    fun addToTransaction(transaction: ConfigTransaction, switch: SwitchCompat) {
        // The switch state is captured now, not at commit time.
        transaction.add(this, switch.isChecked)
    }

    /**
     * Property for the `String`-converter used for transfer-sections. All conversion from boolean to string and string to boolean have to be done here to avoid confusion.
     */
    val converter = object : TypeConverterInterface<Boolean, String> {
        override fun toForeign(self: Boolean): String = iif(self, "1", "0")
        // Only exactly "1" is true; "true", "0", an empty string or anything else become false.
        override fun toSelf(foreign: String): Boolean = (foreign == "1")
    }

    override fun sectionAdd(section: ConfigSectionRecord) {
        // Exports the effective value, so an unset key is written out as its default.
        itemAdd(section, key, converter.toForeign(value))
    }

    override fun sectionRead(transaction: ConfigTransaction, section: ConfigSectionRecord) {
        val transactionValue: Boolean? = itemRead(section, key).ifSet(
            { converter.toSelf(it) },
            { null }
        )
        // When the fallback branch yields null, commit removes the key so the default applies
        // again.
        transaction.add(this, transactionValue)
    }

    override fun sectionReadDefault(transaction: ConfigTransaction) {
        // Adding null resets this value to its default when the transaction commits.
        transaction.add(this, null)
    }
}
