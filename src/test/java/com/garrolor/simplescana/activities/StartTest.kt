package com.garrolor.simplescana.activities

import com.garrolor.simplescana.Device
import com.garrolor.simplescana.R
import com.garrolor.simplescana.activities.common.LicenseActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Test
    fun freshStartShowsLicenceThenDemoOpensMainMenu() {
        val device = Device().grantPermissions().launch()
        assertTrue(device.top is LicenseActivity)
        assertEquals("Demo", device.view<android.widget.TextView>(R.id.deviceIdValue).text.toString())

        device.click(R.id.buttonDemo).dialogClick(R.id.buttonYes)
        assertTrue(device.top.javaClass.name, device.top is MainmenuActivity)
    }
}
