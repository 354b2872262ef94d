/*
 * Settings menu screen: it lays itself out through a WindowHandler, places the back buttons from
 * the common config, and applies the current license state. The state decides the background
 * colour and whether the passwords button is enabled; any state other than VALID or DEMO_VALID
 * quits the window. The menu buttons open sub-screens through Request.showCustom, most with a
 * Request.ID. onActivityResult wraps each result in a Request.Result and dispatches it by ID to
 * refresh the license view, the back button position or the labels. Every refresh uses
 * findViewById, so it must run only after setContentView.
 */
package com.garrolor.simplescana.activities.settings

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import com.garrolor.simplescana.R
import com.garrolor.simplescana.activities.common.Request
import com.garrolor.simplescana.activities.common.ToastMessages
import com.garrolor.simplescana.activities.common.WindowHandler
import com.garrolor.simplescana.activities.settings.common.CommonActivity
import com.garrolor.simplescana.activities.settings.connection.ConnectionActivity
import com.garrolor.simplescana.common.extensions.Globals
import com.garrolor.simplescana.common.lic.CurrentKeyInfo
import com.garrolor.simplescana.common.soundPlayer.SoundPlayer
import com.garrolor.simplescana.data.App

class MenuActivity : AppCompatActivity() {
    /**
     * Lazy, so the handler is built from this activity on first use in onCreate rather than during
     * construction.
     */
    private val windowHandler: WindowHandler by lazy { WindowHandler(this) }

    /**
     * The incoming context is passed through App.activityAttachBaseContext before super attaches
     * it, so resources read later come from the returned context.
     */
    override fun attachBaseContext(newBase: Context?) {
        super.attachBaseContext(App.activityAttachBaseContext(newBase))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setContentView runs inside the handler's onCreate block, and the findViewById calls that
        // follow depend on it having run.
        windowHandler.onCreate {
            setContentView(R.layout.settings_menu_activity)
        }

        App.config.common.setBackButtonPosition(
            findViewById(R.id.constraintLayout_taskbarHeader),
            findViewById(R.id.constraintLayout_taskbarFooter),
        )
        // Runs last in onCreate because it reads views from the layout and may quit the window.
        updateLicense()
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        windowHandler.onPostCreate()
        // The keyboard is hidden once post-creation setup is done.
        windowHandler.keyboard.hide()
    }

    /**
     * Click handler bound from the layout; the view argument is not used.
     */
    fun buttonBackClick(view: View) = buttonCloseHandler()

    fun buttonCloseHandler() {
        windowHandler.keyboard.hide()
        finish()
    }

    fun updateLicense() {
        val keyInfo = CurrentKeyInfo()

        // VALID gives a transparent background, DEMO_VALID gives the demo colour, and any other
        // state quits the window.
        when (keyInfo.state) {
            CurrentKeyInfo.State.VALID ->
                findViewById<ConstraintLayout>(R.id.constraintLayout_screen)
                    .setBackgroundColor(getColor(R.color.colorTransparent))

            CurrentKeyInfo.State.DEMO_VALID ->
                findViewById<ConstraintLayout>(R.id.constraintLayout_screen)
                    .setBackgroundColor(getColor(R.color.colorWindowDemo))

            else -> windowHandler.quit()
        }

        // Passwords are not available in demo mode
        findViewById<ConstraintLayout>(R.id.buttonPasswords).apply {
            // Runs on every branch of the when above, including the one that quits.
            isEnabled = !keyInfo.isDemo
        }
    }

    /**
     * Repeats the placement from onCreate, so the buttons follow a setting changed in a
     * sub-screen.
     */
    fun updateBackButtonPosition() {
        App.config.common.setBackButtonPosition(
            findViewById(R.id.constraintLayout_taskbarHeader),
            findViewById(R.id.constraintLayout_taskbarFooter)
        )
    }

    //Buttons
    fun buttonAllgemeinClick(view: View) {
        Request.showCustom(this, CommonActivity::class.java, Request.ID.AllgemeinActivity)
    }

    fun buttonFieldsClick(view: View) {
        // No request ID is passed, and onActivityResult has no branch for this screen. The class
        // is fully qualified because it has the same simple name as this activity.
        Request.showCustom(
            this,
            com.garrolor.simplescana.activities.settings.fields.MenuActivity::class.java
        )
    }

    fun buttonVerbindungClick(view: View) {
        Request.showCustom(this, ConnectionActivity::class.java, Request.ID.Verbindung)
    }

    fun buttonPasswordsClick(view: View) {
        Request.showCustom(
            this,
            PasswordsActivity::class.java,
            Request.ID.Passwords
        )
    }

    fun buttonLizenzClick(view: View) {
        // The license state is read fresh on each click, not taken from updateLicense.
        when (CurrentKeyInfo().state) {
            CurrentKeyInfo.State.VALID ->
                ToastMessages.dialog(
                    windowHandler,
                    SoundPlayer.Sounds.Warning,
                    ToastMessages.DialogStyle.Warning,
                    Globals.getString(R.string.settings_menuActivity_resetLicense),
                    mutableListOf(ToastMessages.DialogButton.Yes, ToastMessages.DialogButton.Cancel)
                ) {
                    // Only Yes acts; Cancel and any other button leave the license unchanged.
                    when (it) {
                        ToastMessages.DialogButton.Yes -> {
                            // The license is reset before the window quits.
                            App.config.license.reset()
                            windowHandler.quit()
                        }

                        else -> {}
                    }
                }

            else -> Request.showLicense(this)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Request.Result(this, windowHandler, requestCode, resultCode, data).apply {
            // The busy state is cleared first, whichever request returned.
            removeBusy()

            // A returning license request re-applies the colour, the passwords button and the quit
            // check.
            Request.processLicense(this) { _, _ ->
                updateLicense()
            }

            // Returning from the common settings can change the back button position and the
            // language, so both are refreshed.
            Request.processCustom(this, Request.ID.AllgemeinActivity) {
                updateBackButtonPosition()
                updateLanguage()
            }

            // A Transfer result refreshes the license view and the back button position, but not
            // the labels.
            Request.processCustom(this, Request.ID.Transfer) {
                updateLicense()
                updateBackButtonPosition()
            }
        }
    }

    /**
     * Re-reads each label through Globals.getString, including both back buttons, so the texts
     * follow a language change without recreating the activity.
     */
    fun updateLanguage() {
        title = Globals.getString(R.string.settings_menuActivity_labelTitle)
        findViewById<TextView>(R.id.labelTitle).text =
            Globals.getString(R.string.settings_menuActivity_labelTitle)

        findViewById<Button>(R.id.buttonBack).text =
            Globals.getString(R.string.common_buttonBackText)
        findViewById<Button>(R.id.buttonBack2).text =
            Globals.getString(R.string.common_buttonBackText)

        findViewById<TextView>(R.id.buttonAllgemein_text).text =
            Globals.getString(R.string.settings_menuActivity_buttonAllgemein)
        findViewById<TextView>(R.id.buttonFields_text).text =
            Globals.getString(R.string.settings_menuActivity_buttonFields)
        findViewById<TextView>(R.id.buttonLizenz_text).text =
            Globals.getString(R.string.settings_menuActivity_buttonLizenz)
        findViewById<TextView>(R.id.buttonVerbindung_text).text =
            Globals.getString(R.string.settings_menuActivity_buttonVerbindung)
        findViewById<TextView>(R.id.buttonPasswords_text).text =
            Globals.getString(R.string.settings_menuActivity_buttonPasswords)
    }

}
