/*
 * Asks for the quit password and reports to the calling screen whether it matched. onCreate sets
 * the layout through the WindowHandler, copies the incoming intent into resultIntent and listens
 * for finished input on the password field. onPostCreate then opens the keyboard on that field. A
 * correct entry and the back button both end in closeSuccessful, which stores a ReturnValue in
 * resultIntent and sets the result before finishing.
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

class PasswordQuitActivity: AppCompatActivity() {

	/**
	 * Serializable so it can travel inside the result Intent, where the intender created with
	 * "Quit" writes it.
	 */
	data class ReturnValue(val success:Boolean) : Serializable {
		companion object {
			val intender = Intender<ReturnValue>("Quit")
		}
	}

	override fun attachBaseContext(newBase: Context?) {
		super.attachBaseContext(App.activityAttachBaseContext(newBase))
	}

	private val windowHandler: WindowHandler by lazy { WindowHandler(this) }

	/**
	 * Lazy, so one Intent instance receives the copied request data in onCreate and the
	 * ReturnValue in closeSuccessful.
	 */
	private val resultIntent by lazy { Intent() }

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)

		windowHandler.onCreate {
			setContentView(R.layout.passwordquit_activity)
		}

		App.config.common.setBackButtonPosition(
			findViewById<ConstraintLayout>(R.id.constraintLayout_taskbarHeader),
			findViewById<ConstraintLayout>(R.id.constraintLayout_taskbarFooter)
		)

		Request.copy(intent, resultIntent)

		// Returning true only when input is done consumes that key event; returning false lets
		// ordinary typing reach the field.
		findViewById<EditText>(R.id.editUsername).setOnKeyListener { v, keyCode, event ->
			if(windowHandler.isInputDone(event)) {
				Log.d(LOGTAG, "isInputDone")
				val input = findViewById<EditText>(R.id.editUsername)

				// The match is exact and case-sensitive; a wrong entry shows a denial toast and
				// leaves the screen open for another try.
				if(input.text.toString() == App.config.passwords.quit.value ) {
					SoundPlayer.play(SoundPlayer.Sounds.Good)
					closeSuccessful(true)
				}
				else {
					ToastMessages.deny(
						windowHandler,
						Globals.getString(R.string.common_wrongPassword)
					)
				}
				true
			}
			else false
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

		// The result must be set before finish() so the caller receives it; for example, a back
		// press gives RESULT_CANCELED with ReturnValue(false).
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

		Request.Result(this, windowHandler, requestCode, resultCode, data).removeBusy()
	}

	companion object {
		const val LOGTAG: String = "com.garrolor.simplescan.activities.common.PasswordQuitActivity"
	}
}
