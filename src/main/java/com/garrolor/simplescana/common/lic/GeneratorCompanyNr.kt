/*
 * Converts a company number between its public text and a hex key by XOR-masking its bytes. The
 * mask depends only on length and position, so applying xorCrypt twice restores the original
 * bytes.
 */
package com.garrolor.simplescana.common.lic

import com.garrolor.simplescana.common.data.bytes.BytesCv

class GeneratorCompanyNr {
    companion object {
        fun keyFromPub(text: String): String {
            val plain = text
            val plainBytes = BytesCv.fromString(plain)

            val cryptBytes = xorCrypt(plainBytes)
            return BytesCv.toHexString(cryptBytes)
        }

        fun pubFromKey(text: String): String {
            // Text that is not valid hex gives an empty string.
            val hexKey = BytesCv.fromHexStringOrNull(text) ?: return ""

            val plainBytes = xorCrypt(hexKey)
            return BytesCv.toString(plainBytes)
        }

        fun xorCrypt(o: ByteArray): ByteArray {
            val cryptBytes = ByteArray(o.size)
            for (i in o.indices) {
                // The mask is (size + 73 + 3i) truncated to a byte; for a two-byte input the masks
                // are 75 and 78.
                cryptBytes[i] = (o.size + 73 + 3 * i).toByte().toInt().xor(o[i].toInt()).toByte()
            }
            return cryptBytes
        }
    }
}
