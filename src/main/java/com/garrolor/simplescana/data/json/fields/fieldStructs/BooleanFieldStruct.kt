/*
 * Describes one Boolean field of a JSON record, with false as the default value and a shared
 * singleton converter and equalator. Its Props carries only the four PropsInterface settings and
 * adds no range or key options, unlike the BigDecimal, Instant and Int structs.
 */
package com.garrolor.simplescana.data.json.fields.fieldStructs

import com.garrolor.simplescana.common.data.TypeEqualsInterface
import com.garrolor.simplescana.data.json.fields.FieldValueConverterInterface
import com.garrolor.simplescana.data.json.fields.PropsInterface
import com.garrolor.simplescana.data.json.fields.converters.BooleanValueConverter
import com.garrolor.simplescana.data.json.fields.equalators.BooleanEqualator

class BooleanFieldStruct(
    val fieldName: String,
    val defaultValue: Boolean = false,
    val converter: FieldValueConverterInterface<Boolean> = BooleanValueConverter.instance,
    val equalator: TypeEqualsInterface<Boolean> = BooleanEqualator.instance,
    val props: Props = Props(),
) {
    class Props(
        override var useNullValue: Boolean = false,
        override var skipOutput: Boolean = false,
        override var displayName: String = "",
        override var required: Boolean = false,
    ) : PropsInterface
}
