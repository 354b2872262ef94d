package com.garrolor.simplescana.data.json.fields.fields

import com.garrolor.simplescana.common.data.TypeEqualsInterface
import com.garrolor.simplescana.data.json.fields.Field
import com.garrolor.simplescana.data.json.fields.FieldInterface
import com.garrolor.simplescana.data.json.fields.FieldValueConverterInterface
import com.garrolor.simplescana.data.json.fields.converters.InstantValueConverter
import com.garrolor.simplescana.data.json.fields.equalators.InstantEqualator
import com.garrolor.simplescana.data.json.fields.fieldStructs.InstantFieldStruct
import org.threeten.bp.Instant

/**
 * Field whose value is an Instant. There is no default converter, because the text format differs
 * from field to field.
 */
class InstantField(fields_: MutableList<FieldInterface>,
                   name: String,
                   defaultValue: Instant = InstantValueConverter.NULLVALUE,
                   converter: FieldValueConverterInterface<Instant>,
                   equalator: TypeEqualsInterface<Instant> = InstantEqualator.instance,
                   props: InstantFieldStruct.Props = InstantFieldStruct.Props())
    : Field<Instant>(fields_, name,{defaultValue}, converter, equalator, props) {

    // Builds the field from an InstantFieldStruct, taking fieldName, default, converter, equalator
    // and props from it.
    constructor(fields_:MutableList<FieldInterface>, struct: InstantFieldStruct)
            : this(fields_, struct.fieldName, struct.defaultValue, struct.converter, struct.equalator, struct.props)
}
