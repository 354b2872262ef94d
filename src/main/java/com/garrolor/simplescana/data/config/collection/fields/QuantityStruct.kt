/*
 * Describes the fields of a QuantityRecord with their names, starting values and props, and
 * supplies a factory that builds new records. The starting values set collect on, lengths 1 to 20,
 * a value range of 0 to 9999999999, zero decimal places and allowEmpty off.
 */
package com.garrolor.simplescana.data.config.collection.fields

import com.garrolor.simplescana.common.extensions.UUIDTools
import com.garrolor.simplescana.data.json.fields.fieldStructs.BigDecimalFieldStruct
import com.garrolor.simplescana.data.json.fields.fieldStructs.BooleanFieldStruct
import com.garrolor.simplescana.data.json.fields.fieldStructs.IntFieldStruct
import com.garrolor.simplescana.data.json.fields.fieldStructs.StringFieldStruct
import com.garrolor.simplescana.data.json.fields.fieldStructs.UUIDFieldStruct
import com.garrolor.simplescana.data.json.records.RecordStruct

import java.math.BigDecimal

class QuantityStruct {
    /**
     * A record built by this factory takes QuantityStruct.default as its struct, not the instance
     * holding this factory.
     */
    val record = RecordStruct { QuantityRecord() }

    /**
     * UUIDTools.create() runs once when the struct is constructed, so the shared default struct
     * keeps a single starting id.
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
    val collect = BooleanFieldStruct(
        "collect",
        true,
        props = BooleanFieldStruct.Props()
    )
    val name = StringFieldStruct(
        "name",
        "",
        props = StringFieldStruct.Props()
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
    val minVal = BigDecimalFieldStruct(
        "minVal", BigDecimal.ZERO,
        props = BigDecimalFieldStruct.Props()
    )
    val maxVal = BigDecimalFieldStruct(
        "maxVal",
        BigDecimal("9999999999"),
        props = BigDecimalFieldStruct.Props()
    )
    val decimalPlaces = IntFieldStruct(
        "decimalPlaces",
        0,
        props = IntFieldStruct.Props()
    )
    val allowEmpty = BooleanFieldStruct(
        "allowEmpty",
        false,
        props = BooleanFieldStruct.Props()
    )

    companion object {
        val default = QuantityStruct()
    }
}
