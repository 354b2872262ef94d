/*
 * Robolectric tests of scanning into the article field from the collect screen, with each of two
 * scan engines. `collect` takes the demo key, switches the scan engine in the config and opens the
 * collect screen. `camera` reaches the ZXing view's camera through reflection. `frame` builds an
 * NV21 preview frame holding an EAN-13 code, which the shadow camera hands to the decoder. The
 * ZXing test checks the torch, cancelling with back, a decoded scan and its sound. The Cortex test
 * checks the "licence not active" label and that back leaves the typed article in place.
 */
package com.garrolor.simplescana.activities.common

import android.app.Activity
import android.content.pm.PackageManager
import android.hardware.Camera
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.garrolor.simplescana.Device
import com.garrolor.simplescana.R
import com.garrolor.simplescana.activities.collect.CollectActivity
import com.garrolor.simplescana.common.data.config.ConfigTransaction
import com.garrolor.simplescana.data.App
import com.garrolor.simplescana.data.config.common.Scanengine
import com.google.zxing.BarcodeFormat
import com.google.zxing.oned.EAN13Writer
import me.dm7.barcodescanner.zxing.ZXingScannerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import com.garrolor.simplescana.AppTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowCamera
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource

@RunWith(AppTestRunner::class)
class ScanTest {
    /**
     * The collect screen, reached from the main menu (the demo key taken on the licence screen first) with
     * the given scan engine.
     */
    private fun collect(device: Device, engine: Scanengine.Enum): Device {
        device.launch().demo()
        // The engine is committed before the collect screen opens, so its scan button starts that
        // engine's screen.
        ConfigTransaction().apply { add(App.config.common.scanengine.enum, engine) }.commit()
        return device.click(R.id.buttonCollect)
    }

    /** The camera the scan screen's view opened (the device hands its frames to it). */
    private fun camera(device: Device): Camera =
        ZXingScannerView::class.java.getDeclaredField("mCamera").apply { isAccessible = true }
            .get(device.view(R.id.zxscan)) as Camera

    /** An NV21 preview frame (640x480) showing the barcode. */
    private fun frame(text: String): ByteArray {
        // The barcode is rendered as a 400x120 bit matrix.
        val code = EAN13Writer().encode(text, BarcodeFormat.EAN_13, 400, 120)
        // NV21 at 640x480 has 640*480 = 307200 luma bytes followed by 153600 chroma bytes, 460800
        // in all. The code is placed at x 120, y 180, so byte 180*640+120 = 115320 is its
        // top-left.
        return ByteArray(640 * 480 * 3 / 2) { i ->
            val x = i % 640 - 120
            val y = i / 640 - 180
            // Chroma bytes are 128 (no colour); luma is 0 where the code's bit is set and 255
            // everywhere else.
            if (i >= 640 * 480) 128.toByte()
            else if (x in 0 until code.width && y in 0 until code.height && code[x, y]) 0 else 255.toByte()
        }
    }

    @Test
    fun zxingScanFillsTheFieldAndBackLeavesIt() {
        // A back camera is registered before the scan screen opens it.
        ShadowCamera.addCameraInfo(0, Camera.CameraInfo().apply { facing = Camera.CameraInfo.CAMERA_FACING_BACK })
        val device = Device().grantPermissions()
        // With the flash feature present, the scan screen offers the flashlight.
        shadowOf(device.app.packageManager).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true)
        val played = mutableListOf<DataSource>()
        // Each played file descriptor is named "raw@offset", so a sound can be identified by its
        // offset in the raw resources.
        DataSource.setFileDescriptorTransform { _, offset -> "raw@$offset" }
        // Every source the media player is asked to play is recorded, and each is given a duration
        // of 100.
        ShadowMediaPlayer.setMediaInfoProvider { played += it; ShadowMediaPlayer.MediaInfo(100, 0) }
        collect(device, Scanengine.Enum.ZXing).type(R.id.editArticle, "4711").click(R.id.buttonScanArticle)
        assertTrue(device.top is ScanZXingActivity)

        val flashlight = device.view<ImageView>(R.id.imageFlashlight)
        (flashlight.parent as View).performClick()
        // The first click activates the icon and sets the camera to torch mode; the second click
        // turns both off.
        assertTrue(flashlight.isActivated)
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera(device).parameters.flashMode)
        (flashlight.parent as View).performClick()
        assertFalse(flashlight.isActivated)
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera(device).parameters.flashMode)

        val scan = device.top
        @Suppress("DEPRECATION") scan.onBackPressed()
        // the cancel is set as the screen finishes, with the request's extras, before it is handed back
        assertEquals(Activity.RESULT_CANCELED, shadowOf(scan).resultCode)
        assertTrue(shadowOf(scan).resultIntent.extras!!.size() > 0)
        device.settle()
        assertTrue(device.top is CollectActivity)
        // After a cancel, the typed "4711" is still in the field.
        assertEquals("4711", device.view<EditText>(R.id.editArticle).text.toString())

        device.click(R.id.buttonScanArticle)
        // The frame is decoded as "4006381333931", which replaces the typed article and closes the
        // scan screen.
        shadowOf(camera(device)).invokePreviewCallback(frame("4006381333931"))
        device.settle()
        assertTrue(device.top is CollectActivity)
        assertEquals("4006381333931", device.view<EditText>(R.id.editArticle).text.toString())
        // The scan sound is matched by its offset in the raw resource file, using the same "raw@"
        // naming as above.
        val scanSound = device.app.resources.openRawResourceFd(R.raw.scan).startOffset
        assertTrue(played.contains(DataSource.toDataSource("raw@$scanSound")))
    }

    @Test
    fun cortexScreenTellsTheLicenceIsNotActiveAndCanBeLeft() {
        // The Cortex engine opens its own scan screen.
        val device = collect(Device().grantPermissions(), Scanengine.Enum.Cortex)
        device.type(R.id.editArticle, "4711").click(R.id.buttonScanArticle)
        assertTrue(device.top is ScanCortexActivity)
        val label = device.view<TextView>(R.id.labelNoRecords)
        assertTrue(label.isShown)
        // The label shows the message that the licence is not active.
        assertEquals(device.top.getString(R.string.settings_common_cortex_symbology_licenseIsNotActive), label.text.toString())

        @Suppress("DEPRECATION") device.top.onBackPressed()
        device.settle()
        assertTrue(device.top is CollectActivity)
        assertEquals("4711", device.view<EditText>(R.id.editArticle).text.toString())
    }
}
