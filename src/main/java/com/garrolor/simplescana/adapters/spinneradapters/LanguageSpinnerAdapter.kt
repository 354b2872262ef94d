/*
 * Labels Language.Enum items in a spinner. The secondary constructor only forwards its arguments
 * to BaseSpinnerAdapter, and setTextView turns each constant into a localized string.
 */
package com.garrolor.simplescana.adapters.spinneradapters

import android.content.Context
import android.widget.Spinner
import android.widget.TextView

import com.garrolor.simplescana.R
import com.garrolor.simplescana.adapters.AdapterItem
import com.garrolor.simplescana.common.extensions.Globals
import com.garrolor.simplescana.data.config.common.Language

class LanguageSpinnerAdapter : BaseSpinnerAdapter<Language.Enum> {

    constructor(
        context: Context,
        spinner: Spinner,
        spinnerStyle: SpinnerStyle,
        values: MutableList<AdapterItem<Language.Enum>>
    ) : super(context, spinner, spinnerStyle, values)

    /**
     * A null value skips the assignment, so the view keeps whatever text it had before.
     */
    override fun setTextView(textView: TextView, item: AdapterItem<Language.Enum>) {
        item.value?.let {
            // This when covers every constant with no else branch, so a new Language.Enum constant
            // breaks the build until a string is mapped here.
            textView.text = when (it) {
                Language.Enum.Default -> Globals.getString(R.string.settings_common_language_default)
                Language.Enum.German -> Globals.getString(R.string.settings_common_language_german)
                Language.Enum.English -> Globals.getString(R.string.settings_common_language_english)
            }
        }
    }
}
