/*
 * Converts between bytes and big-endian boolean bit arrays and combines bit arrays element by
 * element. Element 0 of each group of eight stands for a byte's top bit. The left-index helpers
 * call the right-index ones, and toBitArray and fromBitArray both use the left-index pair, so bits
 * keep their order through a round trip. toDisplay and fromDisplay turn bit arrays into text of
 * '0' and '1' with spacers, and back.
 */
package com.garrolor.simplescana.common.data.bytes

import kotlin.experimental.or

class BitArray {
    companion object {

        /**
         * Get a bit from a byte using a right index.
         * indexFromRight = 0 checks the bit 0b00000001
         * indexFromRight = 1 checks the bit 0b00000010
         */
        fun getBitFromRight(x: Byte, indexFromRight: Int): Boolean {
            // bitwise check if the bit is set
            val bitValue = (1 shl indexFromRight).toByte()
            // OR-ing in the mask leaves x unchanged only when that bit is already set. For
            // example, x = 0b0101 at index 2 gives mask 0b0100, and x or mask equals x, so the
            // result is true. At index 7 the mask becomes the negative byte -128, which still
            // matches the top bit.
            return x == (x or bitValue)
        }

        /**
         * Get a bit from a byte using a left index.
         * indexFromLeft = 0 checks the bit 0b10000000
         * indexFromLeft = 1 checks the bit 0b01000000
         */
        fun getBitFromLeft(x: Byte, indexFromLeft: Int): Boolean {
            // bitwise check if the bit is set
            val lengthBits = 8
            // A left index j maps to right index 7 - j, so j = 0 tests the top bit.
            return getBitFromRight(
                x,
                (lengthBits - 1) - indexFromLeft
            )
        }

        /**
         * Set or clear a bit in a byte using a right index.
         */
        fun setBitFromRight(x: Byte, indexFromRight: Int, set: Boolean = true): Byte {
            // bitwise write
            val bitValue =  (1 shl indexFromRight).toByte()
            // Clearing ANDs with the inverted mask, so index 1 turns 0b0111 into 0b0101.
            return if (set) (x.toInt() or bitValue.toInt()).toByte() else (x.toInt() and bitValue.toInt().inv()).toByte()
        }

        /**
         * Set or clear a bit in a byte using a left index.
         */
        fun setBitFromLeft(x: Byte, indexFromLeft: Int, set: Boolean = true): Byte {
            // bitwise write
            val lengthBits = 8
            return setBitFromRight(
                x,
                (lengthBits - 1) - indexFromLeft,
                set
            )
        }

        /**
         * Pads with false at the front, so the values stay right-aligned: [T,F] padded to size 4
         * becomes [F,F,T,F]. When x is already long enough, the same array is returned.
         */
        fun inflateOnDemand(x: BooleanArray, ysize: Int): BooleanArray {
            if(x.size >= ysize)
                return x

            val y = BooleanArray(ysize){false}

            x.copyInto(y, ysize - x.size)

            return y
        }

        /**
         * Each side is padded to the longer length before combining. The clone matters because
         * inflateOnDemand can return the caller's own array, and writing into it would change the
         * caller's input.
         */
        fun _simpleOperation(x: BooleanArray, y: BooleanArray, funBooleanOperation: (Boolean, Boolean) -> Boolean): BooleanArray {
            //align the arrays
            val xAligned = inflateOnDemand(x, y.size)
            val yAligned = inflateOnDemand(y, x.size)

            val z = xAligned.clone()

            for(i in xAligned.indices) {
                z[i] = funBooleanOperation(xAligned[i], yAligned[i])
            }

            return z
        }

        fun and(x: BooleanArray, y: BooleanArray): BooleanArray {
            return _simpleOperation(x, y) {
                    a, b -> a && b
            }
        }

        fun or(x: BooleanArray, y: BooleanArray): BooleanArray {
            return _simpleOperation(x, y) { a, b -> a || b }
        }

        fun xor(x: BooleanArray, y: BooleanArray): BooleanArray {
            // True when exactly one of the two inputs is true.
            return _simpleOperation(x, y) { a, b -> (a && !b) || (!a && b) }
        }

        fun fromBitArray(a: BooleanArray): ByteArray {
            // Integer division drops any bits beyond a multiple of eight, so a 10-bit input gives
            // one byte and its last two bits are ignored.
            val y = ByteArray(a.size / 8)

            for(i in y.indices) {
                var b: Byte = 0
                for(j in 0 until 8) {
                    if(a[8 * i + j]) {
                        b = setBitFromLeft(b, j)
                    }
                }
                y[i] = b
            }

            return y
        }

        fun toBitArray(a: ByteArray): BooleanArray {
            val x = BooleanArray(8 * a.size)

            for(i in a.indices) {
                for(j in 0 until 8) {
                    x[8 * i + j] = getBitFromLeft(a[i], j)
                }
            }

            return x
        }

        fun toDisplay(
            x: BooleanArray,
            octetSpacer: String = ".",
            byteSpacer: String = " | "
        ): String {
            val sb = StringBuilder()

            for (i in x.indices) {
                sb.append(
                    if (x[i]) {
                        '1'
                    } else {
                        '0'
                    }
                )

                // Checking the byte boundary first puts byteSpacer after bits 7, 15 and so on, and
                // octetSpacer after bits 3, 11 and so on. No spacer follows the last bit, so 16
                // bits print as "0000.0000 | 0000.0000".
                if (i % 8 == 7) {
                    if (i < x.size - 1) {
                        sb.append(byteSpacer)
                    }
                } else if (i % 4 == 3) {
                    if (i < x.size - 1) {
                        sb.append(octetSpacer)
                    }
                }
            }

            return sb.toString()
        }

        fun fromDisplay(text: String): BooleanArray {
            val chars = StringBuilder(text.length)

            // Only '0' and '1' are kept and every other character is dropped, so "10.1 | x" parses
            // as [T,F,T].
            for (c in text) {
                when (c) {
                    '0' -> {
                        chars.append(c)
                    }
                    '1' -> {
                        chars.append(c)
                    }
                }
            }

            // create
            return BooleanArray(chars.length) { i ->
                when (chars[i]) {
                    '0' -> {
                        false
                    }
                    '1' -> {
                        true
                    }
                    else -> {
                        false
                    }
                }
            }
        }
    }
}
