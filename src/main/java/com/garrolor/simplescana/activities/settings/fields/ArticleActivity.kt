/*
 * Edits the article field settings: a name, a minimum and maximum length, and three switches for
 * merging duplicates, denying duplicates and showing the scan button. onCreate inflates the layout
 * through the window handler and shows the stored length defaults as hints. It then binds the
 * three input helpers to their views and fills them from the stored record through readSettings.
 * The Save button validates all inputs, copies the values and switch states into the record,
 * writes the configuration and closes once the saved message is acknowledged. Back and the back
 * button only hide the keyboard and finish, so unsaved edits are dropped.
 */
package com.garrolor.simplescana.activities.settings.fields

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SwitchCompat
import com.garrolor.simplescana.R
import com.garrolor.simplescana.activities.common.Request
import com.garrolor.simplescana.activities.common.ToastMessages
import com.garrolor.simplescana.activities.common.WindowHandler
import com.garrolor.simplescana.activities.common.WindowHandlerInterface
import com.garrolor.simplescana.common.data.ValidateException
import com.garrolor.simplescana.common.extensions.setVisible
import com.garrolor.simplescana.data.App
import com.garrolor.simplescana.data.config.collection.fields.ArticleRecord
import com.garrolor.simplescana.data.input.fields.InputFieldLength
import com.garrolor.simplescana.data.input.fields.InputFieldName
import com.garrolor.simplescana.extensions.autoShow

class ArticleActivity : AppCompatActivity(), WindowHandlerInterface {
	/**
	 * Lazy, so the handler is built on first access in onCreate, when the activity already exists.
	 */
	override val windowHandler by lazy { WindowHandler(this) }

	override fun attachBaseContext(newBase: Context) {
		super.attachBaseContext(App.activityAttachBaseContext(newBase))
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)

		windowHandler.onCreate {
			setContentView(R.layout.settings_fields_article_activity)
		}

		// position back button between header and footer
		App.config.common.setBackButtonPosition(findViewById(R.id.constraintLayout_taskbarHeader), findViewById(R.id.constraintLayout_taskbarFooter))

		// set defaults as hints
		findViewById<EditText>(R.id.editName).hint = config.nameDefault
		// The default shown as a hint is the same value passed as defaultValue below.
		findViewById<EditText>(R.id.editMinLen).hint = config.struct.minLen.defaultValue.toString()
		// Returns true, consuming the key, only when the window handler reports input done; the
		// field is then validated on its own, and other keys fall through with false.
		findViewById<EditText>(R.id.editMinLen).setOnKeyListener { v, keyCode, event ->
			if (windowHandler.isInputDone(v, keyCode, event)) {
				enterMinLen()
				true
			} else
				false
		}
		findViewById<EditText>(R.id.editMaxLen).hint = config.struct.maxLen.defaultValue.toString()
		findViewById<EditText>(R.id.editMaxLen).setOnKeyListener { v, keyCode, event ->
			if (windowHandler.isInputDone(v, keyCode, event)) {
				enterMaxLen()
				true
			} else
				false
		}

		// These must be initialized before readSettings assigns their values; both length inputs
		// share the labelLen label.
		inputName.initialize(
			editText = findViewById(R.id.editName),
			label = findViewById(R.id.labelName),
		)
		inputMinLen.initialize(
			editText = findViewById(R.id.editMinLen),
			label = findViewById(R.id.labelLen),
			defaultValue = config.struct.minLen.defaultValue
		)
		inputMaxLen.initialize(
			editText = findViewById(R.id.editMaxLen),
			label = findViewById<TextView>(R.id.labelLen),
			defaultValue = config.struct.maxLen.defaultValue
		)

		// set values
		readSettings()
	}

	/**
	 * Overwrites whatever the inputs and switches currently hold with the stored record.
	 */
	fun readSettings() {
		inputName.field.value = config.nameDisplay
		inputMinLen.value = config.minLen
		inputMaxLen.value = config.maxLen

		findViewById<SwitchCompat>(R.id.switchMergeDuplicates).isChecked =
			config.mergeDuplicates
		findViewById<SwitchCompat>(R.id.switchDenyDuplicates).isChecked =
			config.denyDuplicates
		findViewById<SwitchCompat>(R.id.switchshowScanButton).isChecked =
			config.showScanButton
	}

	/**
	 * A getter, so App.config is read again on every access rather than cached in the activity.
	 */
	val config: ArticleRecord get() = App.config.fields.record.article

	override fun onPostCreate(savedInstanceState: Bundle?) {
		super.onPostCreate(savedInstanceState)

		windowHandler.onPostCreate()

		// Hides the save button while the keyboard change event reports true and shows it again on
		// false.
		windowHandler.keyboard.changeEvent.listenPermanent {
			findViewById<Button>(R.id.buttonSave).setVisible(!it)
		}

		windowHandler.keyboard.hide()
		// The keyboard is hidden first, then handed to autoShow for the name field.
		windowHandler.keyboard.autoShow(findViewById<EditText>(R.id.editName))
	}

	/**
	 * Checks name, then minimum, then maximum; the first ValidateException skips the rest, shows
	 * its message and yields false.
	 */
	fun validate(): Boolean {
		try {
			inputName.validate()
			inputMinLen.validate()
			inputMaxLen.validate()
		} catch (ex: ValidateException) {
			ex.showMessage(windowHandler)
			return false
		}
		return true
	}

	fun buttonBackClick(view: View) = buttonCloseHandler()

	override fun onBackPressed() = buttonCloseHandler()

	fun buttonCloseHandler() {
		// hide keyboard
		windowHandler.keyboard.hide()

		//close activity
		finish()
	}

	fun buttonNameKeyboardClick(view: View) {
		windowHandler.keyboard.toggle(findViewById(R.id.editName))
	}

	fun buttonMinLenKeyboardClick(view: View) {
		windowHandler.keyboard.toggle(findViewById(R.id.editMinLen))
	}

	fun buttonMaxLenKeyboardClick(view: View) {
		windowHandler.keyboard.toggle(findViewById(R.id.editMaxLen))
	}

	val inputName = InputFieldName()
	fun enterName() {
		try {
			inputName.validate()
		} catch (ex: ValidateException) {
			ex.showMessage(windowHandler)
		}
	}

	val inputMinLen = InputFieldLength()
	fun enterMinLen() {
		try {
			inputMinLen.validate()
		} catch (ex: ValidateException) {
			ex.showMessage(windowHandler)
		}
	}

	val inputMaxLen = InputFieldLength()
	fun enterMaxLen() {
		try {
			inputMaxLen.validate()
		} catch (ex: ValidateException) {
			ex.showMessage(windowHandler)
		}
	}


	fun buttonSave(view: View) {
		if (!validate())
			return

		// The try is used as an expression: true once the write finishes, false after any
		// exception has been shown in an error dialog.
		if (try {

				// SET VALUES
				config.minLen = inputMinLen.value
				config.maxLen = inputMaxLen.value

				config.name = inputName.field.value
				config.mergeDuplicates =
					findViewById<SwitchCompat>(R.id.switchMergeDuplicates).isChecked
				config.denyDuplicates =
					findViewById<SwitchCompat>(R.id.switchDenyDuplicates).isChecked
				config.showScanButton = findViewById<SwitchCompat>(R.id.switchshowScanButton).isChecked

				// SAVE CONFIG
				App.config.fields.record.article = config
				App.config.fields.write()

				true
			} catch (ex: Exception) {
				ToastMessages.errorDialog(windowHandler, ex)
				false
			}
		) {
			// The close runs as the saved message's callback, so the activity stays open until
			// that message completes.
			ToastMessages.saved(windowHandler) { buttonCloseHandler() }
		}
	}

	override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
		super.onActivityResult(requestCode, resultCode, data)
		// Clears the busy state for any returning request result, whatever its request or result
		// code.
		Request.Result(this, windowHandler, requestCode, resultCode, data).removeBusy()
	}
}
