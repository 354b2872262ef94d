/*
 * Turns a list of field values into one CSV line and back. Each value is escaped with
 * CsvSaveStringConverter before the values are joined with LineConverterInterface.separator, and
 * each value is decoded after the line is split.
 */
package com.garrolor.simplescana.common.data.csv.typeConverters

import com.garrolor.simplescana.common.data.TypeConverterInterface
import com.garrolor.simplescana.common.data.csv.records.LineConverterInterface

class FieldArrayConverter : TypeConverterInterface<List<String>, String> {
    companion object {
        val instance = FieldArrayConverter()
    }

    override fun toSelf(foreign: String): List<String> {
        return foreign.split(LineConverterInterface.separator).map { CsvSaveStringConverter.instance.toSelf(it) }
    }

    override fun toForeign(self: List<String>): String {
        // An empty list gives an empty line, which reads back as a list with one empty field.
        return self
            .map { CsvSaveStringConverter.instance.toForeign(it) }
            .joinToString(LineConverterInterface.separator)
    }

}
