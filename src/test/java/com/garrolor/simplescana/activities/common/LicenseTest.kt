/*
 * Robolectric tests of the licence screen. They cover a rejected key, and the 30-day demo expiring
 * after the main looper's clock is moved on. The second test needs threetenbp instrumented, so
 * that the demo's clock follows the device clock.
 */
package com.garrolor.simplescana.activities.common

import android.os.Looper
import com.garrolor.simplescana.AppTestRunner
import com.garrolor.simplescana.Device
import com.garrolor.simplescana.R
import com.garrolor.simplescana.data.App
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

@RunWith(AppTestRunner::class)
class LicenseTest {
    @Test
    fun anInvalidKeyIsRefusedAndNotStored() {
        val device = Device().grantPermissions().launch()
        // A made-up key is refused on OK, and the licence screen stays open with an error text.
        device.type(R.id.licenseKeyText, "A1F7-0C3B-99D2").click(R.id.buttonOk)
        assertTrue(device.top is LicenseActivity)
        assertTrue(device.texts().toString(), device.texts().any { it == device.top.getString(R.string.License_InvalidKey) })
        // The refused key is not written to the config.
        assertEquals("", App.config.license.key.value)
    }

    /** The demo's clock is threetenbp's: instrumented, it reads the device's clock, which the test moves on. */
    @Test
    @Config(instrumentedPackages = ["org.threeten.bp"])
    fun theDemoExpiresAfterThirtyDaysAndCannotBeTakenAgain() {
        Device().grantPermissions().launch().demo()
        // Moving the clock 30 days and 1 minute ahead puts it just past the end of the demo.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofDays(30).plusMinutes(1))

        val device = Device().grantPermissions().launch()
        // The expiry message is read before its dialog is dismissed.
        assertEquals(device.top.getString(R.string.License_demoExpired), device.dialogText().also { device.dialogClick(R.id.buttonOk) })
        assertTrue(device.top is LicenseActivity)

        // Taking the demo key a second time is refused.
        device.demo()
        assertEquals(device.top.getString(R.string.licenseActivity_denyAlreadyUsed), device.dialogText())
        // without a licence, leaving the licence screen closes the app
        device.dialogClick(R.id.buttonOk).top.onBackPressed()
        assertTrue(device.settle().activities.isEmpty())
    }
}
