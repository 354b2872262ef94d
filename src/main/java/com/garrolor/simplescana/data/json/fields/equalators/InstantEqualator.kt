/*
 * Compares threetenbp Instants with equals, so both seconds and nanoseconds must match for two
 * instants to count as equal.
 */
package com.garrolor.simplescana.data.json.fields.equalators

import com.garrolor.simplescana.common.data.TypeEqualsInterface
import org.threeten.bp.Instant

class InstantEqualator : TypeEqualsInterface<Instant> {
    override fun isEqual(x: Instant, y: Instant): Boolean {
        return x == y
    }

    companion object {
        val instance = InstantEqualator()
    }
}
