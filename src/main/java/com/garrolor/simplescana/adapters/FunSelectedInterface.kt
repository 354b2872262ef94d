/*
 * Contract for holding an optional callback that supplies the selected item.
 */
package com.garrolor.simplescana.adapters

interface FunSelectedInterface<T> {
    var funSelected: (() -> T)?
}
