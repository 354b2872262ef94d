/*
 * Compares BigDecimal values with equals, which also checks scale, so 1.0 and 1.00 are not equal.
 */
package com.garrolor.simplescana.data.json.fields.equalators

import com.garrolor.simplescana.common.data.TypeEqualsInterface
import java.math.BigDecimal

class BigDecimalEqualator : TypeEqualsInterface<BigDecimal> {
    override fun isEqual(x: BigDecimal, y: BigDecimal): Boolean {
        return x == y
    }

    companion object {
        val instance = BigDecimalEqualator()
    }
}
