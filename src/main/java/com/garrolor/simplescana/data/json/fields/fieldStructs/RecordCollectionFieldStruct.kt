/*
 * Holds the name, converter, equalator and props for a field of record collections; there is no
 * default value, and props reuse RecordFieldStruct.Props, foreignKey included.
 */
package com.garrolor.simplescana.data.json.fields.fieldStructs

import com.garrolor.simplescana.data.json.fields.converters.RecordCollectionValueConverter
import com.garrolor.simplescana.data.json.fields.equalators.RecordCollectionEqualator
import com.garrolor.simplescana.data.json.records.RecordBase

class RecordCollectionFieldStruct<T : RecordBase>(
    val fieldName: String,
    val converter: RecordCollectionValueConverter<T>,
    val equalator: RecordCollectionEqualator<T>,
    val props: RecordFieldStruct.Props = RecordFieldStruct.Props()
)
