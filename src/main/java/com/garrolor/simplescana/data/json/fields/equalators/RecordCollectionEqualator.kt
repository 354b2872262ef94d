/*
 * Compares two record lists element by element in order, delegating each pair to the given
 * RecordEqualator.
 */
package com.garrolor.simplescana.data.json.fields.equalators

import com.garrolor.simplescana.common.data.TypeEqualsInterface
import com.garrolor.simplescana.data.json.records.RecordBase

class RecordCollectionEqualator<T : RecordBase>(val recordEqualator: RecordEqualator<T>) :
    TypeEqualsInterface<List<T>> {
    override fun isEqual(x: List<T>, y: List<T>): Boolean {
        // Differing sizes fail early; two empty lists count as equal, while the same records in
        // another order do not.
        if (x.count() != y.count()) {
            return false
        }
        for (i in x.indices) {
            if (!recordEqualator.isEqual(x[i], y[i])) {
                return false
            }
        }
        return true
    }
}
