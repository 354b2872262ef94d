/*
 * Robolectric test of the camera menu, the screen that takes a photo for a record. A back camera,
 * the display rotation and a media store provider are set up so that the preview, the JPEG and its
 * media entry are real enough to check. `shoot` brings up the camera screen's preview surface,
 * waits until saving is possible and returns to the menu. `result` reads the `ReturnValue` from
 * the menu's result intent to check what the calling screen would receive. The test saves, reopens
 * with the saved photo, fails a save, deletes, and finally checks that no preview thread is still
 * alive.
 */
package com.garrolor.simplescana.activities.common

import android.graphics.BitmapFactory
import android.graphics.SurfaceTexture
import android.graphics.drawable.BitmapDrawable
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.net.Uri
import android.provider.MediaStore
import android.util.Size
import android.view.TextureView
import android.view.View
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import com.garrolor.simplescana.Device
import com.garrolor.simplescana.R
import mediaprovider.MediaStoreProvider
import android.view.Surface
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import com.garrolor.simplescana.AppTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowCameraCharacteristics
import org.robolectric.shadows.ShadowDisplay
import org.robolectric.shadows.StreamConfigurationMapBuilder

@RunWith(AppTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CameraMenuTest {
    /** On the camera screen: the preview surface comes up as the display makes it, then the shot is taken. */
    private fun shoot(device: Device) {
        assertTrue(device.top.javaClass.name, device.top is CameraCustomActivity)
        val texture = device.view<TextureView>(R.id.texture_image)
        // A texture with name 0 is set by hand to stand for the display's surface.
        val surface = SurfaceTexture(0)
        texture.setSurfaceTexture(surface)
        // `setSurfaceTexture` does not call the listener itself, so it is told directly that the
        // surface is ready.
        texture.surfaceTextureListener!!.onSurfaceTextureAvailable(surface, texture.width, texture.height)
        // The save button is enabled only once the preview is running.
        device.waitFor { device.view<View>(R.id.buttonSave).isEnabled }
        // the display is turned to landscape: the preview is rotated to fit it
        assertFalse(texture.getTransform(null).isIdentity)
        // Taking the shot returns to the camera menu with the frame shown.
        device.click(R.id.buttonSave).waitFor { device.top is CameraMenuActivity }
    }

    /**
     * `!!` makes the test fail if the menu has set no result that can be decoded.
     */
    private fun result(menu: CameraMenuActivity) = CameraMenuActivity.ReturnValue.intender.getIt(shadowOf(menu).resultIntent)!!

    @Test
    fun photoFromCameraFrameIsShownSavedAndDeleted() {
        Robolectric.setupContentProvider(MediaStoreProvider::class.java, MediaStore.AUTHORITY)
        val device = Device().grantPermissions().launch().demo()
        val back = ShadowCameraCharacteristics.newCameraCharacteristics()
        shadowOf(back).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK)
        // A sensor orientation of 90 together with a display rotation of 90 means the preview has
        // to be transformed, which `shoot` checks.
        shadowOf(back).set(CameraCharacteristics.SENSOR_ORIENTATION, 90)
        // A 640x480 output is the only size offered, so the preview uses it.
        shadowOf(back).set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP,
            StreamConfigurationMapBuilder.newBuilder().addOutputSize(Size(640, 480)).build())
        shadowOf(device.app.getSystemService(CameraManager::class.java)).addCamera("0", back)
        shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(Surface.ROTATION_90)

        // a screen of the app asks for a photo; with none given the camera opens at once
        Request.showCameraMenu(WindowHandler(device.top as AppCompatActivity), null, "")
        shoot(device.settle())
        var menu = device.top as CameraMenuActivity
        // The shown bitmap is kept so that its size can be compared with the saved JPEG.
        val frame = (device.view<ImageView>(R.id.resultImage).drawable as BitmapDrawable).bitmap
        assertTrue(frame.width > 0 && frame.height > 0)

        device.click(R.id.buttonSave)
        // Saving from the menu sets the result with state FILLED and the URI of the image.
        val saved = result(menu)
        assertEquals(CameraMenuActivity.State.FILLED, saved.state)
        // The stored JPEG decodes to the same size as the frame shown in the menu.
        val jpeg = device.app.contentResolver.openInputStream(Uri.parse(saved.imageUri))!!.use { BitmapFactory.decodeStream(it) }
        assertEquals(frame.width to frame.height, jpeg.width to jpeg.height)
        // The media entry is named "From record.jpg" and stored under
        // DCIM/com.garrolor.simplescana/images.
        device.app.contentResolver.query(Uri.parse(saved.imageUri), arrayOf(MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.RELATIVE_PATH), null, null, null)!!.use {
            assertTrue(it.moveToFirst())
            assertEquals("From record.jpg", it.getString(0))
            assertEquals("DCIM/com.garrolor.simplescana/images", it.getString(1))
        }

        // opened again with the saved photo: it shows; a new one is taken, then deleted
        Request.showCameraMenu(WindowHandler(device.top as AppCompatActivity), null, saved.imageUri)
        // When a photo is passed in, the menu shows it instead of opening the camera.
        menu = device.settle().top as CameraMenuActivity
        assertTrue(device.view<ImageView>(R.id.resultImage).drawable is BitmapDrawable)
        // A new shot from the menu is stored as "From camera.jpg", which the next step deletes.
        shoot(device.click(R.id.buttonTakePhoto))
        // the new photo's file is gone before it is saved: an error, and the screen stays
        device.app.contentResolver.delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            "${MediaStore.Images.Media.DISPLAY_NAME} = ?", arrayOf("From camera.jpg"))
        device.click(R.id.buttonSave)
        // Saving fails when the file is missing, and the menu shows its failure message.
        assertEquals(menu.getString(R.string.cameramenu_activity_saveFailed), device.dialogText())
        // After the failure the menu does not finish, so the user can try again.
        assertFalse(menu.isFinishing)
        device.dialogClick(R.id.buttonOk)
        device.click(R.id.buttonDeletePhoto)
        // Deleting returns an empty URI with state EMPTY and closes the menu.
        assertEquals(CameraMenuActivity.ReturnValue("", CameraMenuActivity.State.EMPTY), result(menu))
        assertTrue(menu.findViewById<ImageView>(R.id.resultImage).drawable !is BitmapDrawable)
        assertTrue(menu.isFinishing)
        // each closed camera screen has ended its preview thread
        device.waitFor { Thread.getAllStackTraces().keys.none { it.name == "CameraPreview" } }
    }
}
