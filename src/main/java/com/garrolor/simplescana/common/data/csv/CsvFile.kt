/*
 * Writes and reads line-based record files through a LineConverterInterface, which turns records
 * into lines and back and supplies the header. The companion functions append, rewrite or read a
 * whole file per call, with FirstLine saying whether line one is a header. RecordReader streams
 * one file instead: open skips any header, readNext or readRecordIndex fill current, and close
 * releases the streams.
 */
package com.garrolor.simplescana.common.data.csv

import android.util.Log

import com.garrolor.simplescana.common.data.csv.records.LineConverterInterface
import com.garrolor.simplescana.data.App

import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileWriter
import java.io.InputStreamReader

class CsvFile {
    companion object {
        /**
         * Appended after every header and record line; being a var, a change affects all later
         * writes.
         */
        var newline = "\r\n";

        /**
         * Builds the path in the current context's files directory; nothing is created or checked.
         */
        fun getFile(filename: String): File {
            val context = App.languages.current.context
            val dir = context.getFilesDir()

            return File(dir, filename)
        }

        fun <Record> append(
            file: File,
            firstLine: FirstLine,
            lineConverter: LineConverterInterface<Record>,
            record: Record)
        {
            var isNewFile = firstLine == FirstLine.IsHeader
            // Checked before FileWriter opens in append mode, which creates the file; an existing
            // file never gets a second header.
            isNewFile = isNewFile && !file.exists()

            FileWriter(file, true).use {
                if (isNewFile) {
                    it.append(lineConverter.toHeader() + CsvFile.newline)
                }
                it.append(lineConverter.toLine(record) + CsvFile.newline)
                it.flush()
            }
        }

        fun <Record> append(
            file: File,
            firstLine: FirstLine,
            lineConverter: LineConverterInterface<Record>,
            records: List<Record>)
        {
            var isNewFile = firstLine == FirstLine.IsHeader
            isNewFile = isNewFile && !file.exists()

            FileWriter(file, true).use {
                if (isNewFile) {
                    it.append(lineConverter.toHeader() + CsvFile.newline)
                }
                records.forEach {record ->
                    it.append(lineConverter.toLine(record) + CsvFile.newline)
                }
                it.flush()
            }
        }

        fun <Record> write(
            file: File,
            firstLine: FirstLine,
            lineConverter: LineConverterInterface<Record>,
            records: List<Record>)
        {
            // Mode false truncates, so the header is written whenever IsHeader is given, even if
            // the file existed.
            val isNewFile = firstLine == FirstLine.IsHeader

            FileWriter(file, false).use {
                if (isNewFile) {
                    it.append(lineConverter.toHeader() + CsvFile.newline)
                }
                records.forEach {record ->
                    it.append(lineConverter.toLine(record) + CsvFile.newline)
                }
                it.flush()
            }
        }

        /**
         * Returns records in file order, or an empty list for a missing file; with fillList false
         * the list stays empty and only readLineEvent reports lines. Example: a header plus two
         * lines with IsHeader gives three events, the first with a null record, and two records.
         */
        fun <Record> read(
            file: File,
            firstLine: FirstLine,
            lineConverter: LineConverterInterface<Record>,
            readLineEvent: ((line: String, record: Record?) -> Unit)? = null,
            fillList: Boolean
        ): MutableList<Record>
        {
            try {
                var skipLine = firstLine == FirstLine.IsHeader
                val result: MutableList<Record> = mutableListOf()
                file.forEachLine {
                    val record: Record?
                    if (skipLine) {
                        skipLine = false
                        record = null
                    } else {
                        // read Line/Record
                        record = lineConverter.fromLine(it)
                        if (fillList)
                            result.add(record)
                    }

                    // raise event
                    if (readLineEvent != null) {
                        readLineEvent(it, record)
                    }
                }
                return result
            } catch (e: FileNotFoundException) {
                return mutableListOf()
            }
        }
    }

    enum class FirstLine {
        IsHeader,
        IsRecord
    }

    /**
     * Record indexes count from 0 after any header; recordsRead is one more than the last index.
     */
    class RecordReader<Record>(
        val file: File,
        val firstLine: FirstLine,
        val lineConverter: LineConverterInterface<Record>
    ) {
        private var fileInputStream: FileInputStream? = null
        private var inputStreamReader: InputStreamReader? = null
        private var bufferedReader: BufferedReader? = null
        private var recordIndex: Int = -1

        /**
         * Last converted line; null until a read succeeds, and kept across close and failed reads.
         */
        private var _current: ReadResult<Record>? = null

        class ReadResult<out Record>(
            val line: String,
            val recordIndex: Int,
            val record: Record)

        val recordsRead get() = recordIndex + 1

        /**
         * Returns the raw first line, header or not, or null for a missing or empty file, and
         * leaves the reader closed, so hasBuffer is false afterwards.
         */
        fun readFirstLineOfFile(): String? {
            var line: String? = null
            try {
                fileInputStream = FileInputStream(file)
                inputStreamReader = InputStreamReader(fileInputStream)
                bufferedReader = BufferedReader(inputStreamReader)
                line = bufferedReader?.readLine()
            } catch (e: FileNotFoundException) {
                Log.d("RecordReader", "file not found: ${file.absolutePath}")
            } finally {
                close()
            }
            return line
        }

        fun open() {
            // Reset so record numbering starts at 0 after every open; the streams of an earlier
            // open are closed first.
            recordIndex = -1
            close()

            try {
                fileInputStream = FileInputStream(file)
                inputStreamReader = InputStreamReader(fileInputStream)
                bufferedReader = BufferedReader(inputStreamReader)

                if (firstLine == FirstLine.IsHeader)
                    bufferedReader?.readLine()
            } catch (e: FileNotFoundException) {
                Log.d("RecordReader", "file not found: ${file.absolutePath}")
                // A missing file leaves every stream null; hasBuffer is false and reads return
                // false.
                close()
            }
        }

        val hasBuffer get() = bufferedReader != null

        /**
         * Throws NullPointerException until a read has returned true.
         */
        val current get(): ReadResult<Record> = _current!!

        /**
         * Returns false at end of file or when not open, leaving current unchanged. Example: after
         * open on a header and two records, calls give index 0, index 1, then false.
         */
        fun readNext(): Boolean {
            val line = bufferedReader?.readLine()
            if (line != null) {
                ++recordIndex
                val record = lineConverter.fromLine(line)
                _current = ReadResult(line, recordIndex, record)
                return true
            }
            return false
        }

        fun readRecordIndex(targetRecordIndex: Int): Boolean {
            // skip forward to the target record; only the last line read is converted. A target equal
            // to the current record gives that record's line again.
            var line = _current?.takeIf { it.recordIndex == recordIndex }?.line
            // Example: at recordIndex 0, target 3 reads three lines and converts only the third. A
            // target below recordIndex fails at the check below, since going back needs a new
            // open.
            while (targetRecordIndex > recordIndex)
            {
                if (bufferedReader == null) return false
                // At end of file this returns false with recordIndex already counting the lines
                // skipped so far.
                line = bufferedReader?.readLine() ?: return false
                ++recordIndex
            }

            if (targetRecordIndex != recordIndex || line == null) return false

            val record = lineConverter.fromLine(line)
            _current = ReadResult(line, recordIndex, record)
            return true
        }

        /**
         * Can be called repeatedly, as each stream is closed only when set; recordIndex and
         * current are not reset.
         */
        fun close() {
            fileInputStream?.close()
            fileInputStream = null
            inputStreamReader?.close()
            inputStreamReader = null
            bufferedReader?.close()
            bufferedReader = null
        }
    }
}
