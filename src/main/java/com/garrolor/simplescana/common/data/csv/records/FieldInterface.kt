/*
 * Names a column and gives its zero-based position in a line.
 */
package com.garrolor.simplescana.common.data.csv.records

interface FieldInterface {
    fun getName(): String
    fun getIndex(): Int
}
