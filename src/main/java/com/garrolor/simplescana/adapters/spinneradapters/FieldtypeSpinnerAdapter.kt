/*
 * Supplies spinner labels for FieldTypes values. The constructor passes all of its arguments
 * straight to BaseSpinnerAdapter, and this class overrides only setTextView, which maps each enum
 * constant to a localized string resource.
 */
package com.garrolor.simplescana.adapters.spinneradapters

import android.content.Context
import android.widget.Spinner
import android.widget.TextView

import com.garrolor.simplescana.R
import com.garrolor.simplescana.adapters.AdapterItem
import com.garrolor.simplescana.common.extensions.Globals
import com.garrolor.simplescana.data.config.FieldTypes

class FieldtypeSpinnerAdapter(
    context: Context,
    spinner: Spinner,
    spinnerStyle: SpinnerStyle,
    values: MutableList<AdapterItem<FieldTypes>>
) : BaseSpinnerAdapter<FieldTypes>(context, spinner, spinnerStyle, values) {

    /**
     * If the item value is null, the text is not assigned and the view keeps its previous text.
     * Otherwise the label comes from Globals.getString.
     */
    override fun setTextView(textView: TextView, item: AdapterItem<FieldTypes>) {
        item.value?.let {
            // The when has no else branch, so adding a FieldTypes constant breaks compilation
            // until it gets a label here.
            textView.text = when (it) {
                FieldTypes.None -> Globals.getString(R.string.settings_fieldActivity_fieldtype_None)
                FieldTypes.Text -> Globals.getString(R.string.settings_fieldActivity_fieldtype_Text)
                FieldTypes.Number -> Globals.getString(R.string.settings_fieldActivity_fieldtype_Number)
                FieldTypes.Quantity -> Globals.getString(R.string.settings_fieldActivity_fieldtype_Quantity)
                FieldTypes.Masterdata -> Globals.getString(R.string.settings_fieldActivity_fieldtype_MasterData)
                FieldTypes.Combobox -> Globals.getString(R.string.settings_fieldActivity_fieldtype_Combobox)
                FieldTypes.Multifield -> Globals.getString(R.string.settings_fieldActivity_fieldtype_Multifield)
            }
        }
    }
}
