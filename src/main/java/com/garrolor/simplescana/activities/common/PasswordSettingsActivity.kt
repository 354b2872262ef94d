/*
 * Gates entry to settings behind the settings password and returns the outcome to the caller.
 * Layout setup runs inside windowHandler.onCreate, the incoming intent is copied into
 * resultIntent, and a key listener on editUsername checks the entry once WindowHandler reports
 * that input is done. The keyboard opens in onPostCreate, after the content view exists. Success
 * plays the Good sound; success and the back path both go through closeSuccessful, which hides the
 * keyboard, attaches a ReturnValue and finishes.
 */
package com.garrolor.simplescana.activities.common

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import com.garrolor.simplescana.R
import com.garrolor.simplescana.common.controls.Intender
import com.garrolor.simplescana.common.extensions.Globals
import com.garrolor.simplescana.common.soundPlayer.SoundPlayer
import com.garrolor.simplescana.data.App
import java.io.Serializable

class PasswordSettingsActivity : AppCompatActivity() {
    /**
     * Carried back in the result Intent through the intender created with "Settings", so callers
     * can read success as well as the result code.
     */
    data class ReturnValue(val success: Boolean) : Serializable {
        companion object {
            val intender = Intender<ReturnValue>("Settings")
        }
    }

    override fun attachBaseContext(newBase: Context?) {
        super.attachBaseContext(App.activityAttachBaseContext(newBase))
    }

    private val windowHandler: WindowHandler by lazy { WindowHandler(this) }

    /**
     * Shared by onCreate and closeSuccessful; lazy keeps it a single instance for the activity's
     * life.
     */
    private val resultIntent by lazy { Intent() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        windowHandler.onCreate {
            setContentView(R.layout.passwordsettings_activity)
        }

        App.config.common.setBackButtonPosition(
            findViewById<ConstraintLayout>(R.id.constraintLayout_taskbarHeader),
            findViewById<ConstraintLayout>(R.id.constraintLayout_taskbarFooter)
        )

        Request.copy(intent, resultIntent)

        findViewById<EditText>(R.id.editUsername).setOnKeyListener { v, keyCode, event ->
            if (windowHandler.isInputDone(event)) {
                Log.d(LOG_TAG, "isInputDone")
                val input = findViewById<EditText>(R.id.editUsername)

                // Compared against the settings password, not the quit one; a mismatch only shows
                // the wrong-password toast.
                if (input.text.toString() == App.config.passwords.settings.value) {
                    SoundPlayer.play(SoundPlayer.Sounds.Good)
                    closeSuccessful(true)
                } else {
                    ToastMessages.deny(windowHandler, Globals.getString(R.string.common_wrongPassword))
                }
                true
            } else false
        }
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)

        windowHandler.onPostCreate()

        windowHandler.keyboard.show(findViewById(R.id.editUsername))
    }

    fun closeSuccessful(success: Boolean) {
        windowHandler.keyboard.hide()

        ReturnValue.intender.setIt(resultIntent, ReturnValue(success))

        // Given true, RESULT_OK is set; given false, RESULT_CANCELED is set, yet the ReturnValue
        // is attached in both cases.
        if (success) setResult(RESULT_OK, resultIntent)
        else setResult(RESULT_CANCELED, resultIntent)

        finish()
    }

    fun buttonBackClick(view: View) {
        buttonCloseHandler()
    }

    fun buttonCloseHandler() {
        closeSuccessful(false)
    }

    fun buttonKeyboardClick(view: View) {
        windowHandler.buttonKeyboardClick(view)
    }

    @Suppress("DEPRECATION")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Every returned sub-activity result is handed to Request.Result, and removeBusy is called
        // whatever the request or result code.
        Request.Result(this, windowHandler, requestCode, resultCode, data).removeBusy()
    }

    companion object {
        /**
         * simpleName yields "PasswordSettingsActivity" for log lines.
         */
        val LOG_TAG: String = PasswordSettingsActivity::class.java.simpleName
    }
}
