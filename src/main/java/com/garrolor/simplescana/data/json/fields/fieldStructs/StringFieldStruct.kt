/*
 * Describes a string field by its name, default, converter, equalator and props; defaults are
 * given, so most callers pass only the field name.
 */
package com.garrolor.simplescana.data.json.fields.fieldStructs

import com.garrolor.simplescana.common.data.TypeEqualsInterface
import com.garrolor.simplescana.data.json.fields.FieldValueConverterInterface
import com.garrolor.simplescana.data.json.fields.PropsInterface
import com.garrolor.simplescana.data.json.fields.converters.StringValueConverter
import com.garrolor.simplescana.data.json.fields.equalators.StringEqualator

/**
 * Converter and equalator default to the shared StringValueConverter.instance and
 * StringEqualator.instance; pass others only to change conversion or comparison for this one field.
 */
class StringFieldStruct(
    val fieldName: String,
    val defaultValue: String = "",
    val converter: FieldValueConverterInterface<String> = StringValueConverter.instance,
    val equalator: TypeEqualsInterface<String> = StringEqualator.instance,
    val props: Props = Props()
) {
    /**
     * Kotlin evaluates default arguments on each call, so a struct built without props gets its
     * own Props. minLength 0 and maxLength Int.MAX_VALUE together admit every string length, and
     * nothing here checks that minLength stays below maxLength.
     */
    class Props(
        override var useNullValue: Boolean = false,
        override var skipOutput: Boolean = false,
        override var displayName: String = "",
        override var required: Boolean = false,

        var minLength: Int = 0,
        var maxLength: Int = Int.MAX_VALUE,
    ) : PropsInterface

}
