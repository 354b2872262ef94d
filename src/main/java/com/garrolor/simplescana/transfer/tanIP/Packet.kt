/*
 * Represents one framed command with an optional payload, and converts that payload between raw
 * text and an escaped transport form. packData replaces each character outside the printable
 * range, and each escape or frame delimiter, with the escape sign and a six-digit decimal code.
 * unpackData reverses that, so the data field holds the escaped form and getUnpackedData and
 * setUnpackedData convert at the boundary.
 */
package com.garrolor.simplescana.transfer.tanIP

class Packet {
    var cmd: String = ""
    var data: String = ""

    companion object {
        val STX = '\u00A7'
        val ETX = '$'
        val RECSEP = '\r'
        val DATASEP = '='

        val DATAESCAPE = '%'

        /**
         * Both directions take the escape width from this string's length, so they stay in step
         * only while it has six characters.
         */
        val DATAESCAPENUMBERS = "000000"
        val MAXLEN = 900

        fun packData(str: String): String {
            if (str.isEmpty()) return ""

            val sb = StringBuilder(str.length)

            for (i in str.indices) {
                val c = str[i]
                // A carriage return is kept as-is even though it is below 32, while '%' (code 37)
                // becomes "%000037".
                if ((32.toChar() <= c && c <= 128.toChar()) &&
                    (c != DATAESCAPE && c != ETX && c != STX) ||
                    c == RECSEP
                ) {
                    sb.append(c)
                } else {
                    sb.append(DATAESCAPE)
                    sb.append(c.toInt().toString().padStart(DATAESCAPENUMBERS.length, '0'))
                }
            }

            return sb.toString()
        }

        fun unpackData(data: String): String {
            if (data.isEmpty()) return ""

            val sb = StringBuilder(data.length)

            var i = 0
            while (i < data.length) {
                val c = data[i]
                if (c == DATAESCAPE) {
                    val start = i + 1
                    val end = start + DATAESCAPENUMBERS.length
                    val num = if (end <= data.length) data.substring(start, end) else null
                    // A '%' that is not followed by six digits, including one too close to the
                    // end, is copied literally instead of failing.
                    val code = num?.takeIf { s -> s.all { it in '0'..'9' } }?.toInt()
                    if (code != null) {
                        sb.append(code.toChar())
                        // Jump to the last digit so that the loop's increment lands on the
                        // character after the escape.
                        i = end - 1
                    } else sb.append(c)
                } else sb.append(c)
                i++
            }

            return sb.toString()
        }

    }

    fun getUnpackedData(): String = unpackData(data)
    fun setUnpackedData(value: String) {
        data = packData(value)
    }
}
