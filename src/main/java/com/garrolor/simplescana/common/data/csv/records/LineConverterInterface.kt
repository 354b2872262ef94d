/*
 * Maps records to and from single lines whose columns are split by a semicolon.
 */
package com.garrolor.simplescana.common.data.csv.records

interface LineConverterInterface<Record> {
    companion object {
        val separator: String
            get() = ";"
    }

    fun toHeader(): String
    fun toLine(record: Record): String
    fun fromLine(line: String): Record
}
