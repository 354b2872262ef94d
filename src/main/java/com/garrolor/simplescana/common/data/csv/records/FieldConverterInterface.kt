/*
 * Adds to a named, indexed column the converter between its type and String.
 */
package com.garrolor.simplescana.common.data.csv.records

import com.garrolor.simplescana.common.data.TypeConverterInterface

interface FieldConverterInterface<Self> : FieldInterface {
    fun getConverter(): TypeConverterInterface<Self, String>
}
