/*
 * Reads a device id stored as text in a file in the Activity's files directory and reports it as a
 * published string; deleteDeviceID removes that file. getRandom returns null when the file is
 * absent, and in that case no success is recorded.
 */
package com.garrolor.simplescana.common.lic.deviceid.approaches

import com.garrolor.simplescana.common.lic.deviceid.RawDeviceId
import java.io.File
import java.util.UUID

class RandomApproach : ApproachInterface {

    override fun getDeviceID(approachData: ApproachData) {
        with(approachData.builder) {
            current.method = "RandomApproach"
            execute("Determine device id random approach.") {
                tryCatch {
                    val randomId = getRandom(approachData)
                    if (randomId != null) {
                        setSuccess(RawDeviceId.From.publishedString(randomId))
                    }
                }
            }
        }
    }

    override fun deleteDeviceID(approachData: ApproachData) {
        val file = getFile(approachData)
        file.delete()
    }

    fun getRandom(approachData: ApproachData): String? {
        val randomFile = getFile(approachData)
        return if (randomFile.exists()) {
            return randomFile.readText()
        } else null
    }

    private fun createRandom(): String {
        return UUID.randomUUID().toString()
    }

    private fun getFile(approachData: ApproachData): File {
        // The !! throws NullPointerException when no Activity is set, so callers must set it
        // before getDeviceID or deleteDeviceID.
        val activity = approachData.activity!!
        return File(activity.filesDir, "deviceId.randomApproach.dat")
    }

}
