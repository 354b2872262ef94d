/*
 * Robolectric tests of what the app does at startup, each driving a fresh `Device` through
 * `grantPermissions()` and then `launch()`. The device id shown on the licence screen comes from a
 * content provider registered under `DisContract.PROVIDER_NAME`; with no provider registered, the
 * screen shows "Demo". Taking the demo key on one start changes what the next start shows: the
 * main menu with a remaining-time notice instead of the licence screen. A collection file that
 * cannot be read is replaced on the following start, and a warning dialog is shown.
 */
package com.garrolor.simplescana.activities

import android.content.ContentProvider
import android.content.ContentValues
import android.database.MatrixCursor
import android.net.Uri
import android.widget.TextView
import com.garrolor.appserver.dis.DisColumns
import com.garrolor.appserver.dis.DisContract
import com.garrolor.appserver.standin.DeviceIdProvider
import com.garrolor.simplescana.Device
import com.garrolor.simplescana.R
import com.garrolor.simplescana.activities.common.DeviceIdErrorActivity
import com.garrolor.simplescana.activities.common.InfoActivity
import com.garrolor.simplescana.activities.common.LicenseActivity
import com.garrolor.simplescana.common.lic.LicenseInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowDialog
import java.io.File
import com.garrolor.simplescana.AppTestRunner

@RunWith(AppTestRunner::class)
class StartTest {
    @Test
    fun freshStartShowsLicenceThenDemoOpensMainMenu() {
        // With nothing stored yet, the first screen is the licence screen, which shows the project
        // number and the "Demo" device id.
        val device = Device().grantPermissions().launch()
        assertTrue(device.top is LicenseActivity)
        assertEquals(LicenseInfo.projectNr, device.view<TextView>(R.id.projectNrValue).text.toString())
        assertEquals("Demo", device.view<TextView>(R.id.deviceIdValue).text.toString())

        // The demo button asks for confirmation, and only the Yes in that dialog leads on to the
        // main menu.
        device.click(R.id.buttonDemo).dialogClick(R.id.buttonYes)
        assertTrue(device.top.javaClass.name, device.top is MainmenuActivity)
    }

    @Test
    fun deviceIdComesFromTheAppServer() {
        // The id is set before the provider is registered under the contract's authority, so the
        // licence screen reads "A1B2C3" from it on launch.
        DeviceIdProvider.deviceId = "A1B2C3"
        Robolectric.setupContentProvider(DeviceIdProvider::class.java, DisContract.PROVIDER_NAME)
        val device = Device().grantPermissions().launch()
        assertEquals("A1B2C3", device.view<TextView>(R.id.deviceIdValue).text.toString())
    }

    /**
     * Answers every query with a single row whose id is "A1B2C3" and whose answer is "0"; insert,
     * update and delete change nothing.
     */
    class WrongAnswerProvider : ContentProvider() {
        override fun onCreate() = true
        override fun query(uri: Uri, p: Array<out String>?, s: String?, a: Array<out String>?, o: String?) =
            MatrixCursor(arrayOf(DisColumns.ID, DisColumns.ANSWER)).apply { addRow(arrayOf("A1B2C3", "0")) }
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, s: String?, a: Array<out String>?) = 0
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<out String>?) = 0
    }

    @Test
    fun aWrongAnswerFromTheAppServerShowsTheDeviceIdError() {
        // With this provider registered, startup goes to `DeviceIdErrorActivity` rather than to
        // the licence screen.
        Robolectric.setupContentProvider(WrongAnswerProvider::class.java, DisContract.PROVIDER_NAME)
        val device = Device().grantPermissions().launch()
        assertTrue(device.top is DeviceIdErrorActivity)
        assertTrue(device.view<TextView>(R.id.errorText).text.isNotEmpty())
    }

    @Test
    fun anUnreadableCollectionIsResetWithAWarning() {
        val device = Device().grantPermissions()
        // The file is written after permissions are granted but before the first launch, so it is
        // already in place when the app starts.
        val file = File(device.app.filesDir, "collection").apply { writeText("{ not json") }
        device.launch().demo()
        // the next start loads the collection
        Device().grantPermissions().launch().waitFor {
            // Waits until one of the shown dialogs has a text view holding the reset message; `?.`
            // skips dialogs that have no such view.
            ShadowDialog.getShownDialogs().any { it.findViewById<TextView>(R.id.text)?.text == device.top.getString(R.string.common_dialog_collectionHasBeenReset) }
        }
        // The unreadable content is overwritten with an empty JSON array.
        assertEquals("[]", file.readText().trim())
    }

    @Test
    fun withDemoKeyNextStartShowsRemainingTimeInfoAndQuit() {
        // The first start stores the demo key, so the second start opens the main menu directly.
        Device().grantPermissions().launch().click(R.id.buttonDemo).dialogClick(R.id.buttonYes)

        val device = Device().grantPermissions().launch()
        assertTrue(device.top is MainmenuActivity)
        device.waitFor { device.dialog != null }
        // The remaining-time notice may read either 29 or 30 days, and both pass.
        assertTrue(device.dialogText(), Regex("(29|30) days").containsMatchIn(device.dialogText()))
        device.dialogClick(R.id.buttonOk)

        device.click(R.id.buttonInfo)
        assertTrue(device.top is InfoActivity)
        val info = device.texts()
        assertTrue(info.toString(), info.any { it.contains(LicenseInfo.projectNr) } && info.any { it.contains("Demo") } && info.any { it.contains("1.0") })
        device.click(R.id.buttonBack)

        // Going back from the main menu leaves no activity running.
        device.click(R.id.buttonBack)
        assertTrue(device.activities.isEmpty())
    }
}
