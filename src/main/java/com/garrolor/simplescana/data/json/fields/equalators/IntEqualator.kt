/*
 * Compares two Int values numerically; the shared stateless instance can serve every Int field
 * comparison.
 */
package com.garrolor.simplescana.data.json.fields.equalators

import com.garrolor.simplescana.common.data.TypeEqualsInterface

class IntEqualator : TypeEqualsInterface<Int> {
    override fun isEqual(x: Int, y: Int): Boolean {
        return x == y
    }

    companion object {
        val instance = IntEqualator()
    }
}
