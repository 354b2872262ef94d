/*
 * Wraps an EditText as a labelled field; value reads and writes its text as a String.
 */
package com.garrolor.simplescana.data.input.fields.fieldbase

import android.widget.EditText

class FieldEditText (val editText: EditText, labelName: String) : FieldView(editText, labelName) {
    var value: String
        get() = editText.text.toString()
        set(value) = editText.setText(value)
}
