/*
 * Converts import lines to and from ImportMasterdataRecord by treating the whole line as one
 * field. A single RecordFieldConverter links FieldArrayConverter to the record's fields property,
 * and the header, line and parse overrides all go through it.
 */
package com.garrolor.simplescana.data.csvtables

import com.garrolor.simplescana.common.data.TypeConverterInterface
import com.garrolor.simplescana.common.data.csv.records.BaseRecordConverter
import com.garrolor.simplescana.common.data.csv.records.LineConverterInterface
import com.garrolor.simplescana.common.data.csv.records.RecordFieldConverter
import com.garrolor.simplescana.common.data.csv.records.RecordFieldConverterInterface

class ImportMasterdataRecordLineConverter : BaseRecordConverter<ImportMasterdataRecord>(
    Fields.asArray,
    { ImportMasterdataRecord() }){

    class Fields {
        companion object {
            var fields: RecordFieldConverter<ImportMasterdataRecord, List<String>> =
                RecordFieldConverter(
                    0,
                    "Fields",
                    FieldArrayConverter.instance,
                    { it.fields},
                    { r, v -> r.fields = v })
            public var asArray: Array<RecordFieldConverterInterface<ImportMasterdataRecord>> =
                arrayOf(fields)
        }
    }

    class FieldArrayConverter: TypeConverterInterface<List<String>, String>{
        override fun toSelf(foreign: String): List<String> {
            // An empty line yields a list holding one empty string, which
            // ImportMasterdataRecord.isEmpty still reports as empty.
            return foreign.split(LineConverterInterface.separator)
        }

        /**
         * Joining with the same separator makes toLine undo fromLine, as long as no value contains
         * the separator.
         */
        override fun toForeign(self: List<String>): String {
            return self.joinToString(LineConverterInterface.separator)
        }

        companion object {
            val instance = FieldArrayConverter()
        }

    }

    // The header is the single field's name, not one column name per value.
    override fun toHeader(): String {
        return Fields.fields.getName()
    }

    override fun toLine(record: ImportMasterdataRecord): String {
        return Fields.fields.toForeignValue(record)
    }

    // Fills the record from defaultRecord() with values split from the whole line.
    override fun fromLine(line: String): ImportMasterdataRecord {
        val record = defaultRecord()
        Fields.fields.fromForeignValue(record, line)
        return record
    }

}
