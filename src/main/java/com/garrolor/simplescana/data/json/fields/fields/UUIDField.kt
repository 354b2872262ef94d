/*
 * Declares a UUID-typed field for the JSON field model that passes name, default, converter,
 * equalator and props to the generic Field base. It mirrors the string field: it can be built from
 * separate arguments with UUID-specific defaults or from a UUIDFieldStruct.
 */
package com.garrolor.simplescana.data.json.fields.fields

import com.garrolor.simplescana.common.data.TypeEqualsInterface
import com.garrolor.simplescana.common.extensions.UUIDTools
import com.garrolor.simplescana.data.json.fields.Field
import com.garrolor.simplescana.data.json.fields.FieldInterface
import com.garrolor.simplescana.data.json.fields.FieldValueConverterInterface
import com.garrolor.simplescana.data.json.fields.converters.UUIDValueConverter
import com.garrolor.simplescana.data.json.fields.equalators.UUIDEqualator
import com.garrolor.simplescana.data.json.fields.fieldStructs.UUIDFieldStruct
import java.util.UUID

/**
 * Without an explicit default, UUIDTools.empty is used, and it reaches the base wrapped in a
 * lambda.
 */
class UUIDField(fields_: MutableList<FieldInterface>,
                     name: String,
                     defaultValue: UUID = UUIDTools.empty,
                     converter: FieldValueConverterInterface<UUID> = UUIDValueConverter.instance,
                     equalator: TypeEqualsInterface<UUID> = UUIDEqualator.instance,
                     props: UUIDFieldStruct.Props = UUIDFieldStruct.Props())
    : Field<UUID>(fields_, name,{defaultValue}, converter, equalator, props) {

    // Unpacks a UUIDFieldStruct into the primary constructor, so struct-built fields get the same
    // converter, equalator and props as the struct.
    constructor(fields_:MutableList<FieldInterface>, struct: UUIDFieldStruct)
            : this(fields_, struct.fieldName, struct.defaultValue, struct.converter, struct.equalator, struct.props)
}
