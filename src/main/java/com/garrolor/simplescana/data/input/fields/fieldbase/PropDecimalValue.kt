/*
 * Turns a field's text into a BigDecimal through a replaceable converter. Empty text gives the
 * default, and unparsable or out-of-range text throws a ValidateException. validate just runs
 * parse and discards the result. toString and defaultValueToString format values through the same
 * converter.
 */
package com.garrolor.simplescana.data.input.fields.fieldbase

import com.garrolor.simplescana.R
import com.garrolor.simplescana.common.data.ValidateException
import com.garrolor.simplescana.common.data.csv.typeConverters.BigDecimalConverter
import com.garrolor.simplescana.common.extensions.Globals
import java.math.BigDecimal
import java.text.ParseException

class PropDecimalValue(val min: BigDecimal? = null, val max: BigDecimal? = null, var defaultValue: BigDecimal = BigDecimal.ZERO) {

    /**
     * Defaults to BigDecimalConverter.userinput; assign another converter to change how text is
     * parsed and formatted.
     */
    var converter: BigDecimalConverter = BigDecimalConverter.userinput

    fun validate(field: FieldEditText){
        parse(field)
    }

    fun parse(field: FieldEditText): BigDecimal {

        //check for empty input
        if (field.editText.text.isEmpty())
            // The default is returned without the min/max checks, so a default outside the range
            // still passes.
            return this.defaultValue

        val parsedValue: BigDecimal = try {
            converter.toSelf(field.value)

        } catch (e: NumberFormatException) {
            throw ValidateException(field.view,
                Globals.getString(R.string.validator_throw_x_nan,
                    field.displayName))

        } catch (e: ParseException) {
            throw ValidateException(field.view,
                Globals.getString(R.string.validator_throw_x_nan,
                    field.displayName))
        }

        //test validity of numeric value
        if (this.min != null && parsedValue < this.min)
            // Both bounds are inclusive and a null bound skips its check: with min = 0, "0" passes
            // and "-0.01" fails.
            throw ValidateException(field.view,
                Globals.getString(R.string.validator_throw_x_exceeds_minValue,
                    field.displayName))

        if (this.max != null && parsedValue > this.max)
            throw ValidateException(field.view,
                Globals.getString(R.string.validator_throw_x_exceeds_maxValue,
                    field.displayName))
        return parsedValue
    }

    fun toString(value: BigDecimal): String {
        return this.converter.toForeign(value)
    }

    fun defaultValueToString(): String{
        return this.toString(defaultValue)
    }

}
