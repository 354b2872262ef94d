/*
 * Parses a field's text as an Int and returns defaultValue for empty text. Non-numeric or
 * out-of-range input throws a ValidateException carrying the field's view and name. validate calls
 * parse only for its exceptions.
 */
package com.garrolor.simplescana.data.input.fields.fieldbase

import com.garrolor.simplescana.R
import com.garrolor.simplescana.common.data.ValidateException
import com.garrolor.simplescana.common.extensions.Globals

class PropIntegerValue(val min:Int = Integer.MIN_VALUE,
                       val max:Int = Integer.MAX_VALUE,
                       var defaultValue:Int = 0) {

    fun validate(field : FieldEditText) {
        parse(field)
    }

    fun parse(field : FieldEditText): Int {
        if (field.editText.text.isEmpty())
            // Returned without being checked against min and max.
            return defaultValue
        val parsedValue : Int
        try {
            // toInt also throws NumberFormatException past the Int range, so "3000000000" is
            // reported as not a number rather than as exceeding max.
            parsedValue = field.value.toInt()

        } catch (e: NumberFormatException) {
            throw ValidateException(field.view,
                Globals.getString(
                    R.string.validator_throw_x_nan,
                    field.displayName))
        }

        if (parsedValue < min)
            throw ValidateException(field.view,
                Globals.getString(
                    R.string.validator_throw_x_exceeds_minValue,
                    field.displayName))

        if (parsedValue > max)
            throw ValidateException(field.view,
                Globals.getString(
                    R.string.validator_throw_x_exceeds_maxValue,
                    field.displayName))
        return parsedValue
    }
}
