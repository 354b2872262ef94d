/*
 * Settings screen for one configurable field. On creation it binds three validated text inputs to
 * their views, then loads the current Field1Record from App.config into switches and inputs. Each
 * text input can be checked on its own when the user finishes typing. Save validates all three
 * inputs, copies every widget value back into the record and writes the fields configuration. The
 * screen closes only from the saved message's callback, and the save button is hidden whenever the
 * soft keyboard is shown.
 */
package com.garrolor.simplescana.activities.settings.fields

import android.content.Context
import android.content.Intent
import android.os.Bundle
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
import com.garrolor.simplescana.data.config.collection.fields.Field1Record
import com.garrolor.simplescana.data.input.fields.InputFieldLength
import com.garrolor.simplescana.data.input.fields.InputFieldName
import com.garrolor.simplescana.extensions.autoShow

class Field1Activity : AppCompatActivity(), WindowHandlerInterface {
    /**
     * Built on first access, which is inside onCreate, after the activity object exists.
     */
    override val windowHandler: WindowHandler by lazy { WindowHandler(this) }

    val inputName = InputFieldName()
    val inputMinLen = InputFieldLength()
    val inputMaxLen = InputFieldLength()

    override fun attachBaseContext(newBase: Context?) {
        // The base context passes through App before the framework attaches it, so resource
        // lookups for this activity use the context App returns.
        super.attachBaseContext(App.activityAttachBaseContext(newBase))
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The layout is inflated inside this block, so every findViewById below depends on it
        // having run.
        windowHandler.onCreate { setContentView(R.layout.settings_fields_field1_activity) }

        App.config.common.setBackButtonPosition(
            this.findViewById(R.id.constraintLayout_taskbarHeader),
            this.findViewById(R.id.constraintLayout_taskbarFooter),
        )

        // Hints show the default name and default lengths from the record structure while a box is
        // empty.
        findViewById<EditText>(R.id.editName).hint = config.nameDefault
        findViewById<EditText>(R.id.editMinLen).hint = config.struct.minLen.defaultValue.toString()
        findViewById<EditText>(R.id.editMaxLen).hint = config.struct.maxLen.defaultValue.toString()

        // Returning true consumes the key only when isInputDone reports completion; any other key
        // returns false and reaches the EditText's normal handling.
        findViewById<EditText>(R.id.editName).setOnKeyListener { v, keyCode, event ->
            if (windowHandler.isInputDone(v, keyCode, event)) {
                enterName()
                true
            } else false
        }

        findViewById<EditText>(R.id.editMinLen).setOnKeyListener { v, keyCode, event ->
            if (windowHandler.isInputDone(v, keyCode, event)) {
                enterMinLen()
                true
            } else false
        }

        findViewById<EditText>(R.id.editMaxLen).setOnKeyListener { v, keyCode, event ->
            if (windowHandler.isInputDone(v, keyCode, event)) {
                enterMaxLen()
                true
            } else false
        }

        inputName.initialize(findViewById(R.id.editName), findViewById(R.id.labelName))
        // Min and max share the labelLen label; the third argument is the default length taken
        // from the record structure.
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

        // Runs after the inputs are bound to their views above, so the values it assigns land in
        // initialized inputs.
        readSettings()
    }

    fun readSettings() {
        findViewById<SwitchCompat>(R.id.switchEnabled).isChecked = config.enabled
        // The input shows nameDisplay, while buttonSave writes the edited text to name.
        inputName.field.value = config.nameDisplay
        findViewById<SwitchCompat>(R.id.switchshowScanButton).isChecked = config.showScanButton
        findViewById<SwitchCompat>(R.id.switchAllowEmpty).isChecked = config.allowEmpty
        findViewById<SwitchCompat>(R.id.switchPreserveAfterSave).isChecked = config.preserveAfterSave
        inputMinLen.value = config.minLen
        inputMaxLen.value = config.maxLen
    }

    /**
     * The getter reads App.config on every access, so each use sees whatever record is stored
     * there at that moment.
     */
    val config: Field1Record
        get() = App.config.fields.record.field1


    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        windowHandler.onPostCreate()
        // When show is true the save button is hidden, and when the keyboard closes it is shown
        // again.
        windowHandler.keyboard.changeEvent.listenPermanent { show ->
            findViewById<Button>(R.id.buttonSave).setVisible(!show)
        }

        // The keyboard is hidden first, then autoShow is pointed at the name box.
        windowHandler.keyboard.hide()
        windowHandler.keyboard.autoShow(findViewById(R.id.editName))
    }

    /**
     * Stops at the first ValidateException, so later inputs are not checked; the message is shown
     * and false keeps buttonSave from writing anything.
     */
    fun validate(): Boolean {
        return try {
            inputName.validate()
            inputMinLen.validate()
            inputMaxLen.validate()
            true
        } catch (e: ValidateException) {
            e.showMessage(windowHandler)
            false
        }
    }

    /**
     * The click handler takes a View that is never read.
     */
    fun buttonBackClick(view: @Suppress("UNUSED_PARAMETER") View) {
        buttonCloseHandler()
    }

    /**
     * Back navigation uses the same close path, so the keyboard is hidden before finish.
     */
    override fun onBackPressed() {
        buttonCloseHandler()
    }

    fun buttonCloseHandler() {
        windowHandler.keyboard.hide()
        finish()
    }

    fun buttonNameKeyboardClick(view: @Suppress("UNUSED_PARAMETER") View) {
        windowHandler.keyboard.toggle(findViewById(R.id.editName))
    }

    fun buttonMinLenKeyboardClick(view: @Suppress("UNUSED_PARAMETER") View) {
        windowHandler.keyboard.toggle(findViewById(R.id.editMinLen))
    }

    fun buttonMaxLenKeyboardClick(view: @Suppress("UNUSED_PARAMETER") View) {
        windowHandler.keyboard.toggle(findViewById(R.id.editMaxLen))
    }

    /**
     * Only validates and reports; nothing is stored until buttonSave runs.
     */
    fun enterName() {
        try {
            inputName.validate()
        } catch (e: ValidateException) {
            e.showMessage(windowHandler)
        }
    }

    fun enterMinLen() {
        try {
            inputMinLen.validate()
        } catch (e: ValidateException) {
            e.showMessage(windowHandler)
        }
    }

    fun enterMaxLen() {
        try {
            inputMaxLen.validate()
        } catch (e: ValidateException) {
            e.showMessage(windowHandler)
        }
    }

    fun buttonSave(view: @Suppress("UNUSED_PARAMETER") View) {
        if (!validate()) {
            return
        }

        // Any exception from the assignments or the write shows an error dialog, sets saved to
        // false, and leaves the screen open.
        val saved = try {
            config.enabled = findViewById<SwitchCompat>(R.id.switchEnabled).isChecked
            config.name = inputName.field.value
            config.showScanButton = findViewById<SwitchCompat>(R.id.switchshowScanButton).isChecked
            config.allowEmpty = findViewById<SwitchCompat>(R.id.switchAllowEmpty).isChecked
            config.preserveAfterSave =
                findViewById<SwitchCompat>(R.id.switchPreserveAfterSave).isChecked
            config.minLen = inputMinLen.value
            config.maxLen = inputMaxLen.value
            // The record is stored back through the setter before write persists the fields
            // configuration.
            App.config.fields.record.field1 = config
            App.config.fields.write()
            true
        } catch (e: Exception) {
            ToastMessages.errorDialog(windowHandler, e)
            false
        }

        if (saved) {
            // Closing happens in the callback passed to the saved message, not right after the
            // write.
            ToastMessages.saved(windowHandler) {
                buttonCloseHandler()
            }
        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every activity result is forwarded to Request.Result, and removeBusy is then called on
        // it.
        Request.Result(this, windowHandler, requestCode, resultCode, data).removeBusy()
    }
}
