package com.garrolor.simplescana.data.json.fields.fields

import com.garrolor.simplescana.common.data.TypeEqualsInterface
import com.garrolor.simplescana.data.json.fields.Field
import com.garrolor.simplescana.data.json.fields.FieldInterface
import com.garrolor.simplescana.data.json.fields.FieldValueConverterInterface
import com.garrolor.simplescana.data.json.fields.fieldStructs.RecordCollectionFieldStruct
import com.garrolor.simplescana.data.json.fields.fieldStructs.RecordFieldStruct
import com.garrolor.simplescana.data.json.records.RecordBase

/**
 * Field whose value is a list of records. The default is a new empty list each time.
 */
class RecordCollectionField<T : RecordBase>(fields_: MutableList<FieldInterface>,
                                            name: String,
                                            converter: FieldValueConverterInterface<MutableList<T>>,
                                            equalator: TypeEqualsInterface<MutableList<T>>,
                                            props: RecordFieldStruct.Props = RecordFieldStruct.Props())
    : Field<MutableList<T>>(fields_, name, { mutableListOf() }, converter, equalator, props) {

    // Builds the field from a RecordCollectionFieldStruct, taking fieldName, converter, equalator
    // and props from it.
    constructor(fields_:MutableList<FieldInterface>, struct: RecordCollectionFieldStruct<T>)
            : this(fields_, struct.fieldName, struct.converter, struct.equalator, struct.props)
}
