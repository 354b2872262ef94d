/*
 * Enumerates the field type choices, with None as the first constant.
 */
package com.garrolor.simplescana.data.config

enum class FieldTypes {
    None,
    Text,
    Number,
    Quantity,
    Masterdata,
    Combobox,
    Multifield
}
