package com.garrolor.simplescana.data.json.fields.fields

import com.garrolor.simplescana.common.data.TypeEqualsInterface
import com.garrolor.simplescana.data.json.fields.Field
import com.garrolor.simplescana.data.json.fields.FieldInterface
import com.garrolor.simplescana.data.json.fields.FieldValueConverterInterface
import com.garrolor.simplescana.data.json.fields.converters.BooleanValueConverter
import com.garrolor.simplescana.data.json.fields.equalators.BooleanEqualator
import com.garrolor.simplescana.data.json.fields.fieldStructs.BooleanFieldStruct

/**
 * Field whose value is a Boolean, false unless a default is given.
 */
class BooleanField(fields_: MutableList<FieldInterface>,
                   name: String,
                   defaultValue: Boolean = false,
                   converter: FieldValueConverterInterface<Boolean> = BooleanValueConverter.instance,
                   equalator: TypeEqualsInterface<Boolean> = BooleanEqualator.instance,
                   props: BooleanFieldStruct.Props = BooleanFieldStruct.Props())
    : Field<Boolean>(fields_, name,{defaultValue}, converter, equalator, props) {

    // Builds the field from a BooleanFieldStruct, taking fieldName, default, converter, equalator
    // and props from it.
    constructor(fields_:MutableList<FieldInterface>, struct: BooleanFieldStruct)
            : this(fields_, struct.fieldName, struct.defaultValue, struct.converter, struct.equalator, struct.props)
}
