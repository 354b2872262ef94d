/*
 * Binds a field-separator EditText and its label into a FieldEditText and checks the text against
 * a PropLength of 0 to 50 characters. Call initialize before field or validate, because field
 * throws a ValidateException while unset. validate(windowHandler) catches that exception and shows
 * it through the window handler.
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

class InputFieldExportFieldSeparator() {
    val length = PropLength(min = 0, max = 50, true)
    /**
     * Null until initialize assigns it; read it only through the field getter.
     */
    private var _field: FieldEditText? = null
    val field: FieldEditText
        get() = _field
            ?: throw ValidateException(message = Globals.getString(R.string.validator_throw_not_initialized))

    fun initialize(editText: EditText, label: TextView) {
        _field = FieldEditText(editText = editText, labelName = label.getLabelName())
        // Runs after _field is set, since the field getter would throw before that.
        length.initialize(field)
    }

    fun validate() {
        length.validate(field)
    }

    /**
     * Only ValidateException is caught here, so any other exception still propagates.
     */
    fun validate(windowHandler: WindowHandler) {
        try {
            validate()
        } catch (ex: ValidateException) {
            ex.showMessage(windowHandler)
        }
    }
}
