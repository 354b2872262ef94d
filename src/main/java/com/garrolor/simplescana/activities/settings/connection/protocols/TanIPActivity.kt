/*
 * Shows an editing screen for the TanIP connection settings kept in App.config.connection.tanIP:
 * address, port, connection timeout and receive timeout. Creation, hints, reading values and
 * closing follow the same order as the FTP screen. Numeric values are turned into text for
 * display. Saving collects all four fields into one ConfigTransaction, and the screen closes only
 * after a successful commit.
 */
package com.garrolor.simplescana.activities.settings.connection.protocols

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import com.garrolor.simplescana.R
import com.garrolor.simplescana.activities.common.ToastMessages
import com.garrolor.simplescana.activities.common.WindowHandler
import com.garrolor.simplescana.common.data.config.ConfigTransaction
import com.garrolor.simplescana.data.App
import com.garrolor.simplescana.extensions.autoShow

class TanIPActivity : AppCompatActivity() {
    /**
     * Built on first access, so it is not created until a lifecycle method uses it.
     */
    private val windowHandler: WindowHandler by lazy { WindowHandler(this) }


    override fun attachBaseContext(newBase: Context) {
        // Attaches the context returned by App.activityAttachBaseContext rather than the base
        // context passed in.
        super.attachBaseContext(App.activityAttachBaseContext(newBase))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout has to be in place before the lookups in setBackButtonPosition, setHints and
        // readConfig can find their views.
        windowHandler.onCreate { setContentView(R.layout.settings_connection_protocols_tanip_activity) }
        App.config.common.setBackButtonPosition(
            findViewById(R.id.constraintLayout_taskbarHeader),
            findViewById(R.id.constraintLayout_taskbarFooter)
        )
        setHints()
        // readConfig runs after setHints, so the defaults stay visible as hints whenever a field's
        // text is empty.
        readConfig()
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        windowHandler.onPostCreate()

        // The IP field gets the keyboard first, after the WindowHandler's post-create step.
        windowHandler.keyboard.autoShow(findViewById<EditText>(R.id.inputIP))
    }

    fun setHints() {
        findViewById<EditText>(R.id.inputIP).hint = App.config.connection.tanIP.ip.defaultValue
        findViewById<EditText>(R.id.inputPort).hint = App.config.connection.tanIP.port.defaultValue.toString()
        // Both timeout defaults are numeric and are converted to strings to serve as hints.
        findViewById<EditText>(R.id.inputVerbindungsTimeout).hint = App.config.connection.tanIP.connectionTimeout.defaultValue.toString()
        findViewById<EditText>(R.id.inputTransferTimeout).hint = App.config.connection.tanIP.rxTimeout.defaultValue.toString()

    }


    fun readConfig() {
        findViewById<EditText>(R.id.inputIP).setText(App.config.connection.tanIP.ip.value)
        findViewById<EditText>(R.id.inputPort).setText(App.config.connection.tanIP.port.value.toString())
        // Stored numbers are written into the fields as text, so the user edits their string form.
        findViewById<EditText>(R.id.inputVerbindungsTimeout).setText(App.config.connection.tanIP.connectionTimeout.value.toString())
        findViewById<EditText>(R.id.inputTransferTimeout).setText(App.config.connection.tanIP.rxTimeout.value.toString())
    }

    @Suppress("UNUSED_PARAMETER")
    fun buttonBackClick(view: View) {
        buttonCloseHandler()
    }

    fun buttonCloseHandler() {
        // The keyboard is hidden before finish so it does not outlast the screen.
        windowHandler.keyboard.hide()
        finish()
    }

    @Suppress("UNUSED_PARAMETER")
    fun buttonSave(view: View) {
        // Failures from building the transaction or from commit are caught together and yield
        // false.
        val isSuccessful = try {
            ConfigTransaction().apply {
                App.config.connection.tanIP.ip.addToTransaction(this, findViewById(R.id.inputIP))
                App.config.connection.tanIP.port.addToTransaction(this, findViewById(R.id.inputPort))
                App.config.connection.tanIP.connectionTimeout.addToTransaction(
                    this,
                    findViewById(R.id.inputVerbindungsTimeout)
                )
                // The receive timeout comes from the inputTransferTimeout field; an exception in
                // any of these calls skips commit.
                App.config.connection.tanIP.rxTimeout.addToTransaction(this, findViewById(R.id.inputTransferTimeout))
            }.commit()
            true
        } catch (e: Exception) {
            // On failure the error dialog is shown and the activity stays open with the entered
            // values.
            ToastMessages.errorDialog(windowHandler, e)
            false
        }
        if (isSuccessful)
            // The screen closes only through the saved message's callback.
            ToastMessages.saved(windowHandler) { buttonCloseHandler() }
    }

    @Suppress("UNUSED_PARAMETER")
    fun buttonIPKeyboardClick(view: View) {
        // Each keyboard button toggles the keyboard for one field only; the View argument matches
        // Android's click-handler signature.
        windowHandler.keyboard.toggle(findViewById(R.id.inputIP))
    }

    @Suppress("UNUSED_PARAMETER")
    fun buttonPortKeyboardClick(view: View) {
        windowHandler.keyboard.toggle(findViewById(R.id.inputPort))
    }

    @Suppress("UNUSED_PARAMETER")
    fun buttonVerbindungsTimeoutKeyboardClick(view: View) {
        windowHandler.keyboard.toggle(findViewById(R.id.inputVerbindungsTimeout))
    }

    @Suppress("UNUSED_PARAMETER")
    fun buttonTransferTimeoutKeyboardClick(view: View) {
        windowHandler.keyboard.toggle(findViewById(R.id.inputTransferTimeout))
    }
}
