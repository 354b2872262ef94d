/*
 * Tries each device-ID approach in turn against one shared ApproachData and stops at the first
 * that marks the builder done. Deletion instead goes through every approach.
 */
package com.garrolor.simplescana.common.lic.deviceid

import com.garrolor.simplescana.common.lic.deviceid.approaches.AppServerApproach
import com.garrolor.simplescana.common.lic.deviceid.approaches.ApproachData
import com.garrolor.simplescana.common.lic.deviceid.approaches.ApproachInterface
import com.garrolor.simplescana.common.lic.deviceid.approaches.RandomApproach

class Construct : ApproachInterface {
    private val approaches: List<ApproachInterface>

    init {
        // List order sets priority: RandomApproach runs before AppServerApproach.
        approaches = listOf(
            RandomApproach(),
            AppServerApproach()
        )
    }

    override fun getDeviceID(approachData: ApproachData) {
        for (ai in approaches) {
            ai.getDeviceID(approachData)
            if (approachData.builder.getDone()) break //den ersten Erfolgreichen annehmen...
        }
    }

    /**
     * Unlike lookup, this never stops early, so each approach is asked to delete its ID.
     */
    override fun deleteDeviceID(approachData: ApproachData) {
        for (ai in approaches) {
            ai.deleteDeviceID(approachData)
        }
    }
}
