/*
 * Describes one Instant field of a JSON record, with InstantValueConverter.NULLVALUE as the
 * default value. The converter has no default and must be passed, while the equalator defaults to
 * a shared singleton.
 */
package com.garrolor.simplescana.data.json.fields.fieldStructs

import com.garrolor.simplescana.common.data.TypeEqualsInterface
import com.garrolor.simplescana.data.json.fields.PropsInterface
import com.garrolor.simplescana.data.json.fields.converters.InstantValueConverter
import com.garrolor.simplescana.data.json.fields.equalators.InstantEqualator

import org.threeten.bp.Instant

class InstantFieldStruct(
    val fieldName: String,
    val defaultValue: Instant = InstantValueConverter.NULLVALUE,
    val converter: InstantValueConverter,
    val equalator: TypeEqualsInterface<Instant> = InstantEqualator.instance,
    val props: Props = Props(),
) {
    /**
     * minValue and maxValue default to Instant.MIN and Instant.MAX, the two ends of the whole
     * Instant range, so every Instant lies within the default bounds.
     */
    class Props(
        override var useNullValue: Boolean = false,
        override var skipOutput: Boolean = false,
        override var displayName: String = "",
        override var required: Boolean = false,
        var minValue: Instant = Instant.MIN,
        var maxValue: Instant = Instant.MAX,
    ) : PropsInterface
}
