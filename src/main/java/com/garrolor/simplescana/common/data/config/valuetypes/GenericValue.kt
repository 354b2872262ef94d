package com.garrolor.simplescana.common.data.config.valuetypes

import android.content.SharedPreferences

import com.garrolor.simplescana.common.data.TypeConverterInterface
import com.garrolor.simplescana.common.data.config.ConfigTransaction
import com.garrolor.simplescana.common.extensions.ifSet
import com.garrolor.simplescana.data.config.configfile.ConfigSectionRecord
import com.garrolor.simplescana.data.config.configfile.TransferSection.Companion.itemAdd
import com.garrolor.simplescana.data.config.configfile.TransferSection.Companion.itemRead

/**
 * Base-class for generic-config-values with generic-conversion of `String`-to-[T].
 * @param preferences The preferences-object to use.
 * @param key The key under which the preference is stored.
 * @param converter The type-converter used to convert between `String` (for storage) to [T] (for usage).
 * @param defaultValue The default-value to use when not set.
 */
open class GenericValue<T>(
    preferences: SharedPreferences,
    key: String,
    open val converter: TypeConverterInterface<T, String>,
    defaultValue: T,
) : BaseType<T>(
    preferences, key, defaultValue
), TransferItemInterface {

    override fun _readPreference(
        preferences: SharedPreferences,
        key: String,
        defaultValue: T
    ): T? {
        // For a missing key the default passes through toForeign and then toSelf, so the converter
        // must round-trip defaultValue.
        val strValue = preferences.getString(key, converter.toForeign(defaultValue))
        return if (strValue == null) null else converter.toSelf(strValue)
    }

    override fun _writePreference(
        editor: SharedPreferences.Editor,
        key: String,
        newValue: T?
    ) {
        // Null removes the key instead of storing a string, so the next read gives defaultValue.
        if (newValue == null) editor.remove(key)
        else editor.putString(key, converter.toForeign(newValue))
    }

    override fun sectionAdd(section: ConfigSectionRecord) {
        // Exports the effective value; an unset key is written out as its converted default.
        itemAdd(section, key, converter.toForeign(value))
    }

    override fun sectionRead(transaction: ConfigTransaction, section: ConfigSectionRecord) {
        // A converter exception propagates before anything is added, leaving earlier entries of
        // the transaction in place.
        val transactionValue: T? = itemRead(section, key).ifSet(
            { converter.toSelf(it) },
            { null }
        )
        transaction.add(this, transactionValue)
    }

    override fun sectionReadDefault(transaction: ConfigTransaction) {
        // Adding null resets this value to its default when the transaction commits.
        transaction.add(this, null)
    }
}
