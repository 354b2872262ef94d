/*
 * Converts Int values to and from decimal text. toSelf throws NumberFormatException for empty,
 * whitespace-padded or out-of-range text.
 */
package com.garrolor.simplescana.common.data.csv.typeConverters

import com.garrolor.simplescana.common.data.TypeConverterInterface

class IntConverter : TypeConverterInterface<Int, String> {
    companion object {
        val instance = IntConverter()
    }

    override fun toSelf(foreign: String): Int {
        return foreign.toInt()
    }

    override fun toForeign(self: Int): String {
        return self.toString()
    }
}
