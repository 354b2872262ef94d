/*
 * Compares two records field by field at matching positions, using each field's own isEqual.
 */
package com.garrolor.simplescana.data.json.fields.equalators

import com.garrolor.simplescana.common.data.TypeEqualsInterface
import com.garrolor.simplescana.data.json.records.RecordBase

class RecordEqualator<T : RecordBase> : TypeEqualsInterface<T> {
    override fun isEqual(x: T, y: T): Boolean {
        // Field order matters; records with differing field counts are unequal without any field
        // being checked.
        if (x.fields.count() != y.fields.count()) {
            return false
        }
        for (i in x.fields.indices) {
            if (!x.fields[i].isEqual(y.fields[i])) {
                return false
            }
        }
        return true
    }
}
