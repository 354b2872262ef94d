/*
 * Edits the settings of the second configurable field: an enabled switch, a display name,
 * scan-button, allow-empty and preserve-after-save switches, and minimum and maximum lengths.
 * onCreate sets the layout through the window handler, adds hints and key listeners, binds the
 * three input helpers to their views, and then fills every control from the field2 record in
 * readSettings. A key press that finishes input validates only that box. buttonSave validates all
 * three inputs, copies every control back into the record, writes the fields configuration and
 * closes only after the saved message. Closing with back discards edits.
 */
package com.garrolor.simplescana.activities.settings.fields

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import android.widget.EditText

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
import com.garrolor.simplescana.data.config.collection.fields.Field2Record
import com.garrolor.simplescana.data.input.fields.InputFieldLength
import com.garrolor.simplescana.data.input.fields.InputFieldName
import com.garrolor.simplescana.extensions.autoShow

class Field2Activity : AppCompatActivity(), WindowHandlerInterface {
    /**
     * Built lazily on first access in onCreate with this activity; the layout itself is set inside
     * its onCreate callback.
     */
    override val windowHandler: WindowHandler by lazy { WindowHandler(this) }

    /**
     * The input helpers are bound to their views in onCreate and must be bound before readSettings
     * assigns their values.
     */
    val inputName = InputFieldName()
    val inputMinLen = InputFieldLength()
    val inputMaxLen = InputFieldLength()

    /**
     * This runs before onCreate, so the activity uses the context returned by
     * App.activityAttachBaseContext from the start.
     */
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(App.activityAttachBaseContext(newBase))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The layout must be set here, before any findViewById below, because every view lookup in
        // this class depends on it.
        windowHandler.onCreate { setContentView(R.layout.settings_fields_field2_activity) }

        // Layout
        App.config.common.setBackButtonPosition(
            findViewById(R.id.constraintLayout_taskbarHeader),
            findViewById(R.id.constraintLayout_taskbarFooter)
        )

        // Listener
        findViewById<EditText>(R.id.editName).hint = config.nameDefault
        // When the window handler reports the input as done, only this box is validated and the
        // key event is consumed by returning true. Any other key returns false, so the EditText
        // handles it normally.
        findViewById<EditText>(R.id.editName).setOnKeyListener { v: View, keyCode: Int, event: KeyEvent ->
            if (windowHandler.isInputDone(v, keyCode, event)) {
                enterName()
                return@setOnKeyListener true
            }
            return@setOnKeyListener false
        }
        findViewById<EditText>(R.id.editMinLen).hint = config.struct.minLen.defaultValue.toString()
        findViewById<EditText>(R.id.editMinLen).setOnKeyListener { v: View, keyCode: Int, event: KeyEvent ->
            if (windowHandler.isInputDone(v, keyCode, event)) {
                enterMinLen()
                return@setOnKeyListener true
            }
            return@setOnKeyListener false
        }
        findViewById<EditText>(R.id.editMaxLen).hint = config.struct.maxLen.defaultValue.toString()
        findViewById<EditText>(R.id.editMaxLen).setOnKeyListener { v: View, keyCode: Int, event: KeyEvent ->
            if (windowHandler.isInputDone(v, keyCode, event)) {
                enterMaxLen()
                return@setOnKeyListener true
            }
            return@setOnKeyListener false
        }

        // Input Handler
        inputName.initialize(
            findViewById(R.id.editName),
            findViewById(R.id.labelName)
        )
        // Both length inputs are bound to the same labelLen view, and each gets its configured
        // default, which matches the hints set above.
        inputMinLen.initialize(
            findViewById(R.id.editMinLen),
            findViewById(R.id.labelLen),
            config.struct.minLen.defaultValue
        )
        inputMaxLen.initialize(
            findViewById(R.id.editMaxLen),
            findViewById(R.id.labelLen),
            config.struct.maxLen.defaultValue
        )

        // Read
        readSettings()
    }

    /**
     * Copies the stored record into the controls. The name box gets nameDisplay while its hint
     * shows nameDefault, and buttonSave later writes the edited text into name.
     */
    fun readSettings() {
        // Enabled
        findViewById<SwitchCompat>(R.id.switchEnabled).isChecked = config.enabled

        // Name
        inputName.field.value = config.nameDisplay

        // Show Scan Button
        findViewById<SwitchCompat>(R.id.switchshowScanButton).isChecked = config.showScanButton

        // Allow Empty
        findViewById<SwitchCompat>(R.id.switchAllowEmpty).isChecked = config.allowEmpty

        // Preserve After Save
        findViewById<SwitchCompat>(R.id.switchPreserveAfterSave).isChecked = config.preserveAfterSave

        // Options:
        // Length
        inputMinLen.value = config.minLen
        inputMaxLen.value = config.maxLen
    }

    /**
     * This is a getter, not a stored field, so each access reads App.config.fields.record.field2
     * again instead of keeping the record from creation time.
     */
    val config: Field2Record
        get() = App.config.fields.record.field2

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)

        windowHandler.onPostCreate()

        // Hides the save button while the keyboard is showing and shows it again when the keyboard
        // closes.
        windowHandler.keyboard.changeEvent.listenPermanent { isShow ->
            findViewById<Button>(R.id.buttonSave).setVisible(!isShow)
        }
        windowHandler.keyboard.hide()

        windowHandler.keyboard.autoShow(findViewById(R.id.editName))
    }

    /**
     * Checks name, minimum length and maximum length in that order. The first ValidateException
     * stops the check, shows its message through the window handler and returns false, so later
     * inputs are not checked.
     */
    fun validate(): Boolean =
        try {
            inputName.validate()
            inputMinLen.validate()
            inputMaxLen.validate()
            true
        } catch (ex: ValidateException) {
            ex.showMessage(windowHandler)
            false
        }

    // Close
    fun buttonBackClick(view: View) {
        buttonCloseHandler()
    }

    /**
     * System back takes the same path as the on-screen back button, so unsaved edits are
     * discarded.
     */
    override fun onBackPressed() {
        buttonCloseHandler()
    }

    /**
     * The keyboard is hidden before finish, so it is dismissed along with this screen.
     */
    fun buttonCloseHandler() {
        windowHandler.keyboard.hide()
        finish()
    }

    // Keyboards
    fun buttonNameKeyboardClick(view: View) {
        // Toggles the keyboard for the name box; the two length buttons below do the same for
        // their own boxes.
        windowHandler.keyboard.toggle(findViewById(R.id.editName))
    }

    fun buttonMinLenKeyboardClick(view: View) {
        windowHandler.keyboard.toggle(findViewById(R.id.editMinLen))
    }

    fun buttonMaxLenKeyboardClick(view: View) {
        windowHandler.keyboard.toggle(findViewById(R.id.editMaxLen))
    }

    /**
     * Validates only the name, for the key listener. A failure shows its message, and the record
     * is not touched.
     */
    fun enterName() {
        try {
            inputName.validate()
        } catch (ex: ValidateException) {
            ex.showMessage(windowHandler)
        }
    }

    fun enterMinLen() {
        try {
            inputMinLen.validate()
        } catch (ex: ValidateException) {
            ex.showMessage(windowHandler)
        }
    }

    fun enterMaxLen() {
        try {
            inputMaxLen.validate()
        } catch (ex: ValidateException) {
            ex.showMessage(windowHandler)
        }
    }

    // Save
    fun buttonSave(view: View) {
        // Nothing is written unless all three inputs pass validation.
        if (!validate()) {
            return
        }

        // Stays false if any assignment or the write throws, so the saved message and closing
        // happen only after a completed write.
        var success = false

        try {
            // General:
            // Enabled
            config.enabled = findViewById<SwitchCompat>(R.id.switchEnabled).isChecked

            // Name
            config.name = inputName.field.value

            // Show Scan Button
            config.showScanButton = findViewById<SwitchCompat>(R.id.switchshowScanButton).isChecked

            // Allow Empty
            config.allowEmpty = findViewById<SwitchCompat>(R.id.switchAllowEmpty).isChecked

            // Preserve After Save
            config.preserveAfterSave = findViewById<SwitchCompat>(R.id.switchPreserveAfterSave).isChecked

            // Length
            config.minLen = inputMinLen.value
            config.maxLen = inputMaxLen.value
            App.config.fields.record.field2 = config

            // Write
            App.config.fields.write()

            success = true
        } catch (ex: Exception) {
            // Any exception, not only a validation error, is shown as an error dialog, and the
            // activity stays open with the entered values.
            ToastMessages.errorDialog(windowHandler, ex)
        }

        if (success) {
            // The window closes only from the callback passed to the saved message.
            ToastMessages.saved(windowHandler) { buttonCloseHandler() }
        }
    }

    /**
     * Every result, whatever its requestCode or resultCode, is wrapped in Request.Result, and
     * removeBusy is called on it.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        Request.Result(
            this, windowHandler, requestCode, resultCode, data
        ).removeBusy()
    }
}
