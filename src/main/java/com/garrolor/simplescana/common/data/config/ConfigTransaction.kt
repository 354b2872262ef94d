package com.garrolor.simplescana.common.data.config

import com.garrolor.simplescana.common.data.config.valuetypes.BaseType

/**
 * Collects config-value updates; nothing reaches the preferences until commit.
 */
class ConfigTransaction {
    /**
     * Basic transaction-entry-interface.
     * This is not related to transaction-objects or DB-transactions here,
     * but to config-value-transaction-objects.
     * When a config-transaction is physically committed
     * (using writing of default-values and user-inputs to the SharedPreferences),
     * all the transaction-entries implementing this interface to execute their work.
     */
    interface IEntry {

        /**
         * Perform the actual work to the store the value in the physical preferences file.
         * This has to be triggered by the transaction.
         */
        fun commit()
    }

    /**
     * Generic transaction-entry class to store the new value
     * of a config-value.
     * A default-value or user-input is not updated
     * (committed to the physical preferences file)
     * until the transaction is committed.
     * If the user-input and default-values are not valid only on its own,
     * it has to break the transaction
     * (simply by forgetting to add values to the list
     * or by forgetting to call "commit" of the transaction).
     * @param T The data-type of the config-value.
     * Must be nullable to determine "value not set".
     * @property configValue The associated config-value-object.
     * @property currentValue The value to store in the given config-value-object
     * (after a potential user-input and finally after committing the transaction)
     */
    class Entry<T>(
        val configValue: BaseType<T>,
        val currentValue: T?
    ) : IEntry {

        /**
         * Set the current-value to be stored in the physical preferences-file.
         */
        override fun commit() {
            // A null currentValue removes the key in the shown value types, so the default is read
            // again.
            configValue.set(currentValue)
        }
    }

    /**
     * Entries commit in insertion order, so if the same config-value is added twice the later
     * entry wins. The list is never cleared, so a second commit writes everything again.
     */
    private val _entries: MutableList<IEntry> = mutableListOf()

    fun add(entry: IEntry) {
        _entries.add(entry)
    }

    /**
     * Add a value of a config-value for update in the physical preferences-file
     * when the transaction is committed.
     * @param configValue The config-value-object to be updated.
     * @param currentValue The value to be stored in the config-value-object
     * (after a potential user-input and finally after committing the transaction)
     */
    fun <T> add(configValue: BaseType<T>, currentValue: T?) {
        _entries.add(Entry(configValue, currentValue))
    }

    /**
     * Commit the transaction.
     */
    fun commit() {
        // Each entry writes on its own; if one throws, earlier entries stay written and later ones
        // are skipped.
        _entries.forEach { it.commit() }
    }
}
