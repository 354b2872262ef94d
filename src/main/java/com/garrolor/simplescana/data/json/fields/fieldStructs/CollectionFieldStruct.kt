/*
 * Describes a field whose value is a RecordBase subtype T. The default value, converter and
 * equalator have no defaults and must all be passed, because each is tied to the concrete record
 * type; only Props is optional.
 */
package com.garrolor.simplescana.data.json.fields.fieldStructs

import com.garrolor.simplescana.data.json.fields.PropsInterface
import com.garrolor.simplescana.data.json.fields.converters.RecordValueConverter
import com.garrolor.simplescana.data.json.fields.equalators.RecordEqualator
import com.garrolor.simplescana.data.json.records.RecordBase

class CollectionFieldStruct<T: RecordBase>(
    val fieldName: String,
    val defaultValue: T,
    val converter: RecordValueConverter<T>,
    val equalator: RecordEqualator<T>,
    val props: Props = Props(),
) {
    /**
     * foreignKey is the one setting this Props adds beyond PropsInterface.
     */
    class Props(
        override var useNullValue: Boolean = false,
        override var skipOutput: Boolean = false,
        override var displayName: String = "",
        override var required: Boolean = false,
        var foreignKey: String = "",
    ): PropsInterface
}
