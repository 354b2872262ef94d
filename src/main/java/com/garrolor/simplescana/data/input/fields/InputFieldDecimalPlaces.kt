/*
 * Wraps a decimal-places EditText with two checks: a PropLength of 0 to 2 characters and a
 * PropIntegerValue of 0 to 99 with a default of 3. Call initialize first, because field throws a
 * ValidateException while it is unset. value, validate and the length setup all go through field.
 * value reads by having integerValue parse the text, and it writes by putting the number's string
 * form back into the field.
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
import com.garrolor.simplescana.data.input.fields.fieldbase.PropIntegerValue
import com.garrolor.simplescana.data.input.fields.fieldbase.PropLength

class InputFieldDecimalPlaces() {
    val length = PropLength(min = 0, max = 2)
    val integerValue = PropIntegerValue(min = 0, max = 99, defaultValue = 3)
    private var _field: FieldEditText? = null
    val field: FieldEditText
        get() = _field
            ?: throw ValidateException(message = Globals.getString(R.string.validator_throw_not_initialized))
    var value: Int
        get() = integerValue.parse(this.field)
        set(value) {
            this.field.value = value.toString()
        }

    /**
     * Kotlin evaluates the default argument at each call, so leaving it out keeps the current
     * integerValue.defaultValue, which is 3 unless an earlier call changed it.
     */
    fun initialize(editText: EditText, label: TextView, defaultValue: Int = integerValue.defaultValue) {
        integerValue.defaultValue = defaultValue
        _field = FieldEditText(editText = editText, labelName = label.getLabelName())
        // Set after the default is stored, so passing 4 shows a hint of "4" and not the previous
        // default.
        editText.hint = integerValue.defaultValue.toString()

        // Must follow the _field assignment, since the field getter throws while _field is null.
        length.initialize(field)
    }

    fun validate() {
        // The length check runs first; if it throws, integerValue.validate is never reached.
        length.validate(field)
        integerValue.validate(field)
    }

    fun validate(windowHandler: WindowHandler) {
        try {
            validate()
        } catch (ex: ValidateException) {
            ex.showMessage(windowHandler)
        }
    }
}
