/*
 * Escapes text so it can sit inside one CSV field, and restores it on reading. toForeign keeps
 * printable ASCII as it is. It replaces control characters, non-ASCII characters, ';' and the
 * escape character '&' with '&' plus the six-digit decimal code of the character. toSelf reads
 * those frames back into characters, so both directions must agree on the frame length.
 */
package com.garrolor.simplescana.common.data.csv.typeConverters

import android.util.Log
import com.garrolor.simplescana.common.data.TypeConverterInterface
import com.garrolor.simplescana.common.extensions.getMessage

class CsvSaveStringConverter : TypeConverterInterface<String, String> {
    companion object {
        val instance = CsvSaveStringConverter()

        private const val ESC_CHAR: Char = '&'
        private const val ESC_DATALEN: Int = 6
        private const val ESC_CHARLEN: Int = 1

        /**
         * One escape frame is seven characters long: the '&' and six digits.
         */
        private const val ESC_FRAMELEN: Int = ESC_CHARLEN + ESC_DATALEN
        private const val CHAR_SPACE = ' '
        private const val CHAR_LASTASCII: Char = '\u007F'
        private const val CHAR_CSVSEPARATION  = ';'

        private fun noEscapeNeeded(c: Char): Boolean {
            if (c < CHAR_SPACE) return false
            if (c > CHAR_LASTASCII) return false
            if (c == ESC_CHAR) return false
            if (c == CHAR_CSVSEPARATION) return false
            return true
        }

        /**
         * Accepts exactly the characters that escaped output may contain: those passed through
         * unescaped, plus '&' itself.
         */
        fun validateSaveChar(c: Char): Boolean {
            return when {
                noEscapeNeeded(c) -> true
                c == ESC_CHAR -> true
                else -> false
            }
        }

        // Characters that need escaping are written as ESC_CHAR followed by their zero-padded decimal code.
        private fun toSaveString(foreign: String): String {
            val out = StringBuilder()
            for (pos1 in foreign.indices) {
                val c = foreign[pos1]
                if (noEscapeNeeded(c)) {
                    out.append(c)
                } else {
                    out.append(ESC_CHAR)
                    val ci = c.code
                    // Example: ';' has code 59 and becomes "&000059". Even the largest Char code,
                    // 65535, fits in six digits.
                    out.append(ci.toString().padStart(ESC_DATALEN, '0'))
                }
            }
            // Rechecks the output and throws if any character falls outside the escaped alphabet.
            for (pos1 in out.indices) {
                val c = out[pos1]
                if (!validateSaveChar(c)) throw IllegalArgumentException("toSaveString failed with charvalue ${c.code}!")
            }
            return out.toString()
        }

        private fun fromSaveString(self: String): String {
            return try {
                if (self.isEmpty()) return self

                // Text without '&' contains no frames, so it is returned unchanged.
                if (self.indexOf(ESC_CHAR) == -1) return self

                val result = StringBuilder(self.length)
                var i = 0
                var c: Char
                while (i < self.length) {
                    c = self[i]
                    if (c != ESC_CHAR) {
                        result.append(c)
                        i++
                        continue
                    }
                    // Reads the six digits after '&'. For "a&000059b" at i = 1 this is "000059",
                    // which gives ';', and i then jumps to 8. A truncated frame or non-digit
                    // characters throw here.
                    val numberCodeString = self.substring(i + ESC_CHARLEN, i + ESC_DATALEN + ESC_CHARLEN)
                    val code = numberCodeString.toInt()
                    val charOfNumberCode = code.toChar()
                    result.append(charOfNumberCode)
                    i += ESC_FRAMELEN
                    continue
                }
                result.toString()
            } catch (ex: Exception) {
                val message = ex.getMessage()
                Log.d("CsvSaveStringConverter", message)
                throw ex
            }
        }
    }

    override fun toSelf(foreign: String): String {
        return fromSaveString(foreign)
    }

    override fun toForeign(self: String): String {
        return toSaveString(self)

    }
}
