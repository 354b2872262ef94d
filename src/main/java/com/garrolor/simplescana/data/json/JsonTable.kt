/*
 * Keeps a list of records in memory and syncs it with one JSON array file. Edits stay in memory
 * until write or an AndWrite method runs.
 */
package com.garrolor.simplescana.data.json

import com.garrolor.simplescana.data.App
import com.garrolor.simplescana.data.json.records.RecordBase
import java.io.File

class JsonTable<Record : RecordBase>(
    override val fileName: String,
    val funFactory: () -> Record,
    val funWriteAction: ((List<Record>, List<Record>) -> Unit)? = null,
) : JsonTableInterface {
    private var _records = mutableListOf<Record>()
    /**
     * Returns a snapshot copy, so callers cannot change the table through it; mutableRecords hands
     * out the live list.
     */
    val records: List<Record>
        get() = _records.toList()
    val mutableRecords: MutableList<Record>
        get() = _records

    val file: File
        get() = App.getFile(fileName)

    override fun recordBaseList(): List<RecordBase> {
        return records
    }

    override fun read() {
        // Clearing before the swap also empties any list taken earlier from mutableRecords.
        _records.clear()
        _records = JsonFile.readTable(file, funFactory)
    }

    override fun write() {
        if (this.funWriteAction != null) {
            // Runs before writeTable so the callback sees the records still on disk next to the
            // new ones.
            funWriteAction.invoke(JsonFile.readTable(file, funFactory).toList(), this.records)
        }
        return JsonFile.writeTable(file, this.records)
    }

    override fun clear() {
        this._records.clear()
    }

    fun add(record: Record) {
        this._records.add(record)
    }

    fun remove(record: Record) {
        this._records.remove(record)
    }

    override val hasData: Boolean
        get() = this._records.isNotEmpty()

    fun import(elements: Collection<Record>) {
        clear()
        this._records.addAll(elements)
    }

    fun addAndWrite(record: Record) {
        add(record)
        this.write()
    }

    fun removeAndWrite(record: Record) {
        remove(record)
        this.write()
    }

    fun clearAndWrite() {
        clear()
        this.write()
    }
}
