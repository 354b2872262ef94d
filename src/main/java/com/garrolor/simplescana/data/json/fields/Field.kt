/*
 * A typed JSON value that adds itself to a record's field list when constructed, so the record can
 * load, save, compare and copy all its fields in that order. The converter handles JSON
 * conversion, the equalator handles equality, and props control output.
 */
package com.garrolor.simplescana.data.json.fields

import com.garrolor.simplescana.common.data.TypeEqualsInterface
import com.garrolor.simplescana.common.extensions.castToAnything
import com.garrolor.simplescana.common.extensions.isNullValue
import org.json.JSONException
import org.json.JSONObject

open class Field<Self : Any>(
    fields_: MutableList<FieldInterface>,
    override val fieldName: String,
    val defaultValue: () -> Self,
    val converter: FieldValueConverterInterface<Self>,
    val equalator: TypeEqualsInterface<Self>,
    val props: PropsInterface = Props(),
) : FieldInterface {
    var value: Self = defaultValue()

    init {
        fields_.add(this)
    }

    @Throws(JSONException::class)
    override fun fromJson(json: JSONObject) {
        // A null stored under the key restores the default instead of reaching the converter.
        if (json.isNullValue(json, fieldName)) {
            this.value = defaultValue()
            return
        }
        this.value = converter.valueFromJsonValue(json, fieldName, this.defaultValue())
    }

    @Throws(JSONException::class)
    override fun addToJson(json: JSONObject) {
        if (props.skipOutput) return
        // With useNullValue, a value equal to the default is written as JSON null, which fromJson
        // reads back as the default.
        if (props.useNullValue && equalator.isEqual(this.value, this.defaultValue())) {
            json.put(fieldName, JSONObject.NULL)
            return
        }
        converter.addValueToJsonValue(json, fieldName, this.value)
    }

    private fun getOtherField(otherField: FieldInterface): Field<Self> {
        return castToAnything<Field<Self>>(otherField)
    }

    override fun isEqual(otherField: FieldInterface): Boolean {
        // The other field is cast to this field's type, and values are compared only when the
        // names match.
        val otherField = getOtherField(otherField)
        if (fieldName != otherField.fieldName) return false
        return equalator.isEqual(this.value, otherField.value)
    }

    override val isEmpty: Boolean
        get() = equalator.isEqual(this.value, this.defaultValue())

    override fun copyValueTo(otherField: FieldInterface) {
        getOtherField(otherField).value = converter.copy(this.value)
    }

    class Props(
        override var useNullValue: Boolean = false,
        override var skipOutput: Boolean = false,
        override var displayName: String = "",
        override var required: Boolean = false,
    ) : PropsInterface
}
