/*
 * Binary search over items reached only through CompareInterface, so the caller supplies the
 * count, the item access and the comparison. Items must be sorted ascending by compare.
 */
package com.garrolor.simplescana.common.data

class BinarySearch {
    interface CompareInterface<TElement, TItem> {
        fun itemCount(): Int
        fun item(recordIndex: Int): TItem
        fun compare(x: TElement, y: TItem): Int
    }

    companion object {
        fun <TElement, TItem> search(
            element: TElement,
            comparer: CompareInterface<TElement, TItem>
        ): Int {
            var lo = 0
            var hi = comparer.itemCount() - 1
            while (lo <= hi) {
                // Shift binds looser than plus, so this is (lo + hi) ushr 1, and the unsigned
                // shift keeps the midpoint right even if the sum overflows Int.
                val i = lo + hi ushr 1
                val c = -comparer.compare(element, comparer.item(i))
                if (c < 0) {
                    lo = i + 1
                } else if (c > 0) {
                    hi = i - 1
                } else {
                    return i
                }
            }
            // When nothing matches, this returns -(insertion point + 1), for example -1 for an
            // empty range.
            return -(lo + 1)
        }
    }
}
