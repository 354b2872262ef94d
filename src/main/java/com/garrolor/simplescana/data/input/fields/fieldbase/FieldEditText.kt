package com.garrolor.simplescana.data.input.fields.fieldbase

import android.widget.EditText

/**
 * The EditText is also the view that validation errors point at.
 */
class FieldEditText (val editText: EditText, displayName: String) : FieldView(editText, displayName) {
    fun getValue(): String = editText.text.toString()
    fun setValue(value: String) = editText.setText(value)
}
