/*
 * Contract for adapter entries that carry a mutable visibility flag.
 */
package com.garrolor.simplescana.adapters

interface AdapterItemInterface {
    var isVisible:Boolean
}
