/*
 * Holds the project identifiers and a device ID string used for licensing. On first read, the
 * device ID fills an ApproachData with the current window's owner activity and runs Construct on
 * it. It then maps the builder's outcome to text: the published ID (made fixed-length and
 * uppercase hex when a resize is needed), the word Demo, or a thrown exception.
 */
package com.garrolor.simplescana.common.lic

import android.app.Activity
import com.garrolor.simplescana.common.data.bytes.BytesCv
import com.garrolor.simplescana.common.lic.deviceid.Construct
import com.garrolor.simplescana.common.lic.deviceid.RawDeviceId
import com.garrolor.simplescana.common.lic.deviceid.approaches.ApproachData
import com.garrolor.simplescana.data.App

class LicenseInfo {
    companion object{
        val projectNr: String = "SimpleScanA"

        val companyNrPub: String = ""
        val companyNrKey: String = ""

        /**
         * Computed once and cached; if failed throws, lazy stores no value, so the next read runs
         * the whole lookup again.
         */
        val deviceID: String by lazy {
            val data = ApproachData()
            data.activity = App.currentWindowHandler?.owner as Activity?
            Construct().getDeviceID(data)

            // Returned as is only if evaluateResult calls none of the callbacks.
            var did = "------"
            data.builder.evaluateResult(object : RawDeviceId.Builder.EvaluateResultInterface {
                override fun success(deviceId: RawDeviceId) {
                    did = if (deviceId.resizeNeeded) {
                        BytesCv.toHexString(Generator.createFixedID(deviceId.published, Generator.KEY_LEN_BYTEARRAY)).uppercase()
                    } else deviceId.getPublishedString()
                }

                override fun failed(builder: RawDeviceId.Builder) {
                    throw IllegalArgumentException(builder.getShortErrorDescription())
                }

                override fun demoOnly(builder: RawDeviceId.Builder) {
                    did = "Demo"
                }
            })
            did
        }
    }
}
