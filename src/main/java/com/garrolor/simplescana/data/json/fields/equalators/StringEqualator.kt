/*
 * Compares strings by content with ==, so any case or whitespace difference makes them unequal.
 */
package com.garrolor.simplescana.data.json.fields.equalators

import com.garrolor.simplescana.common.data.TypeEqualsInterface

class StringEqualator : TypeEqualsInterface<String> {
    override fun isEqual(x: String, y: String): Boolean {
        return x == y
    }

    companion object {
        val instance = StringEqualator()
    }
}
