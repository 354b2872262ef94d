package com.garrolor.simplescana.activities.settings.common.cortex

import android.widget.Button
import android.widget.Spinner
import com.garrolor.simplescana.Device
import com.garrolor.simplescana.R
import com.garrolor.simplescana.activities.MainmenuActivity
import com.garrolor.simplescana.activities.settings.common.CommonActivity
import com.garrolor.simplescana.data.App
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import com.garrolor.simplescana.AppTestRunner

@RunWith(AppTestRunner::class)
class CortexSettingsTest {
    private val notActive = "The scan engine licence is not active."

    /** Demo key, then main menu → Settings → General, where the Cortex engine is chosen. */
    private fun generalSettings(): Device {
        val device = Device().grantPermissions().launch().demo()
        assertTrue(device.top is MainmenuActivity)
        device.click(R.id.buttonSettings).click(R.id.buttonAllgemein)
        assertTrue(device.top.javaClass.name, device.top is CommonActivity)
        device.view<Spinner>(R.id.spinnerScanengine).setSelection(1)
        device.settle()
        assertTrue(device.view<Button>(R.id.buttonScanMethod).isEnabled)
        return device
    }

    /** Scan method opens the symbology list; it waits until the engine's licence state is read. */
    private fun Device.symbologies(): Device {
        click(R.id.buttonScanMethod)
        assertTrue(top.javaClass.name, top is SymbologyActivity)
        return waitFor { !(top as SymbologyActivity).windowHandler.wait.locklist.isLocked() }
    }

    @Test
    fun symbologyScreenShowsRefusedLicenceAndCanBeSavedReopenedAndLeft() {
        val device = generalSettings().symbologies()
        // the stand-in engine never holds an activated licence: one message, no switches
        assertEquals(listOf(notActive), device.texts().filter { it == notActive || it == "Enable all" })
        // turning the device recreates the screen with its message
        assertTrue(device.recreate().texts().contains(notActive))

        device.click(R.id.buttonSave).waitFor { device.top is CommonActivity }

        // the licence screen returns to a list rebuilt in place, not stacked on the old one
        device.symbologies().click(R.id.buttonLicenseSettings)
        assertTrue(device.top is LicenseActivity)
        device.click(R.id.buttonBack).waitFor { device.top is SymbologyActivity }
        device.waitFor { !(device.top as SymbologyActivity).windowHandler.wait.locklist.isLocked() }
        assertEquals(1, device.texts().count { it == notActive })

        device.click(R.id.buttonBack)
        assertTrue(device.top is CommonActivity)
    }

    @Test
    fun licenceScreenStoresKeyAndShowsRefusal() {
        val device = generalSettings().symbologies().click(R.id.buttonLicenseSettings)
        val licence = device.top as LicenseActivity
        device.type(R.id.editCortexProductKey, "CX-1234-5678")
        device.click(R.id.buttonActivateLicense).dialogClick(R.id.buttonOk)   // activate this key?
        assertEquals("CX-1234-5678", App.config.cortex.productKey.value)
        device.dialogClick(R.id.buttonOk)                                   // key saved, activating
        assertEquals("The licence server cannot be reached.", device.dialogText())
        assertTrue(licence.windowHandler.wait.locklist.isLocked())

        device.dialogClick(R.id.buttonOk)
        assertFalse(licence.windowHandler.wait.locklist.isLocked())
        device.click(R.id.buttonBack).waitFor { device.top is SymbologyActivity }
    }
}
