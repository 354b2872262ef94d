/*
 * Declares a text field type for the JSON field model that hands its name, default, converter,
 * equalator and props to the generic Field base. It can be built from separate arguments, where
 * each default comes from the String converter and equalator singletons, or from a
 * StringFieldStruct.
 */
package com.garrolor.simplescana.data.json.fields.fields

import com.garrolor.simplescana.common.data.TypeEqualsInterface
import com.garrolor.simplescana.data.json.fields.Field
import com.garrolor.simplescana.data.json.fields.FieldInterface
import com.garrolor.simplescana.data.json.fields.FieldValueConverterInterface
import com.garrolor.simplescana.data.json.fields.converters.StringValueConverter
import com.garrolor.simplescana.data.json.fields.equalators.StringEqualator
import com.garrolor.simplescana.data.json.fields.fieldStructs.StringFieldStruct

/**
 * The default string is wrapped in a lambda, so the base constructor receives a supplier that
 * returns the captured value.
 */
class StringField(fields_: MutableList<FieldInterface>,
                       name: String,
                       defaultValue: String = "",
                       converter: FieldValueConverterInterface<String> = StringValueConverter.instance,
                       equalator: TypeEqualsInterface<String> = StringEqualator.instance,
                       props: StringFieldStruct.Props = StringFieldStruct.Props())
    : Field<String>(fields_, name,{defaultValue}, converter, equalator, props) {

        // Copies each struct property into the primary constructor, so fields built from a struct
        // and from arguments are set up the same way.
        constructor(fields_:MutableList<FieldInterface>, struct: StringFieldStruct)
        :this(fields_, struct.fieldName, struct.defaultValue, struct.converter, struct.equalator, struct.props)

    }
