/*
 * Lets a column move one record value to text and write parsed text back.
 */
package com.garrolor.simplescana.common.data.csv.records

interface RecordFieldConverterInterface<Record> : FieldInterface {
    fun toForeignValue(record: Record): String
    fun fromForeignValue(
        record: Record,
        foreignValue: String,
    )
}
