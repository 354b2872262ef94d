/*
 * Shows an editing screen for the FTP connection settings kept in App.config.connection.ftp. On
 * creation it installs the layout through the WindowHandler and places the back button. It then
 * fills each field's hint with the setting's default and its text with the current value, and
 * raises the keyboard on the host field. Saving feeds every field and the active-mode switch into
 * one ConfigTransaction and commits it. On success a saved message closes the screen; on any
 * exception an error dialog appears and the screen stays open.
 */
package com.garrolor.simplescana.activities.settings.connection.protocols

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SwitchCompat
import com.garrolor.simplescana.R
import com.garrolor.simplescana.activities.common.ToastMessages
import com.garrolor.simplescana.activities.common.WindowHandler
import com.garrolor.simplescana.common.data.config.ConfigTransaction
import com.garrolor.simplescana.data.App
import com.garrolor.simplescana.extensions.autoShow

class FtpActivity : AppCompatActivity() {
    /**
     * Lazy, so the WindowHandler is built on first access from a lifecycle method rather than
     * while the activity is being constructed.
     */
    private val windowHandler: WindowHandler by lazy { WindowHandler(this) }
    override fun attachBaseContext(newBase: Context) {
        // Attaches whatever App.activityAttachBaseContext returns for the incoming context instead
        // of the raw base context.
        super.attachBaseContext(App.activityAttachBaseContext(newBase))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The layout is set inside the WindowHandler callback; every findViewById lookup in this
        // class needs that layout in place.
        windowHandler.onCreate { setContentView(R.layout.settings_connection_protocols_ftp_activity) }
        App.config.common.setBackButtonPosition(
            findViewById(R.id.constraintLayout_taskbarHeader),
            findViewById(R.id.constraintLayout_taskbarFooter)
        )
        // Hints are set before readConfig fills the text, so a field whose stored value is empty
        // shows the default as its hint.
        setHints()
        readConfig()
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        windowHandler.onPostCreate()

        // Runs after the WindowHandler's post-create step and asks for the keyboard on the host
        // field.
        windowHandler.keyboard.autoShow(findViewById<EditText>(R.id.inputHost))
    }

    fun setHints() {
        findViewById<EditText>(R.id.inputHost).hint = App.config.connection.ftp.host.defaultValue
        // Port holds a number, so its default is turned into text before it can serve as a hint.
        findViewById<EditText>(R.id.inputPort).hint = App.config.connection.ftp.port.defaultValue.toString()
        findViewById<EditText>(R.id.inputUser).hint = App.config.connection.ftp.user.defaultValue
        findViewById<EditText>(R.id.inputRootDir).hint = App.config.connection.ftp.rootDir.defaultValue
        findViewById<EditText>(R.id.inputPassword).hint = App.config.connection.ftp.password.defaultValue
    }

    fun readConfig() {
        findViewById<EditText>(R.id.inputHost).setText(App.config.connection.ftp.host.value)
        findViewById<EditText>(R.id.inputPort).setText(App.config.connection.ftp.port.value.toString())
        findViewById<EditText>(R.id.inputUser).setText(App.config.connection.ftp.user.value)
        findViewById<EditText>(R.id.inputRootDir).setText(App.config.connection.ftp.rootDir.value)
        findViewById<EditText>(R.id.inputPassword).setText(App.config.connection.ftp.password.value)
        // The active-mode flag goes to a switch rather than a text field, so it is shown as the
        // checked state.
        findViewById<SwitchCompat>(R.id.switchActiveMode).isChecked =
            App.config.connection.ftp.activemode.value
    }

    @Suppress("UNUSED_PARAMETER")
    fun buttonBackClick(view: View) {
        // Back and save both close through buttonCloseHandler, so the keyboard is always hidden
        // before finish.
        buttonCloseHandler()
    }

    fun buttonCloseHandler() {
        // Hides the keyboard before finish so it does not stay up after the screen closes.
        windowHandler.keyboard.hide()
        finish()
    }

    @Suppress("UNUSED_PARAMETER")
    fun buttonSave(view: View) {
        // Any exception from adding a field or from commit ends up as isSuccessful false.
        val isSuccessful = try {
            ConfigTransaction().apply {
                App.config.connection.ftp.host.addToTransaction(this, findViewById(R.id.inputHost))
                App.config.connection.ftp.port.addToTransaction(this, findViewById(R.id.inputPort))
                App.config.connection.ftp.user.addToTransaction(this, findViewById(R.id.inputUser))
                App.config.connection.ftp.rootDir.addToTransaction(this, findViewById(R.id.inputRootDir))
                App.config.connection.ftp.password.addToTransaction(this, findViewById(R.id.inputPassword))
                // Each setting reads its own value from the view it is given; if one call throws,
                // the block is left before commit is reached.
                App.config.connection.ftp.activemode.addToTransaction(this, findViewById(R.id.switchActiveMode))
            }.commit()
            true
        } catch (e: Exception) {
            ToastMessages.errorDialog(windowHandler, e)
            false
        }
        if (isSuccessful)
            // Closing is passed as the callback of the saved message instead of being called
            // directly here.
            ToastMessages.saved(windowHandler) { buttonCloseHandler() }
    }

    @Suppress("UNUSED_PARAMETER")
    fun buttonHostKeyboardClick(view: View) {
        // The View parameter fits the click-handler signature Android expects; only the host
        // field's keyboard state is toggled.
        windowHandler.keyboard.toggle(findViewById(R.id.inputHost))
    }

    @Suppress("UNUSED_PARAMETER")
    fun buttonPortKeyboardClick(view: View) {
        windowHandler.keyboard.toggle(findViewById(R.id.inputPort))
    }

    @Suppress("UNUSED_PARAMETER")
    fun buttonUserKeyboardClick(view: View) {
        windowHandler.keyboard.toggle(findViewById(R.id.inputUser))
    }

    @Suppress("UNUSED_PARAMETER")
    fun buttonPasswordKeyboardClick(view: View) {
        windowHandler.keyboard.toggle(findViewById(R.id.inputPassword))
    }

    @Suppress("UNUSED_PARAMETER")
    fun buttonRootDirKeyboardClick(view: View) {
        windowHandler.keyboard.toggle(findViewById(R.id.inputRootDir))
    }
}
