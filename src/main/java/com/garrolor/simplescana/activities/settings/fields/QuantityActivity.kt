/*
 * Settings screen for the quantity field's stored record: two switches, plus inputs for the name,
 * the length bounds, the value bounds and the decimal places. onCreate loads the layout, maps each
 * EditText's enter key to a validator for that field, binds the input helpers to their views, and
 * then readSettings copies the stored record into those helpers. onPostCreate resets the keyboard,
 * opens it on the name field and hides the save button whenever the keyboard is open. Saving
 * validates all six inputs, writes them back into the shared App.config record, persists it and
 * closes the screen after the saved message.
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
import com.garrolor.simplescana.data.config.collection.fields.QuantityRecord
import com.garrolor.simplescana.data.input.fields.InputFieldDecimalPlaces
import com.garrolor.simplescana.data.input.fields.InputFieldLength
import com.garrolor.simplescana.data.input.fields.InputFieldName
import com.garrolor.simplescana.data.input.fields.InputFieldQuantity
import com.garrolor.simplescana.extensions.autoShow

class QuantityActivity : AppCompatActivity(), WindowHandlerInterface {
    /**
     * Lazy, so the handler is first built in onCreate, once the activity instance exists.
     */
    override val windowHandler by lazy { WindowHandler(this) }

    /**
     * Each helper stays unbound until initFields attaches it to its EditText and label, so
     * readSettings and validate must run after initFields.
     */
    val inputName = InputFieldName()
    val inputMinLen = InputFieldLength()
    val inputMaxLen = InputFieldLength()
    val inputMinVal = InputFieldQuantity()
    val inputMaxVal = InputFieldQuantity()
    val inputDecimalPlaces = InputFieldDecimalPlaces()

    /**
     * A getter with no cached copy: every access reads App.config again, so each assignment in
     * buttonSave goes into whichever record is stored there at that moment.
     */
    val config: QuantityRecord get() = App.config.fields.record.quantity

    override fun attachBaseContext(newBase: Context) {
        // The base context is wrapped by App.activityAttachBaseContext before the activity uses
        // it, so resources resolve through the wrapped context.
        super.attachBaseContext(App.activityAttachBaseContext(newBase))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout is set inside the handler's onCreate callback, and every findViewById call
        // below depends on this having run first.
        windowHandler.onCreate { setContentView(R.layout.settings_fields_quantity_activity) }
        App.config.common.setBackButtonPosition(findViewById(R.id.constraintLayout_taskbarHeader), findViewById(R.id.constraintLayout_taskbarFooter))

        // Felder initialisieren
        initFields()

        // Settings lesen
        readSettings()
    }

    fun initFields() {
        // Key handler
        findViewById<EditText>(R.id.editName).hint = config.nameDefault
        // The listener returns true, which consumes the event, only for keys that isInputDone
        // accepts as finishing input; any other key returns false so the EditText handles it
        // normally.
        findViewById<EditText>(R.id.editName).setOnKeyListener { view: View, keyCode: Int, keyEvent: KeyEvent? ->
            if (windowHandler.isInputDone(view, keyCode, keyEvent)) {
                enterName()
                true
            } else {
                false
            }
        }
        findViewById<EditText>(R.id.editMinLen).hint = config.struct.minLen.defaultValue.toString()
        findViewById<EditText>(R.id.editMinLen).setOnKeyListener { view: View, keyCode: Int, keyEvent: KeyEvent? ->
            if (windowHandler.isInputDone(view, keyCode, keyEvent)) {
                enterMinLen()
                true
            } else {
                false
            }
        }
        findViewById<EditText>(R.id.editMaxLen).hint = config.struct.maxLen.defaultValue.toString()
        findViewById<EditText>(R.id.editMaxLen).setOnKeyListener { view: View, keyCode: Int, keyEvent: KeyEvent? ->
            if (windowHandler.isInputDone(view, keyCode, keyEvent)) {
                enterMaxLen()
                true
            } else {
                false
            }
        }

        findViewById<EditText>(R.id.editMinVal).hint = config.struct.minVal.defaultValue.toString()
        findViewById<EditText>(R.id.editMinVal).setOnKeyListener { view: View, keyCode: Int, keyEvent: KeyEvent? ->
            if (windowHandler.isInputDone(view, keyCode, keyEvent)) {
                enterMinVal()
                true
            } else {
                false
            }
        }
        findViewById<EditText>(R.id.editMaxVal).hint = config.struct.maxVal.defaultValue.toString()
        findViewById<EditText>(R.id.editMaxVal).setOnKeyListener { view: View, keyCode: Int, keyEvent: KeyEvent? ->
            if (windowHandler.isInputDone(view, keyCode, keyEvent)) {
                enterMaxVal()
                true
            } else {
                false
            }
        }
        // Unlike the other five fields, this one gets no hint from the config defaults.
        findViewById<EditText>(R.id.editDecimalPlaces).setOnKeyListener { view: View, keyCode: Int, keyEvent: KeyEvent? ->
            if (windowHandler.isInputDone(view, keyCode, keyEvent)) {
                enterDecimalPlaces()
                true
            } else {
                false
            }
        }

        // Input initialisieren
        inputName.initialize(findViewById(R.id.editName), findViewById(R.id.labelName))
        // Both length inputs share the single labelLen view; the third argument passes each
        // field's configured default value to its helper.
        inputMinLen.initialize(findViewById(R.id.editMinLen), findViewById(R.id.labelLen), config.struct.minLen.defaultValue)
        inputMaxLen.initialize(findViewById(R.id.editMaxLen), findViewById(R.id.labelLen), config.struct.maxLen.defaultValue)
        inputMinVal.initialize(findViewById(R.id.editMinVal), findViewById(R.id.labelMinVal), config.struct.minVal.defaultValue)
        inputMaxVal.initialize(findViewById(R.id.editMaxVal), findViewById(R.id.labelMaxVal), config.struct.maxVal.defaultValue)
        inputDecimalPlaces.initialize(findViewById(R.id.editDecimalPlaces), findViewById(R.id.labelDecimalPlaces), config.struct.decimalPlaces.defaultValue)
    }

    /**
     * The switches come straight from the record. The name input is filled from nameDisplay, while
     * buttonSave writes the value back to name.
     */
    fun readSettings() {
        // Standardfelder lesen
        findViewById<SwitchCompat>(R.id.switchCollect).isChecked = config.collect
        findViewById<SwitchCompat>(R.id.switchAllowEmpty).isChecked = config.allowEmpty

        inputName.field.value = config.nameDisplay
        inputMinLen.value = config.minLen
        inputMaxLen.value = config.maxLen
        inputMinVal.value = config.minVal
        inputMaxVal.value = config.maxVal
        inputDecimalPlaces.value = config.decimalPlaces
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        windowHandler.onPostCreate()

        // Stays registered for the activity's lifetime: the save button is hidden while the
        // keyboard is open and shown again once it closes.
        windowHandler.keyboard.changeEvent.listenPermanent { open ->
            findViewById<Button>(R.id.buttonSave).setVisible(!open)
        }

        // initialisieren
        windowHandler.keyboard.hide()
        // The keyboard is hidden first and then autoShow targets the name field, so the screen
        // opens with focus on the name.
        windowHandler.keyboard.autoShow(findViewById(R.id.editName))
    }

    /**
     * Checks run in the listed order and stop at the first ValidateException, so only that field's
     * message is shown. For example, if both the minimum length and the decimal places are
     * invalid, only the minimum length message appears and false is returned.
     */
    fun validate(): Boolean {
        return try {
            inputName.validate()
            inputMinLen.validate()
            inputMaxLen.validate()
            inputMinVal.validate()
            inputMaxVal.validate()
            inputDecimalPlaces.validate()
            true
        } catch (ex: ValidateException) {
            ex.showMessage(windowHandler)
            false
        }
    }

    /**
     * The view argument is unused. This path and the system back button both go through
     * buttonCloseHandler, which leaves without saving.
     */
    fun buttonBackClick(@Suppress("UNUSED_PARAMETER") view: View) {
        buttonCloseHandler()
    }

    override fun onBackPressed() {
        buttonCloseHandler()
    }

    fun buttonCloseHandler() {
        // The keyboard is hidden before finish so that it does not stay up over the previous
        // screen.
        windowHandler.keyboard.hide()
        finish()
    }

    fun buttonNameKeyboardClick(@Suppress("UNUSED_PARAMETER") view: View) {
        // Each keyboard button toggles the keyboard for its own EditText; the five handlers below
        // follow the same pattern.
        windowHandler.keyboard.toggle(findViewById(R.id.editName))
    }

    fun buttonMinLenKeyboardClick(@Suppress("UNUSED_PARAMETER") view: View) {
        windowHandler.keyboard.toggle(findViewById(R.id.editMinLen))
    }

    fun buttonMaxLenKeyboardClick(@Suppress("UNUSED_PARAMETER") view: View) {
        windowHandler.keyboard.toggle(findViewById(R.id.editMaxLen))
    }

    fun buttonMinValKeyboardClick(@Suppress("UNUSED_PARAMETER") view: View) {
        windowHandler.keyboard.toggle(findViewById(R.id.editMinVal))
    }

    fun buttonMaxValKeyboardClick(@Suppress("UNUSED_PARAMETER") view: View) {
        windowHandler.keyboard.toggle(findViewById(R.id.editMaxVal))
    }

    fun buttonDecimalPlacesKeyboardClick(@Suppress("UNUSED_PARAMETER") view: View) {
        windowHandler.keyboard.toggle(findViewById(R.id.editDecimalPlaces))
    }

    /**
     * Validates only the name after the enter key. A failure shows its message but does not change
     * the typed value, and nothing is saved here; the other enter handlers work the same way for
     * their fields.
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

    fun enterMinVal() {
        try {
            inputMinVal.validate()
        } catch (ex: ValidateException) {
            ex.showMessage(windowHandler)
        }
    }

    fun enterMaxVal() {
        try {
            inputMaxVal.validate()
        } catch (ex: ValidateException) {
            ex.showMessage(windowHandler)
        }
    }

    fun enterDecimalPlaces() {
        try {
            inputDecimalPlaces.validate()
        } catch (ex: ValidateException) {
            ex.showMessage(windowHandler)
        }
    }

    fun buttonSave(@Suppress("UNUSED_PARAMETER") view: View) {
        // Validate
        if (!validate() ) return

        // Save config
        if (try {
                config.collect = findViewById<SwitchCompat>(R.id.switchCollect).isChecked
                config.allowEmpty = findViewById<SwitchCompat>(R.id.switchAllowEmpty).isChecked
                config.name = inputName.field.value
                config.minLen = inputMinLen.value
                config.maxLen = inputMaxLen.value
                config.minVal = inputMinVal.value
                config.maxVal = inputMaxVal.value
                config.decimalPlaces = inputDecimalPlaces.value
                // The record is stored back under App.config.fields.record.quantity before write
                // persists the fields configuration.
                App.config.fields.record.quantity = config
                App.config.fields.write()
                true
            } catch (e: Exception) {
                ToastMessages.errorDialog(windowHandler, e)
                false
            }) {
            // Close
            ToastMessages.saved(windowHandler) {
                buttonCloseHandler()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Each activity result is handed to Request.Result, whose removeBusy is called regardless
        // of requestCode or resultCode.
        Request.Result(this, windowHandler, requestCode, resultCode, data).removeBusy()
    }
}
