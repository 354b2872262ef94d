/*
 * Enforces length limits on a field: initialize caps typing at max with a LengthFilter. validate
 * rejects empty text unless it is allowed, then rejects text shorter than min or longer than max.
 * Allowed empty text skips the length checks, even when min is positive.
 */
package com.garrolor.simplescana.data.input.fields.fieldbase

import android.text.InputFilter
import com.garrolor.simplescana.R
import com.garrolor.simplescana.common.data.ValidateException
import com.garrolor.simplescana.common.extensions.Globals

class PropLength(val min: Int = 1, val max : Int  = 50, val allowEmpty: Boolean = false) {

    fun initialize(field: FieldEditText) {
        // Appends to the existing filters instead of replacing them, so calling initialize twice
        // adds a second filter.
        field.editText.filters += InputFilter.LengthFilter(max)
    }

    fun validate(input: FieldEditText) {

        if (input.editText.text.isEmpty()) {
            if (!allowEmpty) {
                throw ValidateException(
                    input.view,
                    Globals.getString(
                        R.string.validator_throw_x_isEmpty,
                        input.displayName
                    )
                )
            }
            return
        }

        // A min of zero or less turns off the minimum check.
        if (min > 0){
            if (input.editText.text.length < min)
                throw ValidateException(
                    input.view,
                    Globals.getString(
                        R.string.validator_throw_x_exceeds_minLength,
                        input.displayName
                    )
                )
        }

        // A max of Int.MAX_VALUE turns off the maximum check.
        if (max < Int.MAX_VALUE){
            if (input.editText.text.length > max)
                throw ValidateException(
                    input.view,
                    Globals.getString(
                        R.string.validator_throw_x_exceeds_maxLength,
                        input.displayName
                    )
                )
        }

    }

}
