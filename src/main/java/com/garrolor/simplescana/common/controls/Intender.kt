/*
 * Reads and writes one Serializable value in an Intent's extras under a fixed key. Values are read
 * back through a nullable cast, so a missing or unreadable extra yields null, and copy moves the
 * value between intents only when it is present.
 */
package com.garrolor.simplescana.common.controls

import android.content.Intent
import android.os.Bundle

import com.garrolor.simplescana.common.extensions.castToAnythingNullable

import java.io.Serializable

class Intender<TData : Serializable> {
    val key: String

    constructor(key: String) {
        this.key = key
    }

    fun getIt(intent: Intent?): TData? {
        val serializable = intent?.extras?.getSerializable(key)
        return castToAnythingNullable(serializable)
    }

    /**
     * True only when the extra exists and the cast produces a non-null value.
     */
    fun contains(intent: Intent?): Boolean {
        return getIt(intent) != null
    }

    fun setIt(intent: Intent, data: TData) {
        // Merges into the current extras, so other keys on the intent are kept.
        val extras = intent.extras ?: Bundle()
        extras.putSerializable(key, data)
        intent.putExtras(extras)
    }

    fun remove(intent: Intent) {
        intent.removeExtra(key)
    }

    fun copy(source: Intent, destination: Intent) {
        val it = getIt(source)
        if (it != null) setIt(destination, it)
    }
}
