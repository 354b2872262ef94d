/*
 * Binds one column to one property of a record: toForeignValue reads it with getRecordValue and
 * turns it into text, and fromForeignValue parses text and stores it with setRecordValue.
 */
package com.garrolor.simplescana.common.data.csv.records

import com.garrolor.simplescana.common.data.TypeConverterInterface

class RecordFieldConverter<Record, Field>(
    index: Int,
    name: String,
    converter: TypeConverterInterface<Field, String>,
    val getRecordValue: (Record) -> Field,
    val setRecordValue: (Record, Field) -> Unit,
) : RecordFieldConverterInterface<Record>,
    FieldConverterInterface<Field> {
    private val _index = index
    private val _name = name
    private val _converter = converter
    override fun toForeignValue(record: Record): String {
        return getConverter().toForeign(getRecordValue(record))
    }

    override fun fromForeignValue(
        record: Record,
        foreignValue: String,
    ) {
        // Writes into the record passed in, so fromLine relies on defaultRecord returning a fresh
        // instance the setter can change.
        setRecordValue(record, getConverter().toSelf(foreignValue))
    }

    override fun getName(): String {
        return _name
    }

    override fun getIndex(): Int {
        return _index
    }

    override fun getConverter(): TypeConverterInterface<Field, String> {
        return _converter
    }
}
