/*
 * Binds one EditText and its label into a FieldEditText and checks the text length against a
 * PropLength range of 1 to 65535. Call initialize before field, validate or either overload,
 * because field throws a ValidateException until it runs. validate(windowHandler) shows that
 * exception as a message instead of throwing it.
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
import com.garrolor.simplescana.data.input.fields.fieldbase.PropLength

class InputFieldComboboxitem() {
    val length = PropLength(min = 1, max = 65535)
    /**
     * Stays null until initialize runs, so read it only through the field getter.
     */
    private var _field: FieldEditText? = null
    val field: FieldEditText
        get() = _field
            ?: throw ValidateException(message = Globals.getString(R.string.validator_throw_not_initialized))

    fun initialize(editText: EditText, label: TextView) {
        _field = FieldEditText(editText = editText, labelName = label.getLabelName())

        // Runs after _field is assigned, because the field getter would throw before that.
        length.initialize(field)
    }

    fun validate() {
        length.validate(field)
    }

    /**
     * Catches only ValidateException, so any other exception still reaches the caller.
     */
    fun validate(windowHandler: WindowHandler) {
        try {
            validate()
        } catch (ex: ValidateException) {
            ex.showMessage(windowHandler)
        }
    }
}
