/*
 * When allowEmpty is false, validate throws a ValidateException on the field's view, with a
 * message naming the field, if its text is empty.
 */
package com.garrolor.simplescana.data.input.fields.fieldbase

import com.garrolor.simplescana.R
import com.garrolor.simplescana.common.data.ValidateException
import com.garrolor.simplescana.common.extensions.Globals

class PropAllowEmpty(val allowEmpty: Boolean = true) {

    fun validate(input: FieldEditText) {

        if (!allowEmpty) {
            // Whitespace-only text counts as non-empty, since isEmpty checks only the length.
            if (input.editText.text.isEmpty()){
                throw ValidateException(
                    input.view,
                    Globals.getString(
                        R.string.validator_throw_x_isEmpty,
                        input.displayName))
            }
        }

    }
}
