/*
 * Holds one collected entry (id, entry date, two free fields, article, quantity) as typed field
 * objects created against the fields_ collection of RecordBase, with plain properties that read
 * and write each field object's value. The field objects take their names and settings from a
 * CollectionRecordStruct. copy builds the new instance through that struct's record factory.
 */
package com.garrolor.simplescana.data.collection

import com.garrolor.simplescana.data.json.fields.fields.BigDecimalField
import com.garrolor.simplescana.data.json.fields.fields.InstantField
import com.garrolor.simplescana.data.json.fields.fields.StringField
import com.garrolor.simplescana.data.json.fields.fields.UUIDField
import com.garrolor.simplescana.data.json.records.RecordBase
import org.threeten.bp.Instant
import java.math.BigDecimal
import java.util.UUID

class CollectionRecordRecord : RecordBase()
{
//      region struct
    var struct = CollectionRecordStruct.default
//      endregion

//      region fields
    val field_id: UUIDField = UUIDField(fields_, struct.id)
    /**
     * struct must stay declared above these fields, because properties initialize in declaration
     * order and every field reads struct while the object is being built. Reassigning struct later
     * does not rebind fields that already exist.
     */
    val field_entryDate: InstantField = InstantField(fields_, struct.entryDate)
    val field_field1: StringField = StringField(fields_, struct.field1)
    val field_field2: StringField = StringField(fields_, struct.field2)
    val field_article: StringField = StringField(fields_, struct.article)
    val field_quantity: BigDecimalField = BigDecimalField(fields_, struct.quantity)
//      endregion

//      region standard
    override fun copy(): CollectionRecordRecord
    {
        return struct.record.copy(this)
    }
//      endregion

//      region properties
    var id : UUID
        get() = field_id.value
        set(value) { field_id.value = value }

    var entryDate : Instant
        get() = field_entryDate.value
        set(value) { field_entryDate.value = value }

    var field1 : String
        get() = field_field1.value
        set(value) { field_field1.value = value }

    var field2 : String
        get() = field_field2.value
        set(value) { field_field2.value = value }

    var article : String
        get() = field_article.value
        set(value) { field_article.value = value }

    var quantity : BigDecimal
        get() = field_quantity.value
        set(value) { field_quantity.value = value }

//      endregion
}
