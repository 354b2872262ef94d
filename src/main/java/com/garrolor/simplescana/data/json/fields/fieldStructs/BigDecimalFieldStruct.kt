/*
 * Describes one BigDecimal field of a JSON record: its name, fallback value (zero by default),
 * converter, equality check and settings. Kotlin builds a new Props for each struct unless one is
 * passed in, so passing one Props object to two structs makes them share its mutable settings.
 */
package com.garrolor.simplescana.data.json.fields.fieldStructs

import com.garrolor.simplescana.common.data.TypeEqualsInterface
import com.garrolor.simplescana.data.json.fields.FieldValueConverterInterface
import com.garrolor.simplescana.data.json.fields.PropsInterface
import com.garrolor.simplescana.data.json.fields.converters.BigDecimalValueConverter
import com.garrolor.simplescana.data.json.fields.equalators.BigDecimalEqualator

import java.math.BigDecimal

class BigDecimalFieldStruct(
    val fieldName: String,
    val defaultValue: BigDecimal = BigDecimal.ZERO,
    val converter: FieldValueConverterInterface<BigDecimal> = BigDecimalValueConverter.instance,
    val equalator: TypeEqualsInterface<BigDecimal> = BigDecimalEqualator.instance,
    val props: Props = Props(),
) {
    /**
     * minValue and maxValue start as null, and every setting is a var, so code holding the struct
     * can change any of them after construction.
     */
    class Props(
        override var useNullValue: Boolean = false,
        override var skipOutput: Boolean = false,
        override var displayName: String = "",
        override var required: Boolean = false,
        var minValue: BigDecimal? = null,
        var maxValue: BigDecimal? = null,
    ) : PropsInterface
}
