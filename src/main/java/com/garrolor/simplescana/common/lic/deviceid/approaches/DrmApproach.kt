/*
 * Reads the MediaDrm device unique id, trying each scheme UUID in DrmIDs.all in order. It stops at
 * the first attempt whose execute call returns true. The id is recorded as a confidential string,
 * and the MediaDrm instance is released in a finally block even when reading throws.
 */
package com.garrolor.simplescana.common.lic.deviceid.approaches

import android.media.MediaDrm
import android.os.Build
import com.garrolor.simplescana.common.lic.deviceid.RawDeviceId
import java.util.UUID

class DrmApproach : ApproachInterface {

    class DrmIDs {
        companion object {
            val COMMON_PSSH_UUID = UUID(1186680826959645954L, -5988876978535335093L)
            val CLEARKEY_UUID = UUID(-2129748144642739255L, 8654423357094679310L)
            val WIDEVINE_UUID = UUID(-1301668207276963122L, -6645017420763422227L)
            val PLAYREADY_UUID = UUID(-7348484286925749626L, -6083546864340672619L)

            /**
             * A new list is built on each access; its order decides which scheme is tried first.
             */
            val all: List<UUID>
                get() = listOf(WIDEVINE_UUID, COMMON_PSSH_UUID, CLEARKEY_UUID, PLAYREADY_UUID)
        }
    }

    override fun getDeviceID(approachData: ApproachData) {
        with(approachData.builder) {
            current.method = "DrmApproach"
            for (uuid in DrmIDs.all) {
                if (execute("Determine MAC address via MediaDrm.") {
                        tryCatch {
                            val uniqueId = getUniqueId(uuid)
                            if (uniqueId != null) {
                                setSuccess(RawDeviceId.From.confidentialString(uniqueId))
                            }
                        }
                    }) break
            }
        }
    }

    private fun getUniqueId(
        drmID: UUID
    ): String? {
        var ret: String? = null
        var md: MediaDrm? = null
        try {
            md = MediaDrm(drmID)
            // contentToString renders the bytes as signed decimals; for example, bytes 1 and 0xFE
            // give "[1, -2]".
            val id = md.getPropertyByteArray(MediaDrm.PROPERTY_DEVICE_UNIQUE_ID).contentToString()
            if (id.isNotEmpty()) {
                ret = id
            }
        } finally {
            // close is used from API 28 on and release below it; md stays null when the
            // constructor throws, so nothing is closed then.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                md?.close()
            } else {
                md?.release()
            }
        }
        return ret
    }

    override fun deleteDeviceID(approachData: ApproachData) {
        // nothing to do
    }

}
