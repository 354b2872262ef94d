/*
 * Robolectric test of the signature screen, which is requested the way another screen of the app
 * would request it. `stroke` draws on the pad through touch events. `drawnPad` renders the pad
 * into a bitmap, and `ink` counts its near-black pixels, which separates strokes from the pad's
 * grey text. The test checks refusal without a drawing, clearing, and that saving returns the
 * signer and a JPEG of the pad's size in the media store.
 */
package com.garrolor.simplescana.activities.common

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.net.Uri
import android.os.SystemClock
import android.provider.MediaStore
import android.view.MotionEvent
import android.view.View
import android.widget.LinearLayout
import com.garrolor.simplescana.Device
import com.garrolor.simplescana.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import com.garrolor.simplescana.AppTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.threeten.bp.Instant
import mediaprovider.MediaStoreProvider

@RunWith(AppTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SignatureTest {
    /**
     * All events share one down time and are 10 ms apart: the first point is DOWN, the last is UP
     * and any in between are MOVE. With a single point, only DOWN is sent, because the `when`
     * matches index 0 first.
     */
    private fun stroke(view: View, vararg points: Pair<Float, Float>) {
        val t = SystemClock.uptimeMillis()
        points.forEachIndexed { i, (x, y) ->
            val action = when (i) { 0 -> MotionEvent.ACTION_DOWN; points.lastIndex -> MotionEvent.ACTION_UP; else -> MotionEvent.ACTION_MOVE }
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, action, x, y, 0))
        }
    }

    /** Pixels darker than the pad's grey date/signer text: the ink. */
    private fun ink(bitmap: Bitmap): Int {
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        // A pixel counts as ink only if it is not transparent and each of its colour channels is
        // below 60.
        return pixels.count { Color.alpha(it) > 0 && Color.red(it) < 60 && Color.green(it) < 60 && Color.blue(it) < 60 }
    }

    /**
     * The whole pad, including its child views, is drawn into a new ARGB bitmap of the pad's size.
     */
    private fun drawnPad(pad: View) = Bitmap.createBitmap(pad.width, pad.height, Bitmap.Config.ARGB_8888).also { pad.draw(Canvas(it)) }

    @Test
    fun signatureDrawnAndNamedIsSavedAsJpeg() {
        Robolectric.setupContentProvider(MediaStoreProvider::class.java, MediaStore.AUTHORITY)
        val device = Device().grantPermissions().launch().demo()
        // a screen of the app asks for a signature
        Request.showSignature(device.top, null, SignatureActivity.InputValue("", "", Instant.now()))
        val screen = device.settle().top as SignatureActivity
        val pad = device.view<LinearLayout>(R.id.linearCaptureSignature)
        // The pad's first child is the view that receives the strokes.
        val signature = pad.getChildAt(0)

        // a name but nothing drawn: refused
        device.type(R.id.editSigner, "Erika Muster").click(R.id.buttonSave)
        // A signer's name with nothing drawn is refused with the "signature missed" message.
        assertTrue(device.texts().toString(), device.texts().contains(screen.getString(R.string.signatureActivity_denySignatureMissed)))

        // drawn, then cleared: the pad is empty again
        stroke(signature, 20f to 40f, 80f to 60f, 140f to 30f, 200f to 90f)
        // One stroke gives more than 50 ink pixels, and clearing brings the count back to 0.
        assertTrue(ink(drawnPad(pad)) > 50)
        device.click(R.id.buttonClearSignatureUp)
        assertEquals(0, ink(drawnPad(pad)))

        stroke(signature, 30f to 100f, 90f to 50f, 160f to 120f, 260f to 60f)
        // Two strokes are drawn before saving, so the saved image has enough ink to pass the check
        // of more than 100 pixels.
        stroke(signature, 40f to 150f, 120f to 150f, 250f to 140f)
        device.click(R.id.buttonSave)
        // A successful save finishes the screen.
        assertTrue(screen.isFinishing)

        val result = SignatureActivity.ReturnValue.intender.getIt(shadowOf(screen).resultIntent)!!
        assertEquals(SignatureActivity.State.FILLED, result.state)
        assertEquals("Erika Muster", result.signer)
        val jpeg = device.app.contentResolver.openInputStream(Uri.parse(result.imageUri))!!.use { it.readBytes() }
        // A JPEG begins with the bytes 0xFF 0xD8.
        assertEquals(0xFF.toByte(), jpeg[0]); assertEquals(0xD8.toByte(), jpeg[1])
        val image = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.size)
        // The saved image has the same size as the pad on screen.
        assertEquals(pad.width to pad.height, image.width to image.height)
        assertTrue(ink(image) > 100)
    }
}
