/*
 * Converts between byte arrays and other forms: text in a charset, hex and binary strings,
 * unsigned decimal dumps for logging, and fixed-width integers in little- and big-endian byte
 * order. Every member is reached through a companion object, so there is no shared mutable state
 * and no call order to follow. Hex parsing and formatting go through Hex, and the binary printer
 * rewrites Hex output one digit at a time. The LE and BE readers check the array length through
 * checkArgument, which logs under LOG_TAG and then throws IllegalArgumentException; the hex
 * parsers come in throwing and null-returning forms.
 */
package com.garrolor.simplescana.common.data.bytes

import android.util.Log
import com.garrolor.simplescana.common.Between
import com.garrolor.simplescana.common.extensions.toIntUnsigned
import java.nio.charset.Charset

/**
 * All helpers live in companion objects, so callers use BytesCv.x, BytesCv.LE.x and BytesCv.BE.x
 * without creating instances.
 */
class BytesCv {
    companion object {
        /**
         * Tag used by checkArgument when it logs a failed condition.
         */
        private val LOG_TAG = BytesCv::class.java.simpleName
        /**
         * Shift distance the integer encoders use to move on to the next byte.
         */
        val BYTE_BITS = 8 //Bits per byte
        val SHORT_BYTESISE = Short.SIZE_BYTES //Bytes per Short
        val INT_BYTESISE = Int.SIZE_BYTES //Bytes per Int
        val LONG_BYTESISE = Long.SIZE_BYTES //Bytes per Long
        /**
         * Sized aliases for the JVM widths of 2, 4 and 8 bytes.
         */
        val INT16_BYTESISE = SHORT_BYTESISE
        val INT32_BYTESISE = INT_BYTESISE
        val INT64_BYTESISE = LONG_BYTESISE

        /**
         * Decodes with sourceCharset, then re-encodes with targetCharset; the JDK String
         * conversions replace malformed or unmappable characters rather than throwing.
         */
        fun convertCharset(sourceData: ByteArray, sourceCharset: Charset = Charset.defaultCharset(), targetCharset: Charset = Charset.defaultCharset()): ByteArray {
            return fromString(toString(sourceData, sourceCharset), targetCharset)
        }

        // region ByteArray to and from String conversion
        /**
         * Print bytes in comma separated list of decimal numbers, in { }
         *
         * @param data byte array to output to string
         */
        fun toBytesString(data: ByteArray): String {
            val textBuilder = StringBuilder()
            textBuilder.append("{")
            for (i in data.indices) {
                if (i > 0) {
                    textBuilder.append(", ")
                }
                // Bytes print unsigned through toIntVal, so the bytes 1 and -1 give "{1, 255}"; an
                // empty array gives "{}".
                textBuilder.append(toIntVal(data[i]).toString())
            }
            textBuilder.append("}")
            return textBuilder.toString()
        }
        // region String to and from Bytes conversion
        fun fromString(text: String, charset: Charset = Charset.defaultCharset()): ByteArray {
            return text.toByteArray(charset)
        }

        /**
         * converts from bytes to chars based in charset
         */
        fun toString(data: ByteArray, charset: Charset = Charset.defaultCharset()): String {
            return String(data, charset)
        }

        fun toString(data: ByteArray, index: Int, len: Int, charset: Charset = Charset.defaultCharset()): String {
            // copyOfRange covers index inclusive up to index+len exclusive and throws if that
            // range leaves the array; len 0 yields an empty string.
            val subData = data.copyOfRange(index, index+ len)
            return String(subData, charset)
        }

        /**
         * Builds a multi-line dump: a size header, then lines of four entries, then a closing
         * brace. Each entry shows the index, the unsigned value zero-padded to three digits, the
         * hex from Hex.fromByte, and the byte as a character, or '?' when Between(31, 126).isOut
         * reports it outside that range. Five bytes give the header, a line for [0] to [3], a line
         * for [4], and "}".
         */
        fun toLog(data: ByteArray): List<String> {
            val resultLines = mutableListOf<String>()
            resultLines.add("data{ size=" + data.size + "  ")
            var lineBuilder = StringBuilder()
            lineBuilder.append("  ")
            val len = data.size
            for (i in 0 until len) {
                val b = data[i]
                lineBuilder.append("[$i]{" + b.toIntUnsigned().toString().padStart(3, '0') + ",x" + Hex.fromByte(b) + "=  " + (if (Between<Byte>(31, 126).isOut(b)) "?" else b.toChar().toString()) + "}  ")
                // Flushes after indices 3, 7, 11 and so on, then restarts the line with the
                // two-space indent.
                if (i % 4 == 3) {
                    resultLines.add(lineBuilder.toString())
                    lineBuilder.clear()
                    lineBuilder.append("  ")
                }
            }
            // The trailing line is always added, so a size that is a multiple of four, zero
            // included, leaves a line holding only the indent.
            resultLines.add(lineBuilder.toString())
            resultLines.add("}")
            return resultLines.toList()
        }

        /**
         * Sends each dump line as its own debug log entry, with the same prefix on every line.
         */
        fun toLog(logTag: String, logMessagePrefix: String, data: ByteArray) {
            for (logLine in toLog(data)) {
                Log.d(logTag, logMessagePrefix + logLine)
            }
        }
        // endregion

        // region Hex String conversion
        fun fromHexString(text: String): ByteArray {
            // Passes on whatever Hex.toBytes throws for text it cannot parse.
            return Hex.toBytes(text)
        }

        /**
         * Only IllegalArgumentException from Hex.toBytes becomes null; any other exception still
         * propagates.
         */
        fun fromHexStringOrNull(text: String): ByteArray? {
            var bytes: ByteArray? = null
            try {
                bytes = Hex.toBytes(text)
            } catch (iae: IllegalArgumentException) {
            }
            return bytes
        }

        fun fromHexString(text: String, spacer: String): ByteArray {
            // Every occurrence of spacer is removed before parsing, so "0A:FF" with ":" parses as
            // "0AFF".
            return Hex.toBytes(text.replace(spacer, ""))
        }

        /**
         * Strips the spacer in the same way as fromHexString, but reports parse failures as null.
         */
        fun fromHexStringOrNull(text: String, spacer: String): ByteArray? {
            var bytes: ByteArray? = null
            try {
                bytes = Hex.toBytes(text.replace(spacer, ""))
            } catch (iae: IllegalArgumentException) {
            }
            return bytes
        }

        fun toHexString(data: ByteArray): String {
            return Hex.fromBytes(data)
        }

        fun toHexString(data: ByteArray, spacer: String): String {
            return Hex.fromBytes(data, spacer)
        }

        /**
         * Creates a binary string representation of a byte array.
         * Bits are grouped by 4, the two groups of one byte separated by octetSpacer (default a dot).
         * Bytes are separated by byteSpacer (default " | ").
         *
         * @param data        The byte array
         * @param octetSpacer The spacer between a group of 4 bits
         * @param byteSpacer  The spacer between a group of 8 bits (=1 byte)
         * @return The binary octet representation
         */
        fun toBinString(data: ByteArray, octetSpacer: String = ".", byteSpacer: String = " | "): String {
            // Each digit of the Hex output expands to four bits. After a digit at an even position
            // octetSpacer follows; after one at an odd position byteSpacer follows, unless it is
            // the last digit. Hex text "A50F" with the defaults gives "1010.0101 | 0000.1111", and
            // an empty array gives an empty string.
            val resultBuilder = StringBuilder()
            val dataHex = Hex.fromBytes(data)
            val len = dataHex.length
            for (idx in 0 until len) {
                when (dataHex[idx]) {
                    '0' -> resultBuilder.append("0000")
                    '1' -> resultBuilder.append("0001")
                    '2' -> resultBuilder.append("0010")
                    '3' -> resultBuilder.append("0011")
                    '4' -> resultBuilder.append("0100")
                    '5' -> resultBuilder.append("0101")
                    '6' -> resultBuilder.append("0110")
                    '7' -> resultBuilder.append("0111")
                    '8' -> resultBuilder.append("1000")
                    '9' -> resultBuilder.append("1001")
                    'A' -> resultBuilder.append("1010")
                    'B' -> resultBuilder.append("1011")
                    'C' -> resultBuilder.append("1100")
                    'D' -> resultBuilder.append("1101")
                    'E' -> resultBuilder.append("1110")
                    'F' -> resultBuilder.append("1111")
                }
                // An even index marks the first digit of a pair, so octetSpacer splits the two
                // nibbles.
                if (idx % 2 == 0) {
                    resultBuilder.append(octetSpacer)
                } else if (idx < len - 1) {
                    resultBuilder.append(byteSpacer)
                }
            }
            return resultBuilder.toString()
        }
        // endregion

        // region other helper functions
        fun checkArgument(condition: Boolean, message: String) {
            // Logs the message as an error before throwing, so a failed length check in LE or BE
            // shows in the log even when the caller catches the exception.
            if (!condition) {
                Log.e(LOG_TAG, message)
                throw IllegalArgumentException(message)
            }
        }

        /**
         * Adds up the sizes of all arrays; an empty list gives 0, and the early return only skips
         * the loop.
         */
        fun sizeOfListContent(array: List<ByteArray>): Int {
            if (array.isEmpty()) {
                return 0
            }
            var result = 0
            for (item in array) {
                result += item.size
            }
            return result
        }

        fun join(vararg items: ByteArray): ByteArray {
            return join(items.toList())
        }

        /**
         * Concatenates the parts in list order into one array of the summed size; empty parts add
         * nothing, and an empty list returns a new empty array.
         */
        fun join(array: List<ByteArray>): ByteArray {
            if (array.isEmpty()) {
                return byteArrayOf()
            }
            val dataSize = sizeOfListContent(array)
            val result = ByteArray(dataSize)
            var writeToIdx = 0
            for (part in array) {
                // writeToIdx is the running total of earlier part sizes, so parts of sizes 2 and 3
                // land at offsets 0 and 2.
                part.copyInto(result, writeToIdx)
                writeToIdx += part.size
            }
            return result
        }

        fun fromIntVal(x: Int): Byte {
            // Keeps only the low eight bits: 255 becomes -1, 256 becomes 0, and 300 becomes 44.
            return (x and 0xff).toByte()
        }

        fun toIntVal(x: Byte): Int {
            // Masking undoes sign extension, so byte -1 maps to 255 and results stay in 0..255.
            return x.toInt() and 0xff
        }
        // endregion
    }

    // region integer to bytes conversion
    class LE {
        /**
         * Little-endian codecs: index 0 holds the least significant byte. Readers start at offset
         * and need at least the type's width in bytes from there.
         */
        companion object {
            /**
             * Little-endian, i.e. LSB first
             * Example: int x = 0xdeadbeef;
             * The big-endian layout (MSB first):
             * deadbeef
             * The little-endian layout (LSB first):
             * efbeadde
             */
            fun fromInt64(value: Long): ByteArray {
                val resultBytes = ByteArray(LONG_BYTESISE)
                var n: Long = value
                for (i in 0 until LONG_BYTESISE) {
                    // Takes the current low byte, then shifts it away arithmetically; the sign
                    // bits that fill the top never reach the result because only eight bytes are
                    // written. 0x0102030405060708 gives 08 07 06 05 04 03 02 01.
                    val m: Long = n and 0x00ff
                    resultBytes.set(i, m.toByte())
                    n = n shr BYTE_BITS
                }
                return resultBytes
            }

            fun toInt64(bytes: ByteArray, offset: Int = 0): Long {
                // Needs eight bytes from offset, so an array of size 10 allows offsets up to 2.
                checkArgument(bytes.size - offset >= LONG_BYTESISE, message = "array with offset too small: ${bytes.size} - $offset < $LONG_BYTESISE")
                // The infix and and shl apply left to right, so each byte is masked to 0..255
                // before it is shifted; without the mask a negative byte would set every higher
                // bit.
                return 0L or
                        (0xffL and bytes[offset + 7].toLong() shl Byte.SIZE_BITS * 7) or
                        (0xffL and bytes[offset + 6].toLong() shl Byte.SIZE_BITS * 6) or
                        (0xffL and bytes[offset + 5].toLong() shl Byte.SIZE_BITS * 5) or
                        (0xffL and bytes[offset + 4].toLong() shl Byte.SIZE_BITS * 4) or
                        (0xffL and bytes[offset + 3].toLong() shl Byte.SIZE_BITS * 3) or
                        (0xffL and bytes[offset + 2].toLong() shl Byte.SIZE_BITS * 2) or
                        (0xffL and bytes[offset + 1].toLong() shl Byte.SIZE_BITS ) or
                        (0xffL and bytes[offset + 0].toLong() shl 0)
            }

            fun fromInt32(value: Int): ByteArray {
                val resultBytes = ByteArray(INT_BYTESISE)
                var n: Int = value
                for (i in 0 until INT_BYTESISE) {
                    // Uses the same low-byte-first loop over four bytes: 0x12345678 gives 78 56 34
                    // 12.
                    val m: Int = n and 0x00ff
                    resultBytes.set(i, m.toByte())
                    n = n shr BYTE_BITS
                }
                return resultBytes
            }
            fun toInt32(bytes: ByteArray, offset: Int = 0): Int {
                checkArgument(bytes.size - offset >= INT_BYTESISE, "array with offset too small: ${bytes.size} - $offset < $INT_BYTESISE")
                // {0xEF, 0xBE, 0xAD, 0xDE} reads as 0xDEADBEEF, which as a signed Int is
                // -559038737.
                return 0 or
                        (0xff and bytes[offset + 3].toInt() shl Byte.SIZE_BITS * 3) or
                        (0xff and bytes[offset + 2].toInt() shl Byte.SIZE_BITS * 2) or
                        (0xff and bytes[offset + 1].toInt() shl Byte.SIZE_BITS ) or
                        (0xff and bytes[offset + 0].toInt() shl 0)
            }
            fun fromInt16(value: Short): ByteArray {
                val resultBytes = ByteArray(SHORT_BYTESISE)
                // Widening to Int sign-extends, but only the two low bytes are written, so -2
                // gives FE FF.
                var n: Int = value.toInt()
                for (i in 0 until SHORT_BYTESISE) {
                    val m = n and 0x00ff
                    resultBytes.set(i, m.toByte())
                    n = n shr BYTE_BITS
                }
                return resultBytes
            }
            fun toInt16(bytes: ByteArray, offset: Int = 0): Short {
                checkArgument(bytes.size - offset >= SHORT_BYTESISE, "array with offset too small: ${bytes.size} - $offset < $SHORT_BYTESISE")
                // The 0xffff mask and toShort keep the 16-bit pattern, so {0x00, 0x80} gives
                // -32768 and {0xFF, 0x7F} gives 32767.
                return ((0 or
                        (0xff and bytes[offset + 1].toInt() shl Byte.SIZE_BITS) or
                        (0xff and bytes[offset + 0].toInt() shl 0)) and 0xffff)
                        .toShort()
            }
        }
    }
    /**
     * Big-endian mirror of LE: index 0 holds the most significant byte, with the same width and
     * offset rules.
     */
    class BE {
        companion object {
            /**
             * Big-endian, i.e. MSB first
             * Example: int x = 0xdeadbeef;
             * The big-endian layout (MSB first):
             * deadbeef
             * The little-endian layout (LSB first):
             * efbeadde
             */
            fun fromInt64(value: Long): ByteArray {
                val resultBytes = ByteArray(LONG_BYTESISE)
                var n: Long = value
                // Filling from the last index down puts the low byte at the end, so
                // 0x0102030405060708 gives 01 02 03 04 05 06 07 08.
                for (i in LONG_BYTESISE - 1 downTo 0) {
                    val m: Long = n and 0x00ff
                    resultBytes.set(i, m.toByte())
                    n = n shr BYTE_BITS
                }
                return resultBytes
            }

            fun toInt64(bytes: ByteArray, offset: Int = 0): Long {
                checkArgument(bytes.size - offset >= LONG_BYTESISE, "array with offset too small: ${bytes.size} - $offset < $LONG_BYTESISE")
                // The byte at offset+0 gets the largest shift, and each byte is masked before
                // shifting, as in LE.toInt64.
                return 0L or
                        (0xffL and bytes[offset + 0].toLong() shl Byte.SIZE_BITS * 7) or
                        (0xffL and bytes[offset + 1].toLong() shl Byte.SIZE_BITS * 6) or
                        (0xffL and bytes[offset + 2].toLong() shl Byte.SIZE_BITS * 5) or
                        (0xffL and bytes[offset + 3].toLong() shl Byte.SIZE_BITS * 4) or
                        (0xffL and bytes[offset + 4].toLong() shl Byte.SIZE_BITS * 3) or
                        (0xffL and bytes[offset + 5].toLong() shl Byte.SIZE_BITS * 2) or
                        (0xffL and bytes[offset + 6].toLong() shl Byte.SIZE_BITS ) or
                        (0xffL and bytes[offset + 7].toLong() shl 0)
            }

            fun fromInt32(value: Int): ByteArray {
                val resultBytes = ByteArray(INT_BYTESISE)
                var n: Int = value
                // 0x12345678 gives 12 34 56 78.
                for (i in INT_BYTESISE - 1 downTo 0) {
                    val m: Int = n and 0x00ff
                    resultBytes.set(i, m.toByte())
                    n = n shr BYTE_BITS
                }
                return resultBytes
            }

            fun toInt32(bytes: ByteArray, offset: Int = 0): Int {
                checkArgument(bytes.size - offset >= INT_BYTESISE, "array with offset too small: ${bytes.size} - $offset < $INT_BYTESISE")
                // {0xDE, 0xAD, 0xBE, 0xEF} reads back as 0xDEADBEEF.
                return 0 or
                        (0xff and bytes[offset + 0].toInt() shl Byte.SIZE_BITS * 3) or
                        (0xff and bytes[offset + 1].toInt() shl Byte.SIZE_BITS * 2) or
                        (0xff and bytes[offset + 2].toInt() shl Byte.SIZE_BITS ) or
                        (0xff and bytes[offset + 3].toInt() shl 0)
            }

            fun fromInt16(value: Short): ByteArray {
                val resultBytes = ByteArray(SHORT_BYTESISE)
                var n: Int = value.toInt()
                // -2 gives FF FE, since only the two low bytes of the sign-extended Int are kept.
                for (i in SHORT_BYTESISE - 1 downTo 0) {
                    val m = n and 0x00ff
                    resultBytes.set(i, m.toByte())
                    n = n shr BYTE_BITS
                }
                return resultBytes
            }

            fun toInt16(bytes: ByteArray, offset: Int = 0): Short {
                checkArgument(bytes.size - offset >= SHORT_BYTESISE, "array with offset too small: ${bytes.size} - $offset < $SHORT_BYTESISE")
                // {0x80, 0x00} gives -32768 after the 0xffff mask and toShort.
                return ((0 or
                        (0xff and bytes[offset + 0].toInt() shl Byte.SIZE_BITS) or
                        (0xff and bytes[offset + 1].toInt() shl 0)) and 0xffff)
                        .toShort()
            }
        }
    }
    // endregion
}
