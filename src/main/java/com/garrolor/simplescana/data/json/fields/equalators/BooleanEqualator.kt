/*
 * Tests two Boolean values for equality; the stateless shared instance can be reused for every
 * comparison.
 */
package com.garrolor.simplescana.data.json.fields.equalators

import com.garrolor.simplescana.common.data.TypeEqualsInterface

class BooleanEqualator : TypeEqualsInterface<Boolean> {
    override fun isEqual(x: Boolean, y: Boolean): Boolean {
        return x == y
    }

    companion object {
        val instance = BooleanEqualator()
    }
}
