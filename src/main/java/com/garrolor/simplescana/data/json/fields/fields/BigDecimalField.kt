package com.garrolor.simplescana.data.json.fields.fields

import com.garrolor.simplescana.common.data.TypeEqualsInterface
import com.garrolor.simplescana.data.json.fields.Field
import com.garrolor.simplescana.data.json.fields.FieldInterface
import com.garrolor.simplescana.data.json.fields.FieldValueConverterInterface
import com.garrolor.simplescana.data.json.fields.converters.BigDecimalValueConverter
import com.garrolor.simplescana.data.json.fields.equalators.BigDecimalEqualator
import com.garrolor.simplescana.data.json.fields.fieldStructs.BigDecimalFieldStruct
import java.math.BigDecimal

/**
 * Field whose value is a BigDecimal, zero unless a default is given.
 */
class BigDecimalField(fields_: MutableList<FieldInterface>,
                      name: String,
                      defaultValue: BigDecimal = BigDecimal.ZERO,
                      converter: FieldValueConverterInterface<BigDecimal> = BigDecimalValueConverter.instance,
                      equalator: TypeEqualsInterface<BigDecimal> = BigDecimalEqualator.instance,
                      props: BigDecimalFieldStruct.Props = BigDecimalFieldStruct.Props())
    : Field<BigDecimal>(fields_, name,{defaultValue}, converter, equalator, props) {

    // Builds the field from a BigDecimalFieldStruct, taking fieldName, default, converter,
    // equalator and props from it.
    constructor(fields_:MutableList<FieldInterface>, struct: BigDecimalFieldStruct)
            : this(fields_, struct.fieldName, struct.defaultValue, struct.converter, struct.equalator, struct.props)
}
