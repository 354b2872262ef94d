/*
 * Numeric quantity entry that combines a length rule with a decimal value rule, both built from
 * QuantityRecord. initialize sets the converter and then limits typed characters to digits plus,
 * when needed, the format's minus sign and decimal separator, and it hides the scan button
 * whatever the configuration says. parse checks length before returning the BigDecimal from
 * PropDecimalValue, and setValue turns a number back into text through propDecimal.
 */
package com.garrolor.simplescana.activities.collect.fields

import android.text.method.DigitsKeyListener
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView

import com.garrolor.simplescana.activities.common.WindowHandler
import com.garrolor.simplescana.common.extensions.setVisible
import com.garrolor.simplescana.common.extensions.toLabelText
import com.garrolor.simplescana.data.config.collection.fields.QuantityRecord
import com.garrolor.simplescana.data.input.fields.fieldbase.FieldEditText
import com.garrolor.simplescana.data.input.fields.fieldbase.PropDecimalValue
import com.garrolor.simplescana.data.input.fields.fieldbase.PropLength
import com.garrolor.simplescana.extensions.autoShow

import java.math.BigDecimal
import java.text.DecimalFormat
import java.text.NumberFormat

class QuantityField(
    val windowHandler: WindowHandler,
    val label: TextView,
    val edit: EditText,
    val keyboard: ImageButton,
    val scan: ImageButton,
    val config: QuantityRecord
) : IField {

    val field = FieldEditText(edit, config.nameDisplay)
    val propLength = PropLength(config.minLen, config.maxLen, config.allowEmpty)
    val propDecimal = PropDecimalValue(config.minVal, config.maxVal, BigDecimal.ONE)

    override fun initialize() {
        label.text = toLabelText(config.nameDisplay)
        propLength.initialize(field)

        // Must be set before the format is read below, because the allowed characters come from
        // this converter's symbols.
        propDecimal.converter = config.createDecimalConverter()

        // Set allowed chars based on min val and decimal places

        var digitsString = "0123456789"

        // Without a minimum, negative values are allowed
        val hasNegative = propDecimal.min.let { it == null || it < BigDecimal.ZERO }
        // Falls back to the default-locale NumberFormat when the converter has no format, and the
        // cast requires that instance to be a DecimalFormat.
        val decimalFormat = propDecimal.converter.format ?: NumberFormat.getInstance() as DecimalFormat

        // Example: with no minimum and decimalPlaces 2, in a format whose minus sign is '-' and
        // separator ',', the allowed set becomes "0123456789-,"; with min 0 and decimalPlaces 0 it
        // stays digits only.
        if (hasNegative) digitsString += decimalFormat.decimalFormatSymbols.minusSign

        if (config.decimalPlaces > 0) {
            digitsString += decimalFormat.decimalFormatSymbols.decimalSeparator
        }

        // Replaces whatever key listener the layout set, so only the characters gathered above can
        // be typed.
        field.editText.keyListener = DigitsKeyListener.getInstance(digitsString)

        // Scan button is always hidden
        setVisible(scan, false)
    }

    override fun validate() {
        propLength.validate(field)
        propDecimal.validate(field)
    }
    override fun select() {
        edit.selectAll()
        edit.requestFocus()
        windowHandler.keyboard.autoShow(edit)
    }

    fun parse(): BigDecimal {
        propLength.validate(field) // Ensure length is checked too
        return propDecimal.parse(field)
    }

    fun setValue(value: BigDecimal) {
        field.value = propDecimal.toString(value)
    }

    override fun isSet(): Boolean {
        return edit.text.toString().isNotEmpty()
    }

    override fun clear() {
        field.value = ""
    }
}
