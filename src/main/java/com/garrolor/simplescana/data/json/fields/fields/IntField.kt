package com.garrolor.simplescana.data.json.fields.fields

import com.garrolor.simplescana.common.data.TypeEqualsInterface
import com.garrolor.simplescana.data.json.fields.Field
import com.garrolor.simplescana.data.json.fields.FieldInterface
import com.garrolor.simplescana.data.json.fields.FieldValueConverterInterface
import com.garrolor.simplescana.data.json.fields.converters.IntValueConverter
import com.garrolor.simplescana.data.json.fields.equalators.IntEqualator
import com.garrolor.simplescana.data.json.fields.fieldStructs.IntFieldStruct

/**
 * Field whose value is an Int, 0 unless a default is given.
 */
class IntField(fields_: MutableList<FieldInterface>,
               name: String,
               defaultValue: Int = 0,
               converter: FieldValueConverterInterface<Int> = IntValueConverter.instance,
               equalator: TypeEqualsInterface<Int> = IntEqualator.instance,
               props: IntFieldStruct.Props = IntFieldStruct.Props())
    : Field<Int>(fields_, name,{defaultValue}, converter, equalator, props) {

    // Builds the field from an IntFieldStruct, taking fieldName, default, converter, equalator and
    // props from it.
    constructor(fields_:MutableList<FieldInterface>, struct: IntFieldStruct)
            : this(fields_, struct.fieldName, struct.defaultValue, struct.converter, struct.equalator, struct.props)
}
