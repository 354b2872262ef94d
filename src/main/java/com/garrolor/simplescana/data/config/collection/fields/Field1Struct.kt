package com.garrolor.simplescana.data.config.collection.fields

import com.garrolor.simplescana.common.extensions.UUIDTools
import com.garrolor.simplescana.data.json.fields.fieldStructs.BooleanFieldStruct
import com.garrolor.simplescana.data.json.fields.fieldStructs.IntFieldStruct
import com.garrolor.simplescana.data.json.fields.fieldStructs.StringFieldStruct
import com.garrolor.simplescana.data.json.fields.fieldStructs.UUIDFieldStruct
import com.garrolor.simplescana.data.json.records.RecordStruct

/**
 * Holds the key, default and props of each Field1Record value. Every Field1Record shares it
 * through default.
 */
class Field1Struct {
    /**
     * Kept as a lambda because building a Field1Record reads Field1Struct.default, so it must not
     * run while the singleton is still being constructed.
     */
    val record: RecordStruct<Field1Record> = RecordStruct { Field1Record() }

    /** Unique id */
    val id = UUIDFieldStruct(
        fieldName  = "id"
        , defaultValue = UUIDTools.create()
        , props = UUIDFieldStruct.Props(
            isIdentity = true
        )
    )

    /** Whether or not this field is enabled */
    val enabled = BooleanFieldStruct(
        fieldName  = "enabled"
        , defaultValue = true
        , props = BooleanFieldStruct.Props()
    )

    /** Name */
    val name = StringFieldStruct(
        fieldName  = "name"
        , defaultValue = ""
        , props = StringFieldStruct.Props()
    )

    /** Whether or not a scan button is displayed */
    val showScanButton = BooleanFieldStruct(
        fieldName  = "showScanButton"
        , defaultValue = false
        , props = BooleanFieldStruct.Props()
    )

    /** Whether or not empty values are permitted */
    val allowEmpty = BooleanFieldStruct(
        fieldName  = "allowEmpty"
        , defaultValue = false
        , props = BooleanFieldStruct.Props()
    )

    /** Whether or not the value is preserved after saving */
    val preserveAfterSave = BooleanFieldStruct(
        fieldName  = "preserveAfterSave"
        , defaultValue = false
        , props = BooleanFieldStruct.Props()
    )

    /** Minimum length */
    val minLen = IntFieldStruct(
        fieldName  = "minLen"
        , defaultValue = 1
        , props = IntFieldStruct.Props()
    )

    /** Maximum length */
    val maxLen = IntFieldStruct(
        fieldName  = "maxLen"
        , defaultValue = 20
        , props = IntFieldStruct.Props()
    )

    /**
     * The id default is generated once, when this singleton is built, so every use of that default
     * sees the same UUID.
     */
    companion object {
        /** Define singleton instance */
        private val instance = Field1Struct()
        /** Access singleton instance */
        val default: Field1Struct get() = instance
    }
}
