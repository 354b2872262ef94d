/*
 * Lets the user set a quit password and a settings password, each typed twice in a pair of edit
 * fields. On post-create the fields are filled from the stored config, the "mode activated" labels
 * are coloured by what Passwords.isActivated says about each new-password text, and key and text
 * listeners are attached. A key event that windowHandler.isInputDone accepts moves focus along the
 * four fields and checks each repeat field against its new field. Saving checks both pairs again,
 * writes both new values in one ConfigTransaction, and closes the activity after the saved
 * message. A mismatch raises ValidateException, which focuses the pair's new field and shows its
 * message.
 */
package com.garrolor.simplescana.activities.settings

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.garrolor.simplescana.R
import com.garrolor.simplescana.activities.common.ToastMessages
import com.garrolor.simplescana.activities.common.WindowHandler
import com.garrolor.simplescana.common.data.ValidateException
import com.garrolor.simplescana.common.data.config.ConfigTransaction
import com.garrolor.simplescana.common.extensions.Globals
import com.garrolor.simplescana.data.App
import com.garrolor.simplescana.data.config.passwords.Passwords
import com.garrolor.simplescana.extensions.autoShow

class PasswordsActivity : AppCompatActivity() {

	private val windowHandler: WindowHandler by lazy { WindowHandler(this) }
	/**
	 * Each getter calls findViewById on every access, so it only returns a view once
	 * setContentView has run in onCreate. The === comparisons below work because the same id
	 * returns the same view object from the hierarchy each time.
	 */
	private val inputNewQuit: EditText get() = findViewById(R.id.inputNewQuit)
	private val inputRepeatQuit: EditText get() = findViewById(R.id.inputRepeatQuit)
	private val inputNewSettings: EditText get() = findViewById(R.id.inputNewSettings)
	private val inputRepeatSettings: EditText get() = findViewById(R.id.inputRepeatSettings)
	private val labelModeActivatedQuit: TextView get() = findViewById(R.id.labelModeActivatedQuit)
	private val labelModeActivatedSettings: TextView get() = findViewById(R.id.labelModeActivatedSettings)

	override fun attachBaseContext(newBase: Context) {
		super.attachBaseContext(App.activityAttachBaseContext(newBase))
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		windowHandler.onCreate {
			setContentView(R.layout.settings_passwords_activity)
		}

		App.config.common.setBackButtonPosition(findViewById(R.id.constraintLayout_taskbarHeader),findViewById(R.id.constraintLayout_taskbarFooter))
	}

	override fun onPostCreate(savedInstanceState: Bundle?) {
		super.onPostCreate(savedInstanceState)
		windowHandler.onPostCreate()
		windowHandler.keyboard.hide()

		//update ui
		readConfig()
		// setText in readConfig runs before the text watchers exist, so those watchers never fire
		// for the loaded values. The labels must therefore be refreshed by hand here, and
		// initPasswordfield must stay after readConfig.
		updatePasswordfieldQuit()
		updatePasswordfieldSettings()

		//add events
		initPasswordfield(this.inputNewQuit)
		initPasswordfield(this.inputRepeatQuit)
		initPasswordfield(this.inputNewSettings)
		initPasswordfield(this.inputRepeatSettings)

		windowHandler.keyboard.autoShow(this.inputNewQuit)
	}

	private fun initPasswordfield(edit: EditText) {
		edit.selectAll()
		// The key is consumed only when isInputDone accepts it. Every other key returns false and
		// reaches normal editing.
		edit.setOnKeyListener { view, keyCode, event ->
			if (windowHandler.isInputDone(view, keyCode, event)) {
				enterPasswordfield(view)
				true
			} else {
				false
			}
		}
		edit.addTextChangedListener(object : TextWatcher {
			// updatePasswordfield acts only for the two new-password fields, so edits in a repeat
			// field change no label.
			override fun afterTextChanged(s: Editable?) = updatePasswordfield(edit)
			override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
			override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
		})
	}

	private fun updatePasswordfield(view: View) {
		if (view === this.inputNewQuit) {
			updatePasswordfieldQuit()
		} else if (view === this.inputNewSettings) {
			updatePasswordfieldSettings()
		}
	}

	private fun updatePasswordfieldQuit() =
		updatePasswordMode(this.labelModeActivatedQuit, this.inputNewQuit)

	private fun updatePasswordfieldSettings() =
		updatePasswordMode(this.labelModeActivatedSettings, this.inputNewSettings)

	private fun updatePasswordMode(label: TextView, edit: EditText) {
		// For example, typing into inputRepeatQuit leaves labelModeActivatedQuit unchanged,
		// because only the new field's text is checked here.
		if (Passwords.isActivated(edit.text.toString())) {
			label.setTextColor(ContextCompat.getColor(this, R.color.colorLabel_Activated_Text))
			label.text = Globals.getString(R.string.settings_passwordsActivity_labelModeActivated)
		} else {
			label.setTextColor(ContextCompat.getColor(this, R.color.colorLabel_Deactivated_Text))
			label.text = Globals.getString(R.string.settings_passwordsActivity_labelModeDeactivated)
		}
	}

	private fun enterPasswordfield(view: View) {
		// The label is refreshed here as well, so it is current even when the key arrives without
		// a text change.
		if (view === this.inputNewQuit) {
			updatePasswordfieldQuit()
		} else if (view === this.inputNewSettings) {
			updatePasswordfieldSettings()
		}

		try {
			// The focus chain runs inputNewQuit, inputRepeatQuit, inputNewSettings,
			// inputRepeatSettings, and ends by hiding the keyboard. A repeat mismatch throws
			// before selectPasswordfield, so focus does not advance.
			when (view) {
				this.inputNewQuit -> {
					selectPasswordfield(this.inputRepeatQuit)
				}
				this.inputRepeatQuit -> {
					validatePasswordRepeat(view)
					selectPasswordfield(this.inputNewSettings)
				}
				this.inputNewSettings -> {
					selectPasswordfield(this.inputRepeatSettings)
				}
				this.inputRepeatSettings -> {
					validatePasswordRepeat(view)
					windowHandler.keyboard.hide()
				}
			}
		} catch (err: ValidateException) {
			// err.view is the new-password field of the mismatched pair, so the user is sent back
			// to retype it.
			err.view?.requestFocus()
			err.showMessage(windowHandler)
		}
	}

	/**
	 * Throws only when the pair's texts differ, and two empty fields count as equal. Any other
	 * view, including null, passes without a check.
	 */
	private fun validatePasswordRepeat(view: View?) {
		if (view === this.inputRepeatQuit) {
			if (this.inputNewQuit.text.toString() != this.inputRepeatQuit.text.toString()) {
				throw ValidateException(
					this.inputNewQuit,
					Globals.getString(R.string.settings_passwordsActivity_deny_differs)
				)
			}
		} else if (view === this.inputRepeatSettings) {
			if (this.inputNewSettings.text.toString() != this.inputRepeatSettings.text.toString()) {
				throw ValidateException(
					this.inputNewSettings,
					Globals.getString(R.string.settings_passwordsActivity_deny_differs)
				)
			}
		}
	}

	private fun selectPasswordfield(edit: EditText) {
		// selectAll comes first, so the next typed character replaces the whole old value.
		edit.selectAll()
		edit.requestFocus()
	}

	fun buttonBackClick(@Suppress("UNUSED_PARAMETER") view: View) {
		buttonCloseHandler()
	}

	private fun buttonCloseHandler() {
		windowHandler.keyboard.hide()
		this.finish()
	}

	private fun readConfig() {
		this.inputNewQuit.setText(App.config.passwords.quit.value)
		this.inputRepeatQuit.setText(App.config.passwords.quit.value)
		this.inputNewSettings.setText(App.config.passwords.settings.value)
		this.inputRepeatSettings.setText(App.config.passwords.settings.value)
	}

	@Suppress("UNUSED_PARAMETER")
	fun buttonSave(view: View) {
		try {
			// Both pairs are checked before anything is written, and the first mismatch returns
			// early, so the config stays unchanged.
			validatePasswordRepeat(this.inputRepeatQuit)
			validatePasswordRepeat(this.inputRepeatSettings)
		} catch (err: ValidateException) {
			err.view?.requestFocus()
			err.showMessage(windowHandler)
			return
		}

		//save
		try {
			// Both values are written together by commit. Any exception shows an error dialog and
			// keeps the activity open with the typed text intact.
			val transaction = ConfigTransaction()
			App.config.passwords.quit.addToTransaction(transaction, this.inputNewQuit, false)
			App.config.passwords.settings.addToTransaction(
				transaction,
				this.inputNewSettings,
				false
			)
			transaction.commit()
		} catch (err: Exception) {
			ToastMessages.errorDialog(windowHandler, err)
			return
		}
		// The activity closes only from the callback passed to the saved message.
		ToastMessages.saved(windowHandler) {
			buttonCloseHandler()
		}
	}

	fun buttonNewQuitKeyboardClick(@Suppress("UNUSED_PARAMETER") view: View) {
		// Each keyboard button toggles the keyboard for its own field.
		windowHandler.keyboard.toggle(this.inputNewQuit)
	}

	fun buttonRepeatQuitKeyboardClick(@Suppress("UNUSED_PARAMETER") view: View) {
		windowHandler.keyboard.toggle(this.inputRepeatQuit)
	}

	fun buttonNewSettingsKeyboardClick(@Suppress("UNUSED_PARAMETER") view: View) {
		windowHandler.keyboard.toggle(this.inputNewSettings)
	}

	fun buttonRepeatSettingsKeyboardClick(@Suppress("UNUSED_PARAMETER") view: View) {
		windowHandler.keyboard.toggle(this.inputRepeatSettings)
	}
}
