package com.garrolor.simplescana.common.lic.deviceid.approaches

/**
 * One way of obtaining a device id; results go into approachData.builder rather than a return
 * value.
 */
interface ApproachInterface {

    /**
     * Get the deviceID and set it to approachData.
     */
    fun getDeviceID(approachData: ApproachData)

    /**
     * Delete the device id for the approach if possible.
     */
    fun deleteDeviceID(approachData: ApproachData)

}
