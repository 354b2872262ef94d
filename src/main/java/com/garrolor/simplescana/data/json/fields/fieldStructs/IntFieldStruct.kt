/*
 * Describes one Int field of a JSON record, with 0 as the default value and a shared singleton
 * converter and equalator. Its Props adds identity and foreign-key flags and a value range to the
 * common PropsInterface settings.
 */
package com.garrolor.simplescana.data.json.fields.fieldStructs

import com.garrolor.simplescana.common.data.TypeEqualsInterface
import com.garrolor.simplescana.data.json.fields.FieldValueConverterInterface
import com.garrolor.simplescana.data.json.fields.PropsInterface
import com.garrolor.simplescana.data.json.fields.converters.IntValueConverter
import com.garrolor.simplescana.data.json.fields.equalators.IntEqualator

class IntFieldStruct(
    val fieldName: String,
    val defaultValue: Int = 0,
    val converter: FieldValueConverterInterface<Int> = IntValueConverter.instance,
    val equalator: TypeEqualsInterface<Int> = IntEqualator.instance,
    val props: Props = Props(),
) {
    /**
     * isIdentity and isForeignKey start false; minValue and maxValue default to Int.MIN_VALUE and
     * Int.MAX_VALUE, so every Int lies within the default range.
     */
    class Props(
        override var useNullValue: Boolean = false,
        override var skipOutput: Boolean = false,
        override var displayName: String = "",
        override var required: Boolean = false,
        var isIdentity: Boolean = false,
        var isForeignKey: Boolean = false,
        var minValue: Int = Int.MIN_VALUE,
        var maxValue: Int = Int.MAX_VALUE
    ) : PropsInterface
}
