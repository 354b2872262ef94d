package com.garrolor.simplescana.data.json.records

/**
 * funFactory is only called when a record is needed, so a struct can be built before the records
 * that read it.
 */
class RecordStruct<T : RecordBase>(val funFactory: () -> T) {
    /**
     * Copies field by field into a new record from funFactory; both records list their fields in
     * the same order.
     */
    fun copy(source: T): T {
        val result = funFactory()
        for (i in source.fields.indices) {
            source.fields[i].copyValueTo(result.fields[i])
        }
        return result
    }
}
