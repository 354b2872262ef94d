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
        key  = "id"
        , defaultValue = UUIDTools.create()
        , props_ = UUIDFieldStruct.Props(
            readOnly = true
        )
    )

    /** Whether or not this field is enabled */
    val enabled = BooleanFieldStruct(
        key  = "enabled"
        , defaultValue = true
        , props_ = BooleanFieldStruct.Props()
    )

    /** Name */
    val name = StringFieldStruct(
        key  = "name"
        , defaultValue = ""
        , props_ = StringFieldStruct.Props()
    )

    /** Whether or not a scan button is displayed */
    val showScanButton = BooleanFieldStruct(
        key  = "showScanButton"
        , defaultValue = false
        , props_ = BooleanFieldStruct.Props()
    )

    /** Whether or not empty values are permitted */
    val allowEmpty = BooleanFieldStruct(
        key  = "allowEmpty"
        , defaultValue = false
        , props_ = BooleanFieldStruct.Props()
    )

    /** Whether or not the value is preserved after saving */
    val preserveAfterSave = BooleanFieldStruct(
        key  = "preserveAfterSave"
        , defaultValue = false
        , props_ = BooleanFieldStruct.Props()
    )

    /** Minimum length */
    val minLen = IntFieldStruct(
        key  = "minLen"
        , defaultValue = 1
        , props_ = IntFieldStruct.Props()
    )

    /** Maximum length */
    val maxLen = IntFieldStruct(
        key  = "maxLen"
        , defaultValue = 20
        , props_ = IntFieldStruct.Props()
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
