/*
 * Lets the user enter, scan or generate a license key, and reports the outcome to the activity
 * that started it. onCreate copies the incoming request into resultIntent and fills in the project
 * number, the device ID and the current key. The key can then be typed on the on-screen hex
 * keypad, filled in by a scan that returns through onActivityResult, or replaced by a demo key.
 * The close button, the back button, Back, a valid OK and an accepted demo key all end in
 * closeSuccessful, which sets the result and finishes. A key is written to App.config only after
 * KeyInfo accepts it or Demo generates it.
 */
package com.garrolor.simplescana.activities.common

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout

import com.garrolor.simplescana.R
import com.garrolor.simplescana.common.controls.Intender
import com.garrolor.simplescana.common.data.Px
import com.garrolor.simplescana.common.data.TextSelector
import com.garrolor.simplescana.common.extensions.enableButton
import com.garrolor.simplescana.common.extensions.iif
import com.garrolor.simplescana.common.extensions.Globals
import com.garrolor.simplescana.common.lic.CurrentKeyInfo
import com.garrolor.simplescana.common.lic.Demo
import com.garrolor.simplescana.common.lic.KeyInfo
import com.garrolor.simplescana.common.lic.LicenseInfo
import com.garrolor.simplescana.common.soundPlayer.SoundPlayer
import com.garrolor.simplescana.data.App

import java.io.Serializable

class LicenseActivity : AppCompatActivity() {
	override fun attachBaseContext(newBase: Context) {
		super.attachBaseContext(App.activityAttachBaseContext(newBase))
	}

	private val windowHandler: WindowHandler by lazy {
		WindowHandler(this)
	}

	/**
	 * One lazily created Intent serves for the whole activity: it is filled from the request in
	 * onCreate and later gets the ReturnValue before setResult sends it back.
	 */
	private val resultIntent: Intent by lazy { Intent() }

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		windowHandler.onCreate { setContentView(R.layout.license_activity) }

		// This runs before any handler can call closeSuccessful, so resultIntent is already filled
		// whenever it is returned.
		Request.copy(intent, resultIntent)

		findViewById<TextView>(R.id.projectNrValue).text = LicenseInfo.projectNr
		findViewById<TextView>(R.id.deviceIdValue).text = LicenseInfo.deviceID

		// In demo mode the field starts empty and the demo button is disabled, so a demo key
		// cannot be requested again from here; otherwise the stored key is shown for editing.
		if (CurrentKeyInfo().isDemo) {
			findViewById<EditText>(R.id.licenseKeyText).setText("")
			findViewById<Button>(R.id.buttonDemo).enableButton(false)
		} else {
			findViewById<EditText>(R.id.licenseKeyText).setText(App.config.license.key.value)
		}
	}

	override fun onPostCreate(savedInstanceState: Bundle?) {
		super.onPostCreate(savedInstanceState)
		windowHandler.onPostCreate()
		// The system keyboard is hidden so that input starts on the hex keypad.
		windowHandler.keyboard.hide()
		addAutodisplaySip()
	}

	private fun addAutodisplaySip() {
		val frameLayout=findViewById<FrameLayout>(R.id.frameLayout)
		// The listener runs on every layout pass, such as after a resize, so the keypad is shown
		// or hidden again as its space changes; the direct call below handles the current layout.
		frameLayout.viewTreeObserver.addOnGlobalLayoutListener {
			updateDisplaySip()
		}
		updateDisplaySip()
	}

	// Shows the on-screen keypad only when its layout has room for it
	private fun updateDisplaySip() {
		val minHeightPx= Px.fromDp(this,90f).toInt()
		// Example: if minHeightPx comes to 180 and layout_sip is 150 pixels high, the keypad
		// becomes INVISIBLE. INVISIBLE rather than GONE keeps its space in the layout, so its
		// height can still be measured and it can reappear on a later pass.
		val isTall=findViewById<ConstraintLayout>(R.id.layout_sip).height >= minHeightPx
		findViewById<ConstraintLayout>(R.id.layout_sip).visibility= iif(isTall, View.VISIBLE,View.INVISIBLE)
	}

	fun buttonCloseHandler() {
		closeSuccessful(false)
	}

	fun buttonOkClick(view: View) {
		// KeyInfo checks the entered text, and only its key property is stored. An invalid key
		// leaves the activity open and shows a denial toast.
		val key = KeyInfo(findViewById<EditText>(R.id.licenseKeyText).text.toString())
		if (key.keyIsValid) {
			App.config.license.key.set(key.key)
			ToastMessages.saved(windowHandler)
			closeSuccessful(true)
		} else {
			ToastMessages.deny(windowHandler, Globals.getString(R.string.License_InvalidKey))
		}
	}

	fun buttonKeyboardClick(view: View) {
		windowHandler.buttonKeyboardClick(view)
	}

	fun buttonScanClick(view: View) {
		Request.showScan(windowHandler, findViewById(R.id.licenseKeyText))
	}


	/**
	 * The success flag picks RESULT_OK or RESULT_CANCELED, and the same flag goes into the intent
	 * as a ReturnValue.
	 */
	fun closeSuccessful(success: Boolean) {
		windowHandler.keyboard.hide()
		ReturnValue.intender.setIt(resultIntent, ReturnValue(success))
		if (success) {
			setResult(RESULT_OK, resultIntent)
		} else {
			setResult(RESULT_CANCELED, resultIntent)
		}
		finish()
	}

	override fun onBackPressed() {
		closeSuccessful(false)
	}

    /**
     * Each hex keypad button inserts its own character through inputSIP.
     */
    @Suppress("UNUSED_PARAMETER")
    fun buttonSIP_1_Click(view: View) {
		inputSIP("1")
	}

	@Suppress("UNUSED_PARAMETER")
	fun buttonSIP_2_Click(view: View) {
		inputSIP("2")
	}

	@Suppress("UNUSED_PARAMETER")
	fun buttonSIP_3_Click(view: View) {
		inputSIP("3")
	}

	@Suppress("UNUSED_PARAMETER")
	fun buttonSIP_4_Click(view: View) {
		inputSIP("4")
	}

	@Suppress("UNUSED_PARAMETER")
	fun buttonSIP_5_Click(view: View) {
		inputSIP("5")
	}

	@Suppress("UNUSED_PARAMETER")
	fun buttonSIP_6_Click(view: View) {
		inputSIP("6")
	}

	@Suppress("UNUSED_PARAMETER")
	fun buttonSIP_7_Click(view: View) {
		inputSIP("7")
	}

	@Suppress("UNUSED_PARAMETER")
	fun buttonSIP_8_Click(view: View) {
		inputSIP("8")
	}

	@Suppress("UNUSED_PARAMETER")
	fun buttonSIP_9_Click(view: View) {
		inputSIP("9")
	}

	@Suppress("UNUSED_PARAMETER")
	fun buttonSIP_0_Click(view: View) {
		inputSIP("0")
	}

	@Suppress("UNUSED_PARAMETER")
	fun buttonSIP_A_Click(view: View) {
		inputSIP("A")
	}

	@Suppress("UNUSED_PARAMETER")
	fun buttonSIP_B_Click(view: View) {
		inputSIP("B")
	}

	@Suppress("UNUSED_PARAMETER")
	fun buttonSIP_C_Click(view: View) {
		inputSIP("C")
	}

	@Suppress("UNUSED_PARAMETER")
	fun buttonSIP_D_Click(view: View) {
		inputSIP("D")
	}

	@Suppress("UNUSED_PARAMETER")
	fun buttonSIP_E_Click(view: View) {
		inputSIP("E")
	}

	@Suppress("UNUSED_PARAMETER")
	fun buttonSIP_F_Click(view: View) {
		inputSIP("F")
	}

    @Suppress("UNUSED_PARAMETER")
    fun buttonSIP_DEL_Click(view: View) {
		// The edit is made on the selector and then written back to the same field by setInput.
		val selector = TextSelector(findViewById(R.id.licenseKeyText))
		selector.deleteButton()
		selector.setInput(findViewById(R.id.licenseKeyText))
	}

	fun inputSIP(value: String) {
		val selector = TextSelector(findViewById(R.id.licenseKeyText))
		selector.insertButton(value)
		selector.setInput(findViewById(R.id.licenseKeyText))
	}

	/**
	 * Only Yes in the confirmation dialog does anything. If a demo key was already used, a denial
	 * dialog is shown; otherwise a new key is generated, saved, and the activity closes with
	 * success.
	 */
	fun buttonDemoClick(view: View) {
		ToastMessages.dialog(
			windowHandler,
			SoundPlayer.Sounds.Warning,
			ToastMessages.DialogStyle.Warning,
			Globals.getString(R.string.licenseActivity_dialogAskActivate),
			mutableListOf(ToastMessages.DialogButton.Yes, ToastMessages.DialogButton.No)
		) {
			if (it == ToastMessages.DialogButton.Yes) {
				if (Demo.alreadyUsed()) {
					ToastMessages.denyDialog(
						windowHandler,
						Globals.getString(R.string.licenseActivity_denyAlreadyUsed)
					)
				} else {
					val key = Demo.generateKey()
					App.config.license.key.set(key)
					ToastMessages.saved(windowHandler)
					closeSuccessful(true)
				}
			}
		}
	}

    @Suppress("UNUSED_PARAMETER")
    fun buttonBackClick(view: View) {
		buttonCloseHandler()
	}

	override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
		super.onActivityResult(requestCode, resultCode, data)
		val result = Request.Result(this, windowHandler, requestCode, resultCode, data)
		result.removeBusy()
		// processScan passes the target view and the scanned text to scanned.
		Request.processScan(result, ::scanned)
	}

	fun scanned(view: View?, scannedText: String) {
		// The scan is applied only when its target is the key field. selectAll makes the next key
		// press replace the scanned text.
		if (view == findViewById<EditText>(R.id.licenseKeyText)) {
			findViewById<EditText>(R.id.licenseKeyText).setText(scannedText)
			findViewById<EditText>(R.id.licenseKeyText).selectAll()
		}
	}

	/**
	 * Serializable, so it can be stored in resultIntent through the shared intender.
	 */
	data class ReturnValue(val success: Boolean) : Serializable {
		companion object {
			val intender = Intender<ReturnValue>("Settings")
		}
	}
}
