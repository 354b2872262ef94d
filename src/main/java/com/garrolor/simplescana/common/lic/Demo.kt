/*
 * Creates and checks time-limited demo keys of the form "Demo#" followed by the uppercase hex of
 * the little-endian epoch-millisecond creation time. generateKey also stores a hex copy of the key
 * in the keyParity64 config entry. isExpired requires that stored copy to exist and to give the
 * same remaining time as the entered key. Each key allows SECONDS_FOR_TESTING seconds of use.
 */
package com.garrolor.simplescana.common.lic

import com.garrolor.simplescana.common.data.bytes.BytesCv
import com.garrolor.simplescana.data.App
import org.threeten.bp.Duration
import org.threeten.bp.Instant

class Demo {
    companion object {
        public val LICENSE_VALUE = "Demo"
        /**
         * 60 * 60 * 24 * 30 = 2592000 seconds, which is 30 days.
         */
        public val SECONDS_FOR_TESTING = (60 * 60 * 24 * 30)

        /**
         * Case-insensitive substring test, so any key containing "demo" in any letter case counts
         * as a demo key.
         */
        public fun isDemo(uncheckedKey: String): Boolean { return uncheckedKey.contains(LICENSE_VALUE, true) }

        fun doublecheckWriteKey(v: String) {
            // Stores the key's bytes as hex rather than the raw string; doublecheckReadKey
            // reverses this.
            val hex = BytesCv.toHexString(BytesCv.fromString(v))
            App.config.license.keyParity64.set(hex)
        }
        fun doublecheckReadKey(): String {
            val hex = App.config.license.keyParity64.value

            val bytesOrNull = BytesCv.fromHexStringOrNull(hex)

            // An entry that is not valid hex reads back as an empty string, the same as a deleted
            // entry.
            if (bytesOrNull != null) return (BytesCv.toString(bytesOrNull))
            else return ""
        }
        fun doublecheckDeleteKey() {
            App.config.license.keyParity64.set("")
        }

        fun generateTimestamp(): String {
            val now = Instant.now().toEpochMilli()

            val ble = BytesCv.LE
            val bled = ble.fromInt64(now)

            val hexle = BytesCv.toHexString(bled)
            return hexle.uppercase()
        }


        fun generateKey(): String {
            val key = "${LICENSE_VALUE}#${generateTimestamp()}"
            doublecheckWriteKey(key)
            return key
        }

        fun getTimestamp(uncheckedKey: String): Instant {
            // Takes the text after the first "#"; a key without "#" throws
            // IndexOutOfBoundsException.
            val timestampHex = uncheckedKey.split("#")[1]

            val ble = BytesCv.LE
            val bdList = BytesCv.fromHexString(timestampHex)

            val timestamp = ble.toInt64(bdList)

            val time = Instant.ofEpochMilli(timestamp)
		    return time
        }

        fun getLeftSeconds(dtDemo:Instant, dtNow:Instant): Long {
            val dtSpan = Duration.between(dtDemo, dtNow)
            // Example: a key created 10 days ago leaves 2592000 - 864000 = 1728000 seconds. After
            // 30 days the result is clamped to 0.
            var leftSeconds = (SECONDS_FOR_TESTING - dtSpan.seconds)
            if (leftSeconds < 0) leftSeconds = 0

            // A creation time later than dtNow makes the span negative, so the remainder exceeds
            // the full period and is reported as 0.
            if(leftSeconds > SECONDS_FOR_TESTING) return 0//protect clock change because timestamp in future

            return leftSeconds
        }

        fun isExpired(uncheckedKey: String, instantNow: Instant = Instant.now()):Boolean {
            val dtDemo = Demo.getTimestamp(uncheckedKey)

            val leftSeconds1 = Demo.getLeftSeconds(dtDemo, instantNow)
            if(leftSeconds1 < 1) return true

            // Without a stored copy the key counts as expired, so a demo key only works where
            // generateKey stored it.
            val secondKey = doublecheckReadKey()
            if(secondKey == "") return true // not yet used on first check

            val dtDemo2 = Demo.getTimestamp(secondKey)
            val leftSeconds2 = getLeftSeconds(dtDemo2, instantNow)
            if(leftSeconds2 < 1) return true

            // Both remainders use the same instantNow, so they differ only when the two keys carry
            // different timestamps.
            return (leftSeconds1 != leftSeconds2)
        }

        fun alreadyUsed(): Boolean {
            val doublecheckKey = doublecheckReadKey()
            return (doublecheckKey != "")
        }
        fun deleteKey() { doublecheckDeleteKey() }
    }
}
