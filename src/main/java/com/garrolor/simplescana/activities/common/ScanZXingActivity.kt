/*
 * Shows a ZXing camera preview and returns the first decoded barcode to the calling activity as a
 * ReturnValue holding the text and format. The camera runs only between onResume and onPause. In
 * handleResult, the result is stored in resultIntent under the Intender key and marked RESULT_OK.
 * A scan sound is then played, and its callback closes the screen through onBackPressed. Every
 * close path goes through buttonCloseHandler, which turns the flash off and calls finish. finish
 * then marks the result cancelled if no scan was stored.
 */
package com.garrolor.simplescana.activities.common

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView

import androidx.appcompat.app.AppCompatActivity

import com.google.zxing.BarcodeFormat
import com.google.zxing.Result
import com.garrolor.simplescana.R
import com.garrolor.simplescana.common.controls.Intender
import com.garrolor.simplescana.common.data.Flashlight
import com.garrolor.simplescana.common.soundPlayer.SoundPlayer
import com.garrolor.simplescana.data.App
import com.garrolor.simplescana.data.config.common.Common

import java.io.Serializable

import me.dm7.barcodescanner.zxing.ZXingScannerView

class ScanZXingActivity : AppCompatActivity(), ZXingScannerView.ResultHandler {
	private val windowHandler by lazy { WindowHandler(this) }
	/**
	 * One lazily created Intent is shared by onCreate, handleResult and finish, so the scan
	 * written in handleResult is still there when finish checks it.
	 */
	private val resultIntent by lazy { Intent() }

	override fun attachBaseContext(newBase: Context) =
		super.attachBaseContext(App.activityAttachBaseContext(newBase))

	public override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)

		windowHandler.onCreate(
			{
				setContentView(R.layout.scan_zxing_activity)
			},
		)

		//Back button
		App.config.common.setBackButtonPosition(
			findViewById(R.id.constraintLayout_taskbarHeader),
			findViewById(R.id.constraintLayout_taskbarFooter),
		)

		//In-Intent
		Request.copy(intent, resultIntent)
	}

	public override fun onPostCreate(savedInstanceState: Bundle?) {
		super.onPostCreate(savedInstanceState)
		windowHandler.onPostCreate()
		windowHandler.keyboard.hide()

		//Initialize flashlight button
		if (Flashlight.Api.hasFlashlight(this))
			// A device with a flashlight starts with the flash and icon both off, while one
			// without gets the Disabled icon state.
			setFlashlight(false)
		else flashlight.updateState(
			findViewById<ImageView>(R.id.imageFlashlight),
			Flashlight.State.Disabled,
		)
	}

	//region Scanner handling
	public override fun onResume() {
		super.onResume()
		// The handler is bound again on each resume, before the camera starts, because onPause
		// stops the camera.
		findViewById<ZXingScannerView>(R.id.zxscan).setResultHandler(this)
		findViewById<ZXingScannerView>(R.id.zxscan).startCamera()
	}

	public override fun onPause() {
		super.onPause()
		findViewById<ZXingScannerView>(R.id.zxscan).stopCamera()
	}

	override fun handleResult(rawResult: Result) {
		ReturnValue.intender.setIt(
			resultIntent,
			ReturnValue(
				rawResult.text,
				rawResult.barcodeFormat,
			),
		)
		setResult(RESULT_OK, resultIntent)
		// onBackPressed is passed as the sound's callback, so closing goes through
		// buttonCloseHandler and the flash is turned off before finish.
		SoundPlayer.play(SoundPlayer.Sounds.Scan, SoundPlayer.Sync.Lazy, { onBackPressed() })
	}
	//endregion

	override fun finish() {
		//If cancelled, result must also be put into resultIntent
		if (!ReturnValue.intender.contains(resultIntent))
			// After a successful scan, the key is present and the RESULT_OK set in handleResult
			// stays.
			setResult(RESULT_CANCELED, resultIntent)

		super.finish()
	}

	//region Back button
	@Suppress("UNUSED_PARAMETER")
	fun buttonBackClick(view: View) {
		buttonCloseHandler()
	}

	@Deprecated("Deprecated in Java")
	@Suppress("MissingSuperCall")
	override fun onBackPressed() {
		// super is skipped so that the system back press takes the same close path as the back
		// button.
		buttonCloseHandler()
	}

	fun buttonCloseHandler() {
		if (flashlight.isOn()) {
			setFlashlight(false)
		}

		finish()
	}
	//endregion

	//region Flashlight
	@Suppress("UNUSED_PARAMETER")
	fun buttonFlashlightClick(view: View) {
		flashlight.switch({ setFlashlight(true) }, { setFlashlight(false) })
	}

	fun setFlashlight(value: Boolean) {
		// The scanner's flash and the icon are updated together so that they stay in step.
		findViewById<ZXingScannerView>(R.id.zxscan).flash = value
		flashlight.updateState(findViewById<ImageView>(R.id.imageFlashlight), value)
	}

	val flashlight = Flashlight()

	//endregion

	data class ReturnValue(
		val text: String,
		val format: BarcodeFormat,
	) : Serializable {
		companion object {
			/**
			 * This key is what finish checks to tell a scan from a cancel.
			 */
			val intender = Intender<ReturnValue>("Scanned")
		}
	}
}
