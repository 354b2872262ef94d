/*
 * Describes the fields of a Field2Record, pairing each name string with a starting value and
 * props, and supplies a factory for new records. The starting values set enabled on, an empty
 * name, the other flags off and a length range of 1 to 20.
 */
package com.garrolor.simplescana.data.config.collection.fields

import com.garrolor.simplescana.common.extensions.UUIDTools
import com.garrolor.simplescana.data.json.fields.fieldStructs.BooleanFieldStruct
import com.garrolor.simplescana.data.json.fields.fieldStructs.IntFieldStruct
import com.garrolor.simplescana.data.json.fields.fieldStructs.StringFieldStruct
import com.garrolor.simplescana.data.json.fields.fieldStructs.UUIDFieldStruct
import com.garrolor.simplescana.data.json.records.RecordStruct

class Field2Struct {
    /**
     * The factory is a lambda, so no Field2Record is created while this struct is being built.
     */
    val record = RecordStruct { Field2Record() }

    /**
     * UUIDTools.create() runs once per struct instance, so the shared default struct keeps a
     * single starting id rather than one per record.
     */
    val id = UUIDFieldStruct(
        "id",
        UUIDTools.create(),
        props = UUIDFieldStruct.Props(
            false,
            false,
            "",
            true
        )
    )
    val enabled = BooleanFieldStruct(
        "enabled",
        true,
        props = BooleanFieldStruct.Props()
    )
    val name = StringFieldStruct(
        "name",
        "",
        props = StringFieldStruct.Props()
    )
    val showScanButton = BooleanFieldStruct(
        "showScanButton",
        false,
        props = BooleanFieldStruct.Props()
    )
    val allowEmpty = BooleanFieldStruct(
        "allowEmpty",
        false,
        props = BooleanFieldStruct.Props()
    )
    val preserveAfterSave = BooleanFieldStruct(
        "preserveAfterSave",
        false,
        props = BooleanFieldStruct.Props()
    )
    val minLen = IntFieldStruct(
        "minLen",
        1,
        props = IntFieldStruct.Props()
    )
    val maxLen = IntFieldStruct(
        "maxLen",
        20,
        props = IntFieldStruct.Props()
    )

    companion object {
        val default = Field2Struct()
    }
}
