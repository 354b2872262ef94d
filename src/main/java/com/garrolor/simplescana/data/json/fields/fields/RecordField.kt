package com.garrolor.simplescana.data.json.fields.fields

import com.garrolor.simplescana.common.data.TypeEqualsInterface
import com.garrolor.simplescana.data.json.fields.Field
import com.garrolor.simplescana.data.json.fields.FieldInterface
import com.garrolor.simplescana.data.json.fields.FieldValueConverterInterface
import com.garrolor.simplescana.data.json.fields.fieldStructs.RecordFieldStruct
import com.garrolor.simplescana.data.json.records.RecordBase

/**
 * Field whose value is a nested record. defaultValue is passed on as a function, so every default
 * is a new record.
 */
class RecordField<T : RecordBase>(fields_: MutableList<FieldInterface>,
                                  name: String,
                                  defaultValue: () -> T,
                                  converter: FieldValueConverterInterface<T>,
                                  equalator: TypeEqualsInterface<T>,
                                  props: RecordFieldStruct.Props = RecordFieldStruct.Props())
    : Field<T>(fields_, name, defaultValue, converter, equalator, props) {

    // Builds the field from a RecordFieldStruct, taking fieldName, default, converter, equalator
    // and props from it.
    constructor(fields_:MutableList<FieldInterface>, struct: RecordFieldStruct<T>)
            : this(fields_, struct.fieldName, struct.defaultValue, struct.converter, struct.equalator, struct.props)
}
