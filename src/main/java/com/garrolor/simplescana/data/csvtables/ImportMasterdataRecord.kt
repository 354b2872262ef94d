/*
 * Holds one imported line's raw string values and detects blank lines.
 */
package com.garrolor.simplescana.data.csvtables

data class ImportMasterdataRecord(
    var fields: List<String> = emptyList()
){
    fun isEmpty(): Boolean {
        return fields.isEmpty() || fields.all { it.isEmpty() }
    }
}
