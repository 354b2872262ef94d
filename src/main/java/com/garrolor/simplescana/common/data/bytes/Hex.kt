package com.garrolor.simplescana.common.data.bytes

import com.garrolor.simplescana.common.data.bytes.BytesCv.Companion.toIntVal

class Hex {

    companion object{

        private const val BITS_PER_HEXCHAR = 4

        private val MASK_ALL = 0xFFFFFFFF.toInt()
        private val MASK_INVALID = MASK_ALL and (0xFFFFFF00.toInt())
        private val MASK_VALID = MASK_ALL and (0x000000FF.toInt())

        /**
         * Initializer for byte-to-hex-string-lookup on first access of the array.
         */
        private fun _initLookupToString(): Array<String> {
            // Uppercase and zero-padded, so every entry has exactly two chars, indexed by the
            // values 0..255.
            return Array<String>(256) { String.format("%02X", it) }
        }

        /**
         * Array of hex-strings as strings for fast lookup of bytes.
         * This has a size of one hex-string for every possible byte value.
         * Initialization occurs on first access.
         */
        private val _lookupToString: Array<String> by lazy { _initLookupToString() }

        @Suppress("SpellCheckingInspection")
        /**
         * Initializer for hex-to-byte-lookup on first access of the array.
         */
        private fun _initLookupToByteVal(): IntArray {

            // Every slot starts as MASK_ALL (-1), so any char that is not a hex digit looks up to
            // a value with MASK_INVALID bits set, which ToByte detects.
            val result = IntArray(256) { MASK_ALL }

            // Indices 0..15 map to themselves; 16..21 are the lowercase digits, e.g. index 16
            // ('a') gives 9 + 1 = 10.
            val hexVals = IntArray(22) {
                when (it) {
                    in 0..15 -> it
                    in 16..21 -> 9 + (it - 15)
                    else -> throw IllegalStateException("Programming error.")
                }

            }

            val hexChars = "0123456789ABCDEFabcdef"

            hexChars.forEachIndexed { index, char -> result[char.code] = hexVals[index] }

            return result
        }


        /**
         * Array of hex-strings as integers for fast lookup of hex-strings.
         * This has a length of 127 only (up to 0x7f character values),
         * because illegal values will be lookup up using this array to.
         * Initialization occurs on first access.
         */
        private val _lookupToByteVal: IntArray by lazy { _initLookupToByteVal() }

        /**
         * Build a hex-representation for the given byte.
         * This is a 2-char string representing the hex-digits of a byte.
         * A valid API-bridge will only receive valid bytes (signed byte -128..127),
         * so we do not do any boundary-checks here.
         * @param b The byte to represent as hex-string.
         * @return The hex-string for the given byte.
         */
        fun fromByte(b: Byte): String {
            return _lookupToString[toIntVal(b)]
        }

        /**
         * Build a hex-representation for the given byte-array.
         * This is a string of every previously hex-converted byte from the array.
         * @param bytes Array of bytes to represent as hex-string.
         * @return Hex-string representation of the given bytes.
         */
        fun fromBytes(bytes: ByteArray?): String {
            // Null and empty input both give an empty string.
            if (bytes == null) return ""
            if (bytes.isEmpty()) return ""
            // Char i comes from byte i / 2, digit i % 2: bytes 0x0A, 0xFF give "0AFF", and char 3
            // is byte 1, digit 1, 'F'.
            return String(CharArray(bytes.size * 2) { _lookupToString[toIntVal(bytes[it / 2])][it % 2] })
        }

        /**
         * Create a hex-representation for the given byte-array and
         * set the next hex-string between each pair of byte-strings.
         * A dash is a common spacer character, in UTF-16 this is not an issue for API-bridging.
         * @param bytes The array of bytes to represent as hex-string.
         * @param spacer Spacing string to place between the pairs of hex-strings.
         * @return The string representing the given bytes in hex, including the spacers.
         */
        fun fromBytes(bytes: ByteArray?, spacer: String): String {
            if (bytes == null) return ""
            if (bytes.isEmpty()) return ""
            // Exact final length: 3 bytes with "-" need 3 * 3 - 1 = 8 chars, as in "0A-FF-10".
            val result = StringBuilder(bytes.size * (2 + spacer.length) - spacer.length)
            bytes.forEachIndexed { index, b ->
                if (index > 0) result.append(spacer)
                val hex = _lookupToString[toIntVal(b)]
                result.append(hex[0])
                result.append(hex[1])
            }
            return result.toString()
        }

        /**
         * Get a byte-value for two chars representing the hex value of the byte (nibbles).
         * @param cHi The hex char of the high-nibble.
         * @param cLo The hex char of the low-nibble.
         * @return The byte represented by high-nibble and low-nibble.
         */
        fun ToByte(cHi: Char, cLo: Char): Byte {
            // A -1 lookup for either nibble sets high bits, e.g. -1 shl 4 is 0xFFFFFFF0; valid
            // 'A','F' give (10 shl 4) or 15 = 0xAF.
            val byteVal: Int = (_lookupToByteVal[cHi.code and MASK_VALID] shl BITS_PER_HEXCHAR) or
                    _lookupToByteVal[cLo.code and MASK_VALID]
            // Chars above 0xFF also set MASK_INVALID bits here, so a char whose low byte matches a
            // hex digit is still rejected.
            val invalidBytes = byteVal or ((cHi.code or cLo.code) and MASK_INVALID)
            if ((invalidBytes and MASK_INVALID) != 0) {
                // Only reached on failure; the high char is checked again on its own to choose the
                // message.
                if (((_lookupToByteVal[cHi.code and MASK_VALID] shl BITS_PER_HEXCHAR) or
                            (cHi.code and MASK_INVALID)) and MASK_INVALID != 0
                ) {
                    throw IllegalArgumentException("Invalid char in HEX-String-Byte at hi-byte.")
                } else {
                    throw IllegalArgumentException("Invalid char in HEX-String-Byte at lo-byte.")
                }
            }
            // When valid the char term adds nothing, so this equals byteVal; 0xAF becomes the
            // signed byte -81.
            return invalidBytes.toByte()
        }

        /**
         * Build an array of bytes from a clean hex-string.
         * @param s The clean (without line-breaks, spacers, prefixes, postfixes) hex-string.
         * @return The array of bytes represented by the hex-string.
         */
        fun toBytes(s: String?): ByteArray {
            if (s == null) return byteArrayOf()
            if (s == "") return byteArrayOf()
            // Each byte needs two chars, so odd length throws before any conversion; null and
            // empty give an empty array.
            if (s.length % 2 == 1) throw IllegalArgumentException("Odd length of HEX-String.")
            return ByteArray(s.length / 2) { ToByte(s[it * 2], s[it * 2 + 1]) }
        }
    }
}
