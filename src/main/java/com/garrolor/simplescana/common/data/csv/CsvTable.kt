/*
 * Keeps an in-memory record list in step with a semicolon-separated file: read replaces the list
 * from the file, write saves the whole list, and append adds to the list, the file or both.
 * filename, firstLine, converter and records are lateinit and must all be set before any method
 * runs.
 */
package com.garrolor.simplescana.common.data.csv

import com.garrolor.simplescana.common.data.csv.records.LineConverterInterface
import com.garrolor.simplescana.data.App
import java.io.File

open class CsvTable<Record> {
    lateinit var filename: String
    lateinit var firstLine: CsvFile.FirstLine
    val file: File
    get() = App.getFile(filename)
    lateinit var converter: LineConverterInterface<Record>
    lateinit var records: MutableList<Record>

    fun read(readLineEvent: ((String, Record?) -> Unit)? = null, fillList: Boolean = true) {
        // Empties the current list before swapping it, so any other holder of that list sees it
        // emptied.
        this.records.clear()
        this.records = CsvFile.read(file, firstLine, converter, readLineEvent, fillList)
    }

    fun write() {
        CsvFile.write(file, firstLine, converter, this.records)
    }

    fun append(newRecord: Record, appendTo: AppendTo = AppendTo.FileAndRecord) {
        when (appendTo) {
            AppendTo.FileAndRecord,
            AppendTo.RecordOnly -> this.records.add(newRecord)
            else -> {}
        }
        when (appendTo) {
            AppendTo.FileAndRecord,
            AppendTo.FileOnly -> CsvFile.append(file, firstLine, converter, newRecord)
            else -> {}
        }
    }

    fun append(newRecords: List<Record>, appendTo: AppendTo = AppendTo.FileAndRecord) {
        when (appendTo) {
            AppendTo.FileAndRecord,
            AppendTo.RecordOnly -> this.records.addAll(newRecords)
            else -> {}
        }
        when (appendTo) {
            AppendTo.FileAndRecord,
            AppendTo.FileOnly -> CsvFile.append(file, firstLine, converter, newRecords)
            else -> {}
        }
    }

    enum class AppendTo {
        FileOnly,
        RecordOnly,
        FileAndRecord
    }
}
