/*
 * Obtains the device id from DisRetrieve using the Activity carried in ApproachData and records
 * the outcome on the shared builder. A successful retrieval becomes a published string, and known
 * error codes become failures with localized messages. An unavailable service is recorded as
 * demo-only rather than failed. Nothing is stored locally, so deleteDeviceID has no work to do.
 */
package com.garrolor.simplescana.common.lic.deviceid.approaches

import com.garrolor.appserver.dis.DisRetrieve
import com.garrolor.simplescana.R
import com.garrolor.simplescana.common.lic.deviceid.RawDeviceId

class AppServerApproach : ApproachInterface {

    override fun getDeviceID(approachData: ApproachData) {
        with(approachData.builder) {
            current.method = "AppServerApproach"
            execute("Determine device id AppServer approach.") {
                tryCatch {
                    approachData.activity.let {
                        // Without an Activity neither the retrieval nor the string resources can
                        // be reached, so the attempt fails early.
                        if (it == null) {
                            setFailed("Activity not set.")
                        } else {
                            val ret = DisRetrieve.execute(it)
                            if (ret.success) {
                                setSuccess(RawDeviceId.From.publishedString(ret.deviceId, false))
                            } else {
                                when (ret.errorCode) {
                                    DisRetrieve.ErrorCode.UNHANDLED_EXCEPTION -> setFailed(ret.unhandledMessage)
                                    DisRetrieve.ErrorCode.WRONG_ANSWER -> setFailed(it.getString(R.string.dis_state_wrongAnswer))
                                    DisRetrieve.ErrorCode.NO_RECORDS -> setFailed(it.getString(R.string.dis_state_noRecords))
                                    // No set call is made here for error codes not listed above.
                                    DisRetrieve.ErrorCode.SERVICE_NOT_AVAILABLE -> setDemoOnly(it.getString(R.string.dis_state_serviceNotAvailable))
                                    else -> {}
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    override fun deleteDeviceID(approachData: ApproachData) {
        // nothing to do
    }

}
