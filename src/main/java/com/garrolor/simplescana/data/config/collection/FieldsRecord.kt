/*
 * Holds one record of field settings: an identity UUID plus four nested records. Each value lives
 * in a field object registered in fields_ and built from the matching descriptor in struct. The
 * typed properties only read and write through those field objects.
 */
package com.garrolor.simplescana.data.config.collection

import com.garrolor.simplescana.data.config.collection.fields.ArticleRecord
import com.garrolor.simplescana.data.config.collection.fields.Field1Record
import com.garrolor.simplescana.data.config.collection.fields.Field2Record
import com.garrolor.simplescana.data.config.collection.fields.QuantityRecord
import com.garrolor.simplescana.data.json.fields.fields.RecordField
import com.garrolor.simplescana.data.json.fields.fields.UUIDField
import com.garrolor.simplescana.data.json.records.RecordBase

import java.util.UUID

class FieldsRecord() : RecordBase() {
    /**
     * Initialized before the field objects below, because they read their descriptors from it
     * during construction. Reassigning struct later changes only which factory copy() uses.
     */
    var struct = FieldsStruct.default

    /**
     * Delegates to the RecordStruct, whose factory builds a new FieldsRecord from this one.
     */
    override fun copy() = struct.record.copy(this)

    /**
     * Marked as the identity field by struct.id.
     */
    val field_id = UUIDField(fields_, struct.id)
    var id: UUID
        get() = field_id.value
        set(value) {
            field_id.value = value
        }

    /**
     * Each nested-record property gets and sets the value stored in its field object, not a
     * separate backing field.
     */
    val field_field1 = RecordField(fields_, struct.field1)
    var field1: Field1Record
        get() = field_field1.value
        set(value) {
            field_field1.value = value
        }

    val field_field2 = RecordField(fields_, struct.field2)
    var field2: Field2Record
        get() = field_field2.value
        set(value) {
            field_field2.value = value
        }

    val field_article = RecordField(fields_, struct.article)
    var article: ArticleRecord
        get() = field_article.value
        set(value) {
            field_article.value = value
        }

    val field_quantity = RecordField(fields_, struct.quantity)
    var quantity: QuantityRecord
        get() = field_quantity.value
        set(value) {
            field_quantity.value = value
        }

}
