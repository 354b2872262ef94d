/*
 * Describes the layout of a collection record: the field name and converter or options for each
 * field, plus a RecordStruct whose factory creates CollectionRecordRecord instances. New records
 * start with the shared default instance as their struct.
 */
package com.garrolor.simplescana.data.collection

import com.garrolor.simplescana.common.extensions.UUIDTools
import com.garrolor.simplescana.data.json.fields.converters.InstantValueConverter
import com.garrolor.simplescana.data.json.fields.fieldStructs.BigDecimalFieldStruct
import com.garrolor.simplescana.data.json.fields.fieldStructs.InstantFieldStruct
import com.garrolor.simplescana.data.json.fields.fieldStructs.StringFieldStruct
import com.garrolor.simplescana.data.json.fields.fieldStructs.UUIDFieldStruct
import com.garrolor.simplescana.data.json.records.RecordStruct

class CollectionRecordStruct
{
//      region Companion
    companion object
    {
        // Built once per process, so the UUIDTools.create() argument for the id field struct is
        // evaluated once here, not once per record.
        val default : CollectionRecordStruct = CollectionRecordStruct()
    }
//      endregion

//      region struct
    val record: RecordStruct<CollectionRecordRecord> = RecordStruct(
        { CollectionRecordRecord() }
    )
//      endregion

//      region fields
    val id: UUIDFieldStruct = UUIDFieldStruct(
        fieldName = "id",
        UUIDTools.create(),
        props = UUIDFieldStruct.Props(
            lowerCase = true
        )
    )

    // Entry dates go through the iso8601_GlobalZ converter here, while the CSV export formats them
    // separately with the german converter.
    val entryDate: InstantFieldStruct = InstantFieldStruct(
        fieldName = "entryDate",
        converter = InstantValueConverter.iso8601_GlobalZ
    )

    val field1: StringFieldStruct = StringFieldStruct(
        fieldName = "field1"
    )

    val field2: StringFieldStruct = StringFieldStruct(
        fieldName = "field2"
    )

    val article: StringFieldStruct = StringFieldStruct(
        fieldName = "article"
    )

    val quantity: BigDecimalFieldStruct = BigDecimalFieldStruct(
        "quantity"
    )
//      endregion
}
