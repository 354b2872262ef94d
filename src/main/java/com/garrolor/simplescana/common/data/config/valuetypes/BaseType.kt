package com.garrolor.simplescana.common.data.config.valuetypes

import android.content.SharedPreferences

import com.garrolor.simplescana.common.data.config.ConfigTransaction
import com.garrolor.simplescana.data.config.configfile.ConfigSectionRecord

abstract class BaseType<T>(
    val preferences: SharedPreferences,
    val key: String,
    val defaultValue: T
) {

    /**
     * Returning null means "not set"; value then falls back to defaultValue.
     */
    protected abstract fun _readPreference(
        preferences: SharedPreferences,
        key: String,
        defaultValue: T
    ): T?

    protected abstract fun _writePreference(
        editor: SharedPreferences.Editor,
        key: String,
        newValue: T?
    )

    /**
     * Property returning the value of this config-value.
     * If the value is not set in the user-preferences file storage,
     * the [defaultValue] parameter of this preference-object is returned.
     */
    val value: T
        get() = _readPreference(preferences, key, defaultValue) ?: defaultValue

    /**
     * Set a value to the user-input- / user-preferences-file storage.
     * @param newValue The new value to set.
     * @note Setting the same value to the user-input- / user-preferences-file storage as the [defaultValue] is ok;
     * on the next call of the [value] property, the [defaultValue] will still be returned.
     */
    fun set(newValue: T?) {
        // Each call uses its own editor, so a transaction of N entries issues N separate writes.
        val editor: SharedPreferences.Editor = preferences.edit()
        _writePreference(editor, key, newValue)
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // without reporting failure.
        editor.apply()
    }

    /**
     * Abstract interface-member to add an item to a section for transfer purpose.
     * @param section The section to which the item is to be added.
     */
    abstract fun sectionAdd(section: ConfigSectionRecord)

    /**
     * Abstract interface-member to read an item from a section for transfer purpose.
     * @param section The section from which the item is to be read.
     */
    abstract fun sectionRead(transaction: ConfigTransaction, section: ConfigSectionRecord)

}
