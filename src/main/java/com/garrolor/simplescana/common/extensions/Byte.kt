/*
 * Reads a byte as unsigned, 0 to 255, so -1 becomes 255.
 */
package com.garrolor.simplescana.common.extensions

fun Byte.toIntUnsigned(): Int {
    val value = this.toInt()
    return if (value < 0) value + 256 else value
}
