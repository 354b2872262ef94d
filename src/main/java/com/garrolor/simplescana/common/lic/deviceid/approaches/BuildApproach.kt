/*
 * Derives a device id from Build properties and the hardware serial, and records it on the shared
 * builder as a published string. getUniqueId throws inside the tryCatch block when the serial is
 * null or "unknown", so no success is set in that case.
 */
package com.garrolor.simplescana.common.lic.deviceid.approaches

import android.annotation.SuppressLint
import android.os.Build
import com.garrolor.simplescana.common.lic.deviceid.RawDeviceId
import java.util.UUID

class BuildApproach : ApproachInterface {

    override fun getDeviceID(approachData: ApproachData) {
        with(approachData.builder) {
            current.method = "BuilderApproach"
            execute("Determine device id via Build.") {
                tryCatch {
                    val uniqueId = getUniqueId(this)
                    setSuccess(RawDeviceId.From.publishedString(uniqueId))
                }
            }
        }
    }

    @SuppressLint("HardwareIds")
    fun getUniqueId(builder: RawDeviceId.Builder): String {
        // Seven digits follow the prefix, each being a string length mod 10; for example, a BOARD
        // of length 12 contributes 2.
        val shortId = "35" +
                Build.BOARD.length % 10 +
                Build.BRAND.length % 10 +
                Build.SUPPORTED_ABIS[0].length % 10 +
                Build.DEVICE.length % 10 +
                Build.MANUFACTURER.length % 10 +
                Build.MODEL.length % 10 +
                Build.PRODUCT.length % 10

        // Build.SERIAL is read via reflection
        val serial = Build::class.java.getField("SERIAL").get(null)?.toString() ?: throw IllegalArgumentException("Value of Build field \"serial\" is null.")

        if (serial.equals("unknown", ignoreCase = true)) {
            throw IllegalArgumentException("Value of Build field \"serial\" is \"" + serial + "\".")
        }

        // Both hash codes are Ints widened with sign extension, so a negative hash fills the upper
        // 32 bits of its half with ones.
        return UUID(shortId.hashCode().toLong(), serial.hashCode().toLong()).toString()
    }

    override fun deleteDeviceID(approachData: ApproachData) {
        // nothing to do
    }

}
