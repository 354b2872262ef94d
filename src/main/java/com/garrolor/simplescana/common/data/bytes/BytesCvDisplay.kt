package com.garrolor.simplescana.common.data.bytes

class BytesCvDisplay {
    companion object {
        /**
         * Shows the bytes of text in hex, e.g. "AB" gives "41 42", so hidden characters become
         * visible in logs.
         */
        fun toDisplay(text: String): String {
            return BytesCv.toHexString(BytesCv.fromString(text), " ")
        }
    }
}
