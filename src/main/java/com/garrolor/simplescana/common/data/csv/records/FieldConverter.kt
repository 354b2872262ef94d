/*
 * Holds a column's index and name together with the converter between the field's type and its
 * string form, returning each unchanged through the interface getters.
 */
package com.garrolor.simplescana.common.data.csv.records

import com.garrolor.simplescana.common.data.TypeConverterInterface

class FieldConverter<Self>(
    index: Int,
    name: String,
    converter: TypeConverterInterface<Self, String>,
) : FieldConverterInterface<Self> {
    private val _index = index
    private val _name = name
    private val _converter = converter

    override fun getName(): String {
        return _name
    }

    override fun getIndex(): Int {
        return _index
    }

    override fun getConverter(): TypeConverterInterface<Self, String> {
        return _converter
    }
}
