/*
 * Builds and verifies six-byte license keys written as 12 hex characters. The plain key is a
 * five-byte app ID followed by one option byte. createFixedID folds the app ID from the optional
 * company number, the device ID and the project number. The whole six bytes are then run through
 * Crypt6Bytes with a CryptModifier. isValid decrypts a key and compares its first five bytes with
 * an app ID rebuilt from the expected inputs, and getOption returns the sixth decrypted byte.
 */
package com.garrolor.simplescana.common.lic

import com.garrolor.simplescana.common.data.bytes.BytesCv
import com.garrolor.simplescana.common.lic.generator_.Crypt6Bytes
import com.garrolor.simplescana.common.lic.generator_.CryptModifier

class Generator {
    companion object {
        /**
         * Returns exactly fixedLen bytes. Longer input is folded by XOR at position i % fixedLen;
         * for example, seven bytes into five XOR bytes 5 and 6 into positions 0 and 1. Shorter
         * input is zero-padded at the end, and equal-length input is returned as the same array.
         */
        fun createFixedID(b: ByteArray, fixedLen: Int): ByteArray {
            if (b.size > fixedLen) {
                val b1 = ByteArray(fixedLen)
                for (i in b1.indices) {
                    b1[i] = 0
                }
                for (i in b.indices) {
                    b1[i % fixedLen] = b1[i % fixedLen].toInt().xor(b[i].toInt()).toByte()
                }
                return b1

            } else if (b.size < fixedLen) {
                val b1 = ByteArray(fixedLen)
                for (i in b1.indices) {
                    b1[i] = 0
                }
                b.copyInto(b1)
                return b1
            } else {
                return b
            }
        }

        /**
         * Only the format is checked here; whether the key matches this device is decided
         * separately by isValid.
         */
        fun getOption(strKey: String, cm: CryptModifier): Byte {
            val bytesKey = BytesCv.fromHexStringOrNull(strKey)
            if (bytesKey == null) {
                return INVALID_OPTION
            } else if (bytesKey.size != KEY_LEN_BYTEARRAY) {
                return INVALID_OPTION
            } else {
                val bytesDecrypted = Crypt6Bytes.decrypt(bytesKey, cm)

                val optionByte = bytesDecrypted[bytesDecrypted.size - 1]

                return optionByte
            }
        }

        private fun createKeyApp(companyNrKey: String, projectNr: String, deviceID: String): ByteArray {
            val bytesKeyApp: ByteArray

            // With an empty company number, only the device ID and project number feed the ID.
            // Otherwise the company number is first turned back into its public text by
            // GeneratorCompanyNr.pubFromKey.
            if (companyNrKey == "") {
                bytesKeyApp =
                    BytesCv.fromString(deviceID) +
                            BytesCv.fromString(projectNr)
            } else {
                val strCompanyNrPub = GeneratorCompanyNr.pubFromKey(companyNrKey)

                bytesKeyApp =
                    BytesCv.fromString(strCompanyNrPub) +
                            BytesCv.fromString(deviceID) +
                            BytesCv.fromString(projectNr)
            }
            val bytesKeyAppFixed = createFixedID(bytesKeyApp, KEYAPP_LEN_BYTEARRAY)

            return bytesKeyAppFixed
        }

        fun isValid(
            companyNrKey: String,
            cmpProjectNr: String,
            cmpDeviceID: String,
            strKey: String,
            cm: CryptModifier
        ): Boolean {
            val bytesKey = BytesCv.fromHexStringOrNull(strKey)
            if (bytesKey == null) {
                return false //no valid hex string
            } else if (bytesKey.size != KEY_LEN_BYTEARRAY) {
                return false
            } else {
                val bytesDecrypted = Crypt6Bytes.decrypt(bytesKey, cm)

                val bytesKeyApp = createKeyApp(companyNrKey, cmpProjectNr, cmpDeviceID)

                // Only the five app-ID bytes are compared; the option byte at index 5 is not
                // checked here.
                for (i in bytesKeyApp.indices) {
                    if (bytesDecrypted[i] != bytesKeyApp[i]) {
                        return false
                    }
                }
            }

            return true
        }

        fun createKey_DebugOptions(
            companyNrKey: String,
            projectNr: String,
            deviceID: String,
            option: Byte,
            cm: CryptModifier,
            encrypt: Boolean
        ): String {
            // Five app-ID bytes plus the option byte give the six bytes Crypt6Bytes works on.
            val bytesKey2 = createKeyApp(companyNrKey, projectNr, deviceID) + option

            val bytesEncrypted: ByteArray
            // With encrypt false, the returned hex shows the unencrypted app ID and option layout.
            if (encrypt) {
                bytesEncrypted = Crypt6Bytes.encrypt(bytesKey2, cm)
            } else {
                bytesEncrypted = bytesKey2
            }

            val strKey = BytesCv.toHexString(bytesEncrypted).uppercase()
            return strKey
        }

        fun createKey(
            companyNrKey: String,
            projectNr: String,
            deviceID: String,
            option: Byte,
            cm: CryptModifier
        ): String {
            return createKey_DebugOptions(companyNrKey, projectNr, deviceID, option, cm, true)
        }

        public val KEYOPTION_LEN_BYTEARRAY = 1 //00 bytes Option
        /**
         * Four plus one gives the five-byte app ID. KEY_LEN_BYTEARRAY adds one more byte for the
         * option, giving 6 bytes and 12 hex characters.
         */
        public val KEYAPP_LEN_BYTEARRAY = (4 + KEYOPTION_LEN_BYTEARRAY)
        public val KEY_LEN_BYTEARRAY = (1 + KEYAPP_LEN_BYTEARRAY)
        public val KEY_LEN_HEX = (2 * KEY_LEN_BYTEARRAY) //000000000000 12 chars

        /**
         * getOption returns this value for malformed keys, and KeyInfo treats it as no valid
         * option, so 127 cannot serve as a real option.
         */
        public val INVALID_OPTION = 127.toByte()
    }
}
