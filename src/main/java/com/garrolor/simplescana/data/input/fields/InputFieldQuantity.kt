/*
 * Wraps a quantity EditText with two checks: a PropLength of 0 to 50 characters and a
 * PropDecimalValue for the number. Call initialize first, because field throws a ValidateException
 * until then. value reads by parsing the text through decimalValue. Writing value and setting the
 * hint both format the BigDecimal through decimalValue.converter.toForeign, so the shown text uses
 * the same format that parse reads.
 */
package com.garrolor.simplescana.data.input.fields

import android.widget.EditText
import android.widget.TextView

import com.garrolor.simplescana.R
import com.garrolor.simplescana.activities.common.WindowHandler
import com.garrolor.simplescana.common.data.ValidateException
import com.garrolor.simplescana.common.extensions.Globals
import com.garrolor.simplescana.common.extensions.getLabelName
import com.garrolor.simplescana.data.input.fields.fieldbase.FieldEditText
import com.garrolor.simplescana.data.input.fields.fieldbase.PropDecimalValue
import com.garrolor.simplescana.data.input.fields.fieldbase.PropLength

import java.math.BigDecimal

class InputFieldQuantity() {
    val length = PropLength(min = 0, max = 50)
    val decimalValue = PropDecimalValue()
    private var _field: FieldEditText? = null
    val field: FieldEditText
        get() = _field
            ?: throw ValidateException(message = Globals.getString(R.string.validator_throw_not_initialized))
    var value: BigDecimal
        get() = decimalValue.parse(this.field)
        set(value) {
            this.field.value = decimalValue.converter.toForeign(value)
        }

    /**
     * Kotlin evaluates the default argument at each call, so leaving it out keeps the current
     * decimalValue.defaultValue.
     */
    fun initialize(
        editText: EditText,
        label: TextView,
        defaultValue: BigDecimal = decimalValue.defaultValue
    ) {
        decimalValue.defaultValue = defaultValue
        _field = FieldEditText(editText = editText, labelName = label.getLabelName())
        // Formats the default that was just stored, so the hint matches what a written value of
        // the same number would show.
        editText.hint = decimalValue.converter.toForeign(decimalValue.defaultValue)

        // Must come after _field is assigned, because the field getter throws while _field is
        // null.
        length.initialize(field)
    }

    fun validate() {
        // The length check runs first; if it throws, decimalValue.validate is never reached.
        length.validate(field)
        decimalValue.validate(field)
    }

    fun validate(windowHandler: WindowHandler) {
        try {
            validate()
        } catch (ex: ValidateException) {
            ex.showMessage(windowHandler)
        }
    }
}
