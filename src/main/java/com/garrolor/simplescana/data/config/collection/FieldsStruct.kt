/*
 * Describes the layout that FieldsRecord builds its fields from: one identity UUID field and four
 * nested record fields. Each nested field has a name, a factory for a new record, a converter and
 * an equalator. One shared default instance serves every record that does not set its own.
 */
package com.garrolor.simplescana.data.config.collection

import com.garrolor.simplescana.common.extensions.UUIDTools
import com.garrolor.simplescana.data.config.collection.fields.ArticleRecord
import com.garrolor.simplescana.data.config.collection.fields.Field1Record
import com.garrolor.simplescana.data.config.collection.fields.Field2Record
import com.garrolor.simplescana.data.config.collection.fields.QuantityRecord
import com.garrolor.simplescana.data.json.fields.converters.RecordValueConverter
import com.garrolor.simplescana.data.json.fields.equalators.RecordEqualator
import com.garrolor.simplescana.data.json.fields.fieldStructs.RecordFieldStruct
import com.garrolor.simplescana.data.json.fields.fieldStructs.UUIDFieldStruct
import com.garrolor.simplescana.data.json.records.RecordStruct

class FieldsStruct {
    companion object {
        /**
         * Shared by every FieldsRecord unless its struct is replaced.
         */
        val default = FieldsStruct()
    }

    /**
     * Its factory is used by FieldsRecord.copy.
     */
    val record = RecordStruct { FieldsRecord() }
    /**
     * UUIDTools.create() is called once, when this struct is constructed, so every record built on
     * the same struct starts from that one default value.
     */
    val id = UUIDFieldStruct(
        fieldName = "id",
        defaultValue = UUIDTools.create(),
        props = UUIDFieldStruct.Props(
            isIdentity = true
        )
    )

    /**
     * The lambda creates a fresh Field1Record each time it runs, and each nested field gets its
     * own converter and equalator instances.
     */
    val field1 = RecordFieldStruct(
        "field1",
        { Field1Record() },
        RecordValueConverter(),
        RecordEqualator()
    )
    val field2 = RecordFieldStruct(
        "field2",
        { Field2Record() },
        RecordValueConverter(),
        RecordEqualator()
    )
    val article = RecordFieldStruct(
        "article",
        { ArticleRecord() },
        RecordValueConverter(),
        RecordEqualator()
    )
    /**
     * Same pattern as the other nested fields, but for QuantityRecord under the name "quantity".
     */
    val quantity = RecordFieldStruct(
        "quantity",
        { QuantityRecord() },
        RecordValueConverter(),
        RecordEqualator()
    )
}
