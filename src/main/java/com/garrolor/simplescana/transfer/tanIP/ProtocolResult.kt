/*
 * Outcome of a transfer: success with an empty message, or failure with its reason.
 */
package com.garrolor.simplescana.transfer.tanIP

class ProtocolResult(val success: Boolean, val errorMessage: String) {
    companion object {
        fun success(): ProtocolResult = ProtocolResult(true, "")

        fun error(errorMessage: String): ProtocolResult = ProtocolResult(false, errorMessage)
    }
}
