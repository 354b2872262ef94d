/*
 * Resolves string and plural resources through a language item's context, usually the current one
 * from App.languages, so text comes from that language's resources.
 */
package com.garrolor.simplescana.common.extensions

import android.view.View
import androidx.annotation.PluralsRes
import androidx.annotation.StringRes
import com.garrolor.simplescana.common.language.LanguageItem
import com.garrolor.simplescana.data.App

class Globals {
    companion object {
        fun getString(language: LanguageItem, @StringRes stringId: Int): String {
            return language.context.resources.getString(stringId)
        }

        fun getString(@StringRes stringId: Int): String {
            return App.languages.current.context.resources.getString(stringId)
        }

        fun getString(@StringRes stringId: Int, vararg formatArgs: Any): String {
            return App.languages.current.context.resources.getString(stringId, *formatArgs)
        }

        fun getPluralString(@PluralsRes pluralId: Int, count: Long): String {
            // toInt() wraps Long counts outside the Int range.
            return getPluralString(pluralId, count.toInt())
        }

        fun getPluralString(@PluralsRes pluralId: Int, count: Int): String {
            // count is both the quantity that picks the plural form and the format argument, so a
            // %d in the plural text shows it.
            return App.languages.current.context.resources.getQuantityString(pluralId, count, count)
        }

        fun boolToVisibility(isVisible: Boolean): Int {
            // Hidden views use GONE, so they take no layout space.
            return if (isVisible) View.VISIBLE else View.GONE
        }
    }
}
