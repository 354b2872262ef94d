/*
 * Holds one record in memory and moves it to and from its named file through JsonFile; the file is
 * resolved through App.getFile each time it is read.
 */
package com.garrolor.simplescana.data.json

import com.garrolor.simplescana.data.App
import com.garrolor.simplescana.data.json.records.RecordBase
import java.io.File
import org.json.JSONException

class JsonRecord<Record : RecordBase>(
    override val fileName: String,
    val funFactory: () -> Record
): JsonRecordInterface {
    var record = funFactory()
    val file: File
        get() = App.getFile(fileName)

    @Throws(JSONException::class)
    override fun read() {
        this.record = JsonFile.readRecord(file, funFactory)
    }

    override fun write() {
        JsonFile.writeRecord(file, record)
    }
}
