package com.garrolor.simplescana

import android.Manifest
import android.app.Activity
import android.app.Application
import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.garrolor.simplescana.common.soundPlayer.SoundPlayer
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowMediaPlayer
import java.io.File
import java.time.Duration

/**
 * Drives the app the way a device does: the launcher starts the MAIN/LAUNCHER activity, every activity
 * that one starts is started in turn, and a finished activity hands its result back to the one below.
 */
class Device {
    private class Entry(val controller: ActivityController<out Activity>, val requestIntent: Intent?)

    private val stack = mutableListOf<Entry>()

    init {
        // the sounds play as on a device: 100 ms each
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(100, 0) }
        if (System.getProperty("log") != null) ShadowLog.stream = System.out
    }

    val app: Application get() = RuntimeEnvironment.getApplication()
    val top: Activity get() = stack.last().controller.get()
    val activities: List<Activity> get() = stack.map { it.controller.get() }

    /** Grants the runtime permissions as a user would on the system dialog. */
    fun grantPermissions(): Device {
        shadowOf(app).grantPermissions(
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.INTERNET, Manifest.permission.CAMERA
        )
        return this
    }

    /** Starts the app from the launcher. */
    fun launch(): Device {
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        return start(intent)
    }

    /** On the licence screen of a fresh install: takes the demo key, as a user does, to reach the main menu. */
    fun demo(): Device = click(R.id.buttonDemo).dialogClick(R.id.buttonYes)

    /** Starts an activity from outside the app, e.g. a screen reached through a caller of Request. */
    fun start(intent: Intent): Device {
        push(intent, null)
        return settle()
    }

    fun <T : Activity> start(cls: Class<T>): Device = start(Intent(app, cls))

    private fun push(intent: Intent, requestIntent: Intent?) {
        stack.lastOrNull()?.controller?.pause()
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(intent.component!!.className) as Class<Activity>
        stack += Entry(Robolectric.buildActivity(cls, intent).setup(), requestIntent)
    }

    /**
     * Lets time pass on the main looper (and for the app's background work) and follows started and finished
     * activities, until nothing has happened for a while.
     */
    fun settle(quietRounds: Int = 8): Device {
        var quiet = 0
        while (quiet < quietRounds) {
            val looper = shadowOf(Looper.getMainLooper())
            // a queued sound has yet to play, and what waits for it (a message, a result) to run
            val busy = !looper.isIdle || SoundPlayer.current.isLocked()
            looper.idleFor(Duration.ofMillis(50))
            Thread.sleep(25)
            val started = stack.lastOrNull()?.let { shadowOf(it.controller.get()).nextStartedActivityForResult }
            val finished = stack.indexOfLast { it.controller.get().isFinishing }
            when {
                started != null -> push(started.intent, started.intent)
                finished >= 0 -> pop(finished)
                busy -> {}
                else -> { quiet++; continue }
            }
            quiet = 0
        }
        return this
    }

    /** Waits (as settle does) until the condition holds, for at most the given time on the device. */
    fun waitFor(seconds: Int = 30, condition: () -> Boolean): Device {
        repeat(seconds * 10) {
            if (condition()) return this
            settle(1)
            Thread.sleep(50)
        }
        throw AssertionError("condition not met on ${top.javaClass.simpleName}: ${texts()}")
    }

    /** Recreates the top screen, as turning the device does. */
    fun recreate(): Device {
        stack.last().controller.recreate()
        return settle()
    }

    private fun pop(index: Int) {
        val entry = stack.removeAt(index)
        val activity = entry.controller.get()
        val result = shadowOf(activity)
        entry.controller.pause().stop().destroy()
        val below = stack.getOrNull(index - 1) ?: return
        if (index - 1 == stack.lastIndex) below.controller.resume()
        if (entry.requestIntent != null)
            shadowOf(below.controller.get()).receiveResult(entry.requestIntent, result.resultCode, result.resultIntent)
    }

    fun <T : View> view(id: Int): T = top.findViewById<T>(id) ?: throw AssertionError("no view ${top.resources.getResourceName(id)} on ${top.javaClass.simpleName}")

    fun click(id: Int): Device {
        view<View>(id).performClick()
        return settle()
    }

    fun type(id: Int, text: String): Device {
        view<EditText>(id).setText(text)
        return settle()
    }

    val dialog: Dialog? get() = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }

    fun dialogText(): String = dialog?.findViewById<TextView>(R.id.text)?.text?.toString() ?: ""

    /** Clicks a button (R.id.buttonYes, buttonOk, …) of the dialog that shows. */
    fun dialogClick(id: Int): Device {
        waitFor { dialog != null }
        dialog!!.findViewById<View>(id).performClick()
        return settle()
    }

    /** The texts on the top screen, in layout order. */
    fun texts(root: View = top.window.decorView): List<String> =
        if (root.visibility != View.VISIBLE) emptyList()
        else if (root is ViewGroup) (0 until root.childCount).flatMap { texts(root.getChildAt(it)) }
        else listOfNotNull((root as? TextView)?.text?.toString()?.takeIf { it.isNotBlank() })

    /** Draws the top screen into a PNG (needs @GraphicsMode(NATIVE)). */
    fun screenshot(file: File) {
        val view = top.window.decorView
        val bitmap = Bitmap.createBitmap(view.width.coerceAtLeast(1), view.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
