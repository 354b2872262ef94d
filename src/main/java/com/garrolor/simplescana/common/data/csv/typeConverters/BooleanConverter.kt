/*
 * Converts booleans to and from the CSV text "1" and "0".
 */
package com.garrolor.simplescana.common.data.csv.typeConverters

import com.garrolor.simplescana.common.data.TypeConverterInterface
import com.garrolor.simplescana.common.extensions.iif

class BooleanConverter : TypeConverterInterface<Boolean, String> {
    companion object {
        val instance = BooleanConverter()
    }

    override fun toSelf(foreign: String): Boolean {
        // Only "1" after trimming reads as true; "true", "0", empty text or any other text gives
        // false.
        val text = foreign.trim()
        return text == "1"
    }

    override fun toForeign(self: Boolean): String {
        return iif(self, "1", "0")
    }
}
