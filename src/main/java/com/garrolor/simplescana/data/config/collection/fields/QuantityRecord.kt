/*
 * Holds one quantity setting as a record whose typed properties read and write field objects built
 * from a QuantityStruct. Each getter and setter goes straight to its field's value. copy() hands
 * the work to the struct's record factory. createDecimalConverter() turns decimalPlaces into a
 * number format for input.
 */
package com.garrolor.simplescana.data.config.collection.fields

import com.garrolor.simplescana.R
import com.garrolor.simplescana.common.data.csv.typeConverters.BigDecimalConverter
import com.garrolor.simplescana.common.extensions.Globals
import com.garrolor.simplescana.data.json.fields.fields.BigDecimalField
import com.garrolor.simplescana.data.json.fields.fields.BooleanField
import com.garrolor.simplescana.data.json.fields.fields.IntField
import com.garrolor.simplescana.data.json.fields.fields.StringField
import com.garrolor.simplescana.data.json.fields.fields.UUIDField
import com.garrolor.simplescana.data.json.records.RecordBase

import java.math.BigDecimal
import java.text.DecimalFormat
import java.util.UUID

class QuantityRecord : RecordBase() {
    /**
     * The field initializers below read this property during construction, so it must stay
     * declared first. Assigning another struct afterwards does not rebuild fields already made
     * from QuantityStruct.default.
     */
    var struct: QuantityStruct = QuantityStruct.default

    /**
     * Each field gets the fields_ holder from RecordBase and the matching descriptor from struct.
     */
    val field_id: UUIDField = UUIDField(fields_, struct.id)

    val field_collect: BooleanField = BooleanField(fields_, struct.collect)

    val field_name: StringField = StringField(fields_, struct.name)

    val field_minLen: IntField = IntField(fields_, struct.minLen)

    val field_maxLen: IntField = IntField(fields_, struct.maxLen)

    val field_minVal: BigDecimalField = BigDecimalField(fields_, struct.minVal)

    val field_maxVal: BigDecimalField = BigDecimalField(fields_, struct.maxVal)

    val field_decimalPlaces: IntField = IntField(fields_, struct.decimalPlaces)

    val field_allowEmpty: BooleanField = BooleanField(fields_, struct.allowEmpty)

    override fun copy(): QuantityRecord {
        return struct.record.copy(this)
    }

    var id: UUID
        get() = field_id.value
        set(value) { field_id.value = value }

    var collect: Boolean
        get() = field_collect.value
        set(value) { field_collect.value = value }

    var name: String
        get() = field_name.value
        set(value) { field_name.value = value }

    var minLen: Int
        get() = field_minLen.value
        set(value) { field_minLen.value = value }

    var maxLen: Int
        get() = field_maxLen.value
        set(value) { field_maxLen.value = value }

    var minVal: BigDecimal
        get() = field_minVal.value
        set(value) { field_minVal.value = value }

    var maxVal: BigDecimal
        get() = field_maxVal.value
        set(value) { field_maxVal.value = value }

    var decimalPlaces: Int
        get() = field_decimalPlaces.value
        set(value) { field_decimalPlaces.value = value }

    var allowEmpty: Boolean
        get() = field_allowEmpty.value
        set(value) { field_allowEmpty.value = value }

    fun createDecimalConverter(): BigDecimalConverter {
        // The shared userinput format is cloned before its fraction digits change, so other users
        // of it keep their setting. The !! throws if that format is null.
        val format = BigDecimalConverter.userinput.format!!.clone() as DecimalFormat
        // With decimalPlaces 2 the format shows at most two fraction digits, and with the default
        // 0 it shows whole numbers only.
        format.maximumFractionDigits = this.decimalPlaces
        return BigDecimalConverter(format.clone() as DecimalFormat)
    }

    val nameDefault: String get() {
        return Globals.getString(R.string.config_defaultnames_quantitiy)
    }

    val nameDisplay: String get() {
        // isNotEmpty does not trim, so a name of one space is shown as is, while an empty name
        // falls back to the string resource.
        return if (name.isNotEmpty()) {
            name
        } else {
            nameDefault
        }
    }
}
