/*
 * Reads and writes records as pretty-printed JSON files. A table is stored as a JSON array with
 * one object per record, and a single record as one JSON object. Each read takes a factory for a
 * fresh record, which RecordBase.fromJsonContent then fills. A missing file gives an empty list or
 * a fresh default record instead of an error, and every write replaces the whole file.
 */
package com.garrolor.simplescana.data.json

import android.content.Context
import com.garrolor.simplescana.data.json.records.RecordBase
import java.io.File
import java.io.FileNotFoundException
import java.io.FileWriter
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class JsonFile {
    companion object {
        fun getFile(context: Context, filename: String): File {
            return File(context.filesDir, filename)
        }

        fun <Record : RecordBase> readTable(
            file: File,
            newRecord: () -> Record
        ): MutableList<Record> {
            try {
                val result = mutableListOf<Record>()
                val fileContent = file.readText()
                val jsonArray = JSONArray(fileContent)
                var jsonObj: JSONObject?

                for (i in 0..<jsonArray.length()) {
                    jsonObj = jsonArray.getJSONObject(i)
                    // newRecord is called once per array element, so each element gets its own
                    // record instance.
                    result.add(RecordBase.fromJsonContent(jsonObj, newRecord()))
                }
                return result
            } catch (_: FileNotFoundException) {
                // Only a missing file counts as empty; malformed JSON or a non-object element
                // throws JSONException to the caller.
                return mutableListOf()
            }
        }

        fun <Record : RecordBase> writeTable(
            file: File,
            records: List<Record>,
        ) {
            // create file if it doesn't exist
            FileWriter(file, false).use { fileWriter ->
                val jsonArray = JSONArray()
                records.forEach { record ->
                    jsonArray.put(record.toJsonObject())
                }
                // Indents two spaces per level; the false append flag above truncates any earlier
                // content.
                fileWriter.write(jsonArray.toString(2))
                fileWriter.flush()
            }
        }

        @Throws(JSONException::class)
        fun <Record : RecordBase> readRecord(
            file: File, newRecord: () -> Record
        ): Record {
            try {
                val fileContent = file.readText()
                return RecordBase.fromJsonContent(fileContent, newRecord()) as Record
            } catch (_: FileNotFoundException) {
                return newRecord()
            }
        }

        fun <Record : RecordBase> writeRecord(file: File, record: Record) {
            // create file if it doesn't exist
            FileWriter(file, false).use { fileWriter ->
                fileWriter.write(record.toJsonObject().toString(2))
                fileWriter.flush()
            }
        }
    }
}
