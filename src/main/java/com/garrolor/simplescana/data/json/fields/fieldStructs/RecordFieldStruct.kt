/*
 * Describes one nested-record field by its name, default factory, converter, equalator and props,
 * each held in a val that cannot be reassigned.
 */
package com.garrolor.simplescana.data.json.fields.fieldStructs

import com.garrolor.simplescana.data.json.fields.PropsInterface
import com.garrolor.simplescana.data.json.fields.converters.RecordValueConverter
import com.garrolor.simplescana.data.json.fields.equalators.RecordEqualator
import com.garrolor.simplescana.data.json.records.RecordBase

/**
 * defaultValue is a function rather than a T, so a record is produced only when it is invoked.
 */
class RecordFieldStruct<T : RecordBase>(
    val fieldName: String,
    val defaultValue: () -> T,
    val converter: RecordValueConverter<T>,
    val equalator: RecordEqualator<T>,
    val props: Props = Props()
) {

    /**
     * All members are vars, so a field's props can change after its struct exists.
     */
    class Props(
        override var useNullValue: Boolean = false,
        override var skipOutput: Boolean = false,
        override var displayName: String = "",
        override var required: Boolean = false,

        var foreignKey: String = ""
    ) : PropsInterface
}
