/*
 * Describes a UUID field the way the string struct does: a name, a default taken from UUIDTools,
 * the shared converter and equalator, and its own props.
 */
package com.garrolor.simplescana.data.json.fields.fieldStructs

import com.garrolor.simplescana.common.data.TypeEqualsInterface
import com.garrolor.simplescana.common.extensions.UUIDTools
import com.garrolor.simplescana.data.json.fields.FieldValueConverterInterface
import com.garrolor.simplescana.data.json.fields.PropsInterface
import com.garrolor.simplescana.data.json.fields.converters.UUIDValueConverter
import com.garrolor.simplescana.data.json.fields.equalators.UUIDEqualator

import java.util.UUID

/**
 * When props is omitted, each struct gets a new Props, since default arguments are evaluated per
 * call; setting isIdentity or lowerCase afterwards therefore changes only that struct.
 */
class UUIDFieldStruct(
    val fieldName: String,
    val defaultValue: UUID = UUIDTools.empty,
    val converter: FieldValueConverterInterface<UUID> = UUIDValueConverter.instance,
    val equalator: TypeEqualsInterface<UUID> = UUIDEqualator.instance,
    val props: Props = Props()
) {

    /**
     * Like IntFieldStruct's, these Props carry isIdentity; it stays false unless set and, as a
     * var, can change after construction.
     */
    class Props(
        override var useNullValue: Boolean = false,
        override var skipOutput: Boolean = false,
        override var displayName: String = "",
        override var required: Boolean = false,

        var isIdentity: Boolean = false,
        var lowerCase: Boolean = false
    ) : PropsInterface
}
