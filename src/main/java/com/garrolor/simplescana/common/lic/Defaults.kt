/*
 * Holds process-wide defaults for the device ID and the CryptModifier. Each is created on first
 * read, from DeviceID or from Cm_Intern.factory(), and can be replaced through its setter. KeyInfo
 * reads cm from here.
 */
package com.garrolor.simplescana.common.lic

import com.garrolor.simplescana.common.lic.defaults_.Cm_Intern
import com.garrolor.simplescana.common.lic.defaults_.DeviceID
import com.garrolor.simplescana.common.lic.generator_.CryptModifier

class Defaults {
    companion object {
        private var _deviceID: String? = null
        /**
         * A value assigned before the first read means DeviceID is never consulted; assigning
         * later replaces the cached value.
         */
        var deviceID: String
            get() {
                if (_deviceID == null) {
                    _deviceID = DeviceID.deviceID
                }
                return _deviceID!!
            }
            set(value) {
                _deviceID = value
            }

        private var _cm: CryptModifier? = null
        var cm: CryptModifier
            get() {
                if (_cm == null) {
                    _cm = Cm_Intern.factory()
                }
                return _cm!!
            }
            set(value) {
                _cm = value
            }
    }
}
