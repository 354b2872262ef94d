/*
 * Names Scanengine.Enum choices in a spinner by mapping each constant to a localized string in
 * setTextView. All other behaviour comes from BaseSpinnerAdapter.
 */
package com.garrolor.simplescana.adapters.spinneradapters

import android.content.Context
import android.widget.Spinner
import android.widget.TextView

import com.garrolor.simplescana.R
import com.garrolor.simplescana.adapters.AdapterItem
import com.garrolor.simplescana.common.extensions.Globals
import com.garrolor.simplescana.data.config.common.Scanengine

class ScanengineSpinnerAdapter(
    context: Context,
    spinner: Spinner,
    spinnerStyle: SpinnerStyle,
    values: MutableList<AdapterItem<Scanengine.Enum>>
) : BaseSpinnerAdapter<Scanengine.Enum>(context, spinner, spinnerStyle, values) {

    override fun setTextView(textView: TextView, item: AdapterItem<Scanengine.Enum>) {
        item.value?.let {
            // Both constants are covered with no else branch, so a new engine must be added here
            // before the code compiles. A null value never reaches this when and leaves the text
            // unchanged.
            textView.text = when (it) {
                Scanengine.Enum.ZXing -> Globals.getString(R.string.settings_common_scanengine_zxing)
                Scanengine.Enum.Cortex -> Globals.getString(R.string.settings_common_scanengine_cortex)
            }
        }
    }
}
