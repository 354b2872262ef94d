package com.garrolor.simplescana.data.config.collection.fields

import com.garrolor.simplescana.common.extensions.UUIDTools
import com.garrolor.simplescana.data.json.fields.fieldStructs.BooleanFieldStruct
import com.garrolor.simplescana.data.json.fields.fieldStructs.IntFieldStruct
import com.garrolor.simplescana.data.json.fields.fieldStructs.StringFieldStruct
import com.garrolor.simplescana.data.json.fields.fieldStructs.UUIDFieldStruct
import com.garrolor.simplescana.data.json.records.RecordStruct

class ArticleStruct {
    /**
     * Kept as a lambda because building an ArticleRecord reads ArticleStruct.default, so it must
     * not run while the singleton is still being constructed.
     */
    val record : RecordStruct<ArticleRecord> = RecordStruct { ArticleRecord() }
    /**
     * The default UUID is generated once, when the singleton is built, so every use of this
     * default sees the same value.
     */
    val id = UUIDFieldStruct(
        key  = "id"
        , defaultValue = UUIDTools.create()
        , props_ = UUIDFieldStruct.Props(
            readOnly = true
        )
    )

    val name = StringFieldStruct(
        key  = "name"
        , defaultValue = ""
        , props_ = StringFieldStruct.Props()
    )

    val minLen = IntFieldStruct(
        key  = "minLen"
        , defaultValue = 1
        , props_ = IntFieldStruct.Props()
    )

    /**
     * Together with minLen these defaults give a length range of 1 to 20.
     */
    val maxLen = IntFieldStruct(
        key  = "maxLen"
        , defaultValue = 20
        , props_ = IntFieldStruct.Props()
    )

    val denyDuplicates = BooleanFieldStruct(
        key  = "denyDuplicates"
        , defaultValue = false
        , props_ = BooleanFieldStruct.Props()
    )

    val mergeDuplicates = BooleanFieldStruct(
        key  = "mergeDuplicates"
        , defaultValue = false
        , props_ = BooleanFieldStruct.Props()
    )

    val showScanButton = BooleanFieldStruct(
        key  = "showScanButton"
        , defaultValue = false
        , props_ = BooleanFieldStruct.Props()
    )

    companion object {
        /** Define singleton instance */
        private val instance = ArticleStruct()
        /** Access singleton instance */
        val default :ArticleStruct get() = instance
    }
}
