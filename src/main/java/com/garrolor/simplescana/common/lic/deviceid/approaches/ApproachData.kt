/*
 * Holds the builder that every approach writes its result into, plus the optional Activity some
 * approaches need.
 */
package com.garrolor.simplescana.common.lic.deviceid.approaches

import android.app.Activity
import com.garrolor.simplescana.common.lic.deviceid.RawDeviceId

class ApproachData {

    val builder = RawDeviceId.Builder()
    var activity: Activity? = null

}
