/*
 * Forwards every read to LicenseInfo.deviceID, so all readers share its lazily computed value.
 */
package com.garrolor.simplescana.common.lic.defaults_

import com.garrolor.simplescana.common.lic.LicenseInfo

class DeviceID {
    companion object{
        val deviceID:String
            get(){
                return LicenseInfo.deviceID
            }
    }
}
