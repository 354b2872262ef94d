/*
 * Describes the fields of an article record, giving each one its stored name, default value and
 * properties. It also holds the RecordStruct whose factory builds new ArticleRecord instances, and
 * records reach one shared instance through default.
 */
package com.garrolor.simplescana.data.config.collection.fields

import com.garrolor.simplescana.common.extensions.UUIDTools
import com.garrolor.simplescana.data.json.fields.fieldStructs.BooleanFieldStruct
import com.garrolor.simplescana.data.json.fields.fieldStructs.IntFieldStruct
import com.garrolor.simplescana.data.json.fields.fieldStructs.StringFieldStruct
import com.garrolor.simplescana.data.json.fields.fieldStructs.UUIDFieldStruct
import com.garrolor.simplescana.data.json.records.RecordStruct

class ArticleStruct {
    val record : RecordStruct<ArticleRecord> = RecordStruct { ArticleRecord() }
    /**
     * UUIDTools.create() runs once, when this struct is constructed, so this default id is one
     * fixed value for the lifetime of the instance and not a fresh value per read.
     */
    val id = UUIDFieldStruct(
        fieldName  = "id"
        , defaultValue = UUIDTools.create()
        , props = UUIDFieldStruct.Props(
            isIdentity = true
        )
    )

    val name = StringFieldStruct(
        fieldName  = "name"
        , defaultValue = ""
        , props = StringFieldStruct.Props()
    )

    /**
     * Together with maxLen, the defaults give a length range of 1 to 20.
     */
    val minLen = IntFieldStruct(
        fieldName  = "minLen"
        , defaultValue = 1
        , props = IntFieldStruct.Props()
    )

    val maxLen = IntFieldStruct(
        fieldName  = "maxLen"
        , defaultValue = 20
        , props = IntFieldStruct.Props()
    )

    val denyDuplicates = BooleanFieldStruct(
        fieldName  = "denyDuplicates"
        , defaultValue = false
        , props = BooleanFieldStruct.Props()
    )

    val mergeDuplicates = BooleanFieldStruct(
        fieldName  = "mergeDuplicates"
        , defaultValue = false
        , props = BooleanFieldStruct.Props()
    )

    val showScanButton = BooleanFieldStruct(
        fieldName  = "showScanButton"
        , defaultValue = false
        , props = BooleanFieldStruct.Props()
    )

    /**
     * The instance is created once with the companion, so every read of default returns the same
     * object, and every record that takes its descriptors from default shares them.
     */
    companion object {
        /** Define singleton instance */
        private val instance = ArticleStruct()
        /** Access singleton instance */
        val default :ArticleStruct get() = instance
    }
}
