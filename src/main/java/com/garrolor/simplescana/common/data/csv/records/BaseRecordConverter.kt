/*
 * Turns records into header and data lines and back, letting each field converter fill or read its
 * own column, while defaultRecord supplies each new record.
 */
package com.garrolor.simplescana.common.data.csv.records

import com.garrolor.simplescana.R
import com.garrolor.simplescana.common.extensions.Globals

open class BaseRecordConverter<Record>(
    val fields: Array<RecordFieldConverterInterface<Record>>,
    val defaultRecord: () -> Record,
) : LineConverterInterface<Record> {

    override fun toHeader(): String {
        // Field indices must be unique and below fields.size; a gap leaves a null, which
        // joinToString writes as "null".
        val columns = arrayOfNulls<String>(fields.size)
        fields.forEach { columns[it.getIndex()] = it.getName() }
        return columns.joinToString(LineConverterInterface.separator)
    }

    override fun toLine(record: Record): String {
        val columns = arrayOfNulls<String>(fields.size)
        fields.forEach { columns[it.getIndex()] = it.toForeignValue(record) }
        return columns.joinToString(LineConverterInterface.separator)
    }

    override fun fromLine(line: String): Record {
        val columns = line.split(LineConverterInterface.separator)
        // A value containing the separator shifts the count: three fields and "a;b;c;d" give four
        // columns and throw.
        if (columns.size != fields.size)
            throw IllegalArgumentException(Globals.getString(R.string.csv_invalidRecordFieldCount))
        val record = defaultRecord()
        fields.forEach { it.fromForeignValue(record, columns[it.getIndex()]) }
        return record
    }
}
