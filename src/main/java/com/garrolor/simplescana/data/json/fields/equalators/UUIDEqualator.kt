/*
 * Compares two UUIDs by value with ==, so distinct instances holding the same bits are equal.
 */
package com.garrolor.simplescana.data.json.fields.equalators

import com.garrolor.simplescana.common.data.TypeEqualsInterface
import java.util.UUID

class UUIDEqualator : TypeEqualsInterface<UUID> {
    override fun isEqual(x: UUID, y: UUID): Boolean {
        return x == y
    }

    companion object {
        val instance = UUIDEqualator()
    }
}
