/*
 * Lets the user choose a connection protocol from a spinner, open that protocol's own settings,
 * and save the choice to the app config. onPostCreate fills the spinner with TanIP, Ftp and Local,
 * selects the stored protocol and enables the settings button to match. Changing the spinner
 * selection calls updateSelection again. Saving commits a ConfigTransaction, then shows a saved
 * message and closes the screen, or shows an error dialog if anything throws. Back and close both
 * hide the keyboard and finish.
 */
package com.garrolor.simplescana.activities.settings.connection

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import com.garrolor.simplescana.R
import com.garrolor.simplescana.activities.common.Request
import com.garrolor.simplescana.activities.common.ToastMessages
import com.garrolor.simplescana.activities.common.WindowHandler
import com.garrolor.simplescana.activities.settings.connection.protocols.FtpActivity
import com.garrolor.simplescana.activities.settings.connection.protocols.TanIPActivity
import com.garrolor.simplescana.adapters.AdapterItem
import com.garrolor.simplescana.adapters.spinneradapters.ProtocolsSpinnerAdapter
import com.garrolor.simplescana.adapters.spinneradapters.SpinnerHandler
import com.garrolor.simplescana.adapters.spinneradapters.SpinnerStyle
import com.garrolor.simplescana.common.data.config.ConfigTransaction
import com.garrolor.simplescana.common.extensions.enableButton
import com.garrolor.simplescana.common.extensions.Globals
import com.garrolor.simplescana.data.App
import com.garrolor.simplescana.data.config.connection.Connection.Protocols

class ConnectionActivity : AppCompatActivity() {

	private val windowHandler by lazy {
		WindowHandler(this)
	}

	private var protocolsHandler = SpinnerHandler<ProtocolsSpinnerAdapter, Protocols>()

	override fun attachBaseContext(newBase: Context?) {
		// The base context is wrapped by App before the activity uses it.
		super.attachBaseContext(App.activityAttachBaseContext(newBase))
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		// The layout is set inside the window handler's onCreate callback, and the findViewById
		// calls below depend on it being in place.
		windowHandler.onCreate {
			setContentView(R.layout.settings_connection_connection_activity)
		}
		App.config.common.setBackButtonPosition(
			this.findViewById(R.id.constraintLayout_taskbarHeader),
			this.findViewById(R.id.constraintLayout_taskbarFooter)
		)
	}

	override fun onPostCreate(savedInstanceState: Bundle?) {
		super.onPostCreate(savedInstanceState)
		// This order matters: the spinner needs its adapter before readConfig can select an item,
		// and updateSelection needs that selection to set the button state.
		initSpinners()
		readConfig()
		updateSelection()
		windowHandler.onPostCreate()
		windowHandler.keyboard.hide()
	}

	private fun initSpinners() {
		protocolsHandler.init(
			this.findViewById(R.id.spinnerProtocols),
			adapter = ProtocolsSpinnerAdapter(
				this,
				this.findViewById(R.id.spinnerProtocols),
				SpinnerStyle.fromStyle(
					this.findViewById(R.id.spinnerProtocols),
					R.style.SpinnerStyle_ExistingItem
				),
				mutableListOf(
					AdapterItem(Protocols.TanIP),
					AdapterItem(Protocols.Ftp),
					AdapterItem(Protocols.Local)
				)
			)
		) { _, _, _ ->
			updateSelection()
		}
		// Returning false leaves the touch unconsumed, so the spinner still opens after the
		// keyboard is hidden.
		protocolsHandler.spinner?.setOnTouchListener { _, _ ->
			windowHandler.keyboard.hide()
			false
		}
	}

	fun readConfig() {
		// The spinner item whose Protocols value equals the one stored in the config is selected.
		protocolsHandler.selectData { it == App.config.connection.protocol.value }
	}

	override fun onBackPressed() = buttonCloseHandler()

	fun buttonBackClick(view: View) = buttonCloseHandler()

	fun buttonCloseHandler() {
		windowHandler.keyboard.hide()
		this.finish()
	}

	fun buttonSave(view: View) {
		// The saved message sits outside the try block, so it appears only when commit did not
		// throw. With nothing selected, an empty transaction is committed.
		var success = false
		try {
			val transaction = ConfigTransaction()
			protocolsHandler.selectedData?.let {
				transaction.add(App.config.connection.protocol, it)
			}
			transaction.commit()
			success = true
		} catch (ex: Exception) {
			ToastMessages.errorDialog(windowHandler, ex)
		}
		if (success)
			// The screen closes from the message's callback, not straight away.
			ToastMessages.saved(windowHandler) {
				buttonCloseHandler()
			}
	}

	fun buttonProtocolSettingsClick(view: View) {
		// Only Ftp and TanIP open a settings screen. BaseCOM, Local and Tan show a not-supported
		// message, and a null selection does nothing.
		when (protocolsHandler.selectedData) {
			Protocols.Ftp -> Request.showCustom(this, FtpActivity::class.java)
			Protocols.BaseCOM -> ToastMessages.deny(
				windowHandler,
				Globals.getString(R.string.validator_throw_protocolNotSupported)
			)
			Protocols.TanIP -> Request.showCustom(this, TanIPActivity::class.java)
			Protocols.Local -> ToastMessages.deny(
				windowHandler,
				Globals.getString(R.string.validator_throw_protocolNotSupported)
			)
			Protocols.Tan -> ToastMessages.deny(
				windowHandler,
				Globals.getString(R.string.validator_throw_protocolNotSupported)
			)
			null -> {}
		}
	}

	fun updateSelection() {
		// If nothing is selected, the button keeps its current state. For example, selecting Local
		// disables the button and selecting Ftp enables it.
		protocolsHandler.selectedData?.let { selected ->
			this.findViewById<Button>(R.id.buttonProtocolSettings)
				.enableButton(selected in listOf(
					Protocols.TanIP, Protocols.Ftp
				))
		}
	}

	fun buttonProtocolOptionsClick(view: View) {
		Request.showCustom(this, OptionsActivity::class.java)
	}

	override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
		super.onActivityResult(requestCode, resultCode, data)
		// Every returned result, whatever its request or result code, is passed to Request.Result,
		// and then removeBusy is called on it.
		Request.Result(this, windowHandler, requestCode, resultCode, data)
			.removeBusy()
	}
}
