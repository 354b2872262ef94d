/*
 * Runs the app's main menu screen, which starts from the current license state. That state sets
 * the background colour and decides whether the menu becomes usable, or whether the user is sent
 * to the license screen instead. Once the required permissions are granted, it loads the field
 * configuration and the collection, resetting either one if it cannot be read, and then refreshes
 * the button states and texts. Button handlers check permissions, license and passwords before
 * opening child screens through Request under a Request.ID. onActivityResult later passes the
 * returned result to the matching handlers, which refresh the license, buttons, language and
 * back-button position.
 */
package com.garrolor.simplescana.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import com.garrolor.simplescana.R
import com.garrolor.simplescana.activities.collect.CollectActivity
import com.garrolor.simplescana.activities.collect.ViewActivity
import com.garrolor.simplescana.activities.common.InfoActivity
import com.garrolor.simplescana.activities.common.Request
import com.garrolor.simplescana.activities.common.ToastMessages
import com.garrolor.simplescana.activities.common.WindowHandler
import com.garrolor.simplescana.activities.settings.MenuActivity
import com.garrolor.simplescana.common.controls.progress.CombinedProgressRange
import com.garrolor.simplescana.common.extensions.Globals
import com.garrolor.simplescana.common.lic.CurrentKeyInfo
import com.garrolor.simplescana.common.soundPlayer.SoundPlayer
import com.garrolor.simplescana.data.App
import com.garrolor.simplescana.data.config.collection.FieldsRecord
import com.garrolor.simplescana.data.config.passwords.Passwords

class MainmenuActivity : AppCompatActivity() {
    /**
     * Lazy, so the handler is first created in onCreate, after the activity has been attached, and
     * the same instance is then shared by every handler in this class.
     */
    private val windowHandler: WindowHandler by lazy { WindowHandler(this) }

    override fun attachBaseContext(newBase: Context) {
        // The wrapped context is what the framework stores as this activity's base, so every later
        // resource lookup here goes through the context returned by App.activityAttachBaseContext.
        super.attachBaseContext(App.activityAttachBaseContext(newBase))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout is inflated inside windowHandler.onCreate; the findViewById calls on the next
        // statement depend on it already being set.
        windowHandler.onCreate {
            setContentView(R.layout.mainmenu_activity)
        }

        App.config.common.setBackButtonPosition(findViewById(R.id.constraintLayout_taskbarHeader), findViewById(R.id.constraintLayout_taskbarFooter))
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        windowHandler.onPostCreate()

        // The key state is read once here and used both for the background colour and for deciding
        // which branch runs.
        val keyinfo = CurrentKeyInfo()
        Log.d("Test", keyinfo.state.toString())

        updateLicenseStyle(keyinfo)

        // Only VALID and DEMO_VALID make the menu usable. DEMO_EXPIRED shows a deny dialog and
        // opens the license screen from that dialog's callback, and every other state opens the
        // license screen at once.
        when (keyinfo.state) {
            CurrentKeyInfo.State.VALID, CurrentKeyInfo.State.DEMO_VALID -> {
                windowHandler.keyboard.hide()
                checkRequiredPermissionStuff()
                updateButtons()
                showRemainingDemoTimespan()
                CombinedProgressRange.test()
            }
            CurrentKeyInfo.State.DEMO_EXPIRED -> {
                ToastMessages.denyDialog(windowHandler, Globals.getString(R.string.License_demoExpired)) {
                    showLicense()
                }
            }
            else -> {
                showLicense()
            }
        }
    }


    /**
     * Returns true if permissions were already granted, judged by the cached App flag, or if
     * Request reports them granted now. The first successful check sets the flag and loads data,
     * so initRequiredPermissionStuff runs only while the flag is still false. Callers return
     * without acting when this returns false.
     */
    fun checkRequiredPermissionStuff(): Boolean {
        if (App.requiredPermissionsGranted) {
            return true
        }
        if (!Request.checkRequiredPermissions(windowHandler)) {
            return false
        }

        App.requiredPermissionsGranted = true
        initRequiredPermissionStuff()
        return true
    }

    fun initRequiredPermissionStuff() {
        try {
            // If reading fails for any reason, the fields are replaced with a default FieldsRecord
            // and written back, so the next start reads a valid file, and the user is warned that
            // settings were reset.
            App.config.fields.read()
        } catch (e: Exception) {
            App.config.fields.record = FieldsRecord()
            App.config.fields.write()
            ToastMessages.warningDialog(windowHandler, Globals.getString(R.string.common_dialog_someSettingsHaveBeenReset))
        }

        try {
            // Same recovery for the collection: it is cleared and the empty collection is written,
            // so it persists.
            App.collection.read()
        } catch (e: Exception) {
            App.collection.clear()
            App.collection.write()
            ToastMessages.warningDialog(windowHandler, Globals.getString(R.string.common_dialog_collectionHasBeenReset))
        }

        // Runs after loading because the collection's contents decide whether Delete and Export
        // are enabled.
        updateButtons()
        updateLanguage()
    }

    fun buttonKeyboardClick(view: View) {
        windowHandler.buttonKeyboardClick(view)
    }

    /**
     * System back uses the same path as both on-screen back buttons, so the quit password applies
     * to all of them.
     */
    override fun onBackPressed() {
        buttonCloseHandler()
    }

    fun buttonBackClick(view: View) {
        buttonCloseHandler()
    }

    fun buttonCloseHandler() {
        windowHandler.keyboard.hide()
        passwordQuitDialog()
    }

    private fun passwordQuitDialog() {
        // Demo keys always quit without a password. Otherwise a password screen appears only when
        // the quit password is activated, and its answer comes back through processPasswordQuit in
        // onActivityResult.
        if (CurrentKeyInfo().isDemo) {
            passwordQuitAction()
        } else {
            if (Passwords.isActivated(App.config.passwords.quit.value)) {
                Request.showPasswordQuit(this)
            } else {
                passwordQuitAction()
            }
        }
    }

    private fun passwordQuitAction() {
        windowHandler.quit()
    }

    fun buttonCollectClick(view: View) {
        if (!checkRequiredPermissionStuff()) {
            return
        }

        // The state is read again at click time rather than reusing the onPostCreate value, so a
        // license changed later is respected. Expired demos and invalid keys each get their own
        // deny message.
        when (CurrentKeyInfo().state) {
            CurrentKeyInfo.State.VALID, CurrentKeyInfo.State.DEMO_VALID -> {
                Request.showCustom(this, CollectActivity::class.java, Request.ID.Collect)
            }
            CurrentKeyInfo.State.DEMO_EXPIRED -> {
                ToastMessages.denyDialog(windowHandler, Globals.getString(R.string.License_demoExpired))
            }
            else -> {
                ToastMessages.denyDialog(windowHandler, Globals.getString(R.string.License_InvalidKey))
            }
        }
    }

    fun buttonViewClick(view: View) {
        if (!checkRequiredPermissionStuff()) {
            return
        }
        // This opens under Request.ID.Collect, so returning from the view screen also runs the
        // Collect handler's updateButtons.
        Request.showCustom(this, ViewActivity::class.java, Request.ID.Collect)
    }

    fun buttonExportClick(view: View) {
        if (!checkRequiredPermissionStuff()) {
            return
        }
        // Export opens only when the collection has data; otherwise a deny toast is shown and
        // nothing is launched.
        if (App.collection.hasData) {
            Request.showCustom(this, ExportActivity::class.java, Request.ID.Export)
        } else {
            ToastMessages.deny(windowHandler, Globals.getString(R.string.transfer_deny_noDataToSend))
        }
    }

    fun buttonDeleteClick(view: View) {
        // Nothing happens when there are no records. Of the confirm dialog's two buttons, only Yes
        // clears and persists the collection, refreshes Delete and Export to match, and confirms
        // the deletion.
        if (App.collection.records.isNotEmpty()) {
            ToastMessages.dialog(
                windowHandler, SoundPlayer.Sounds.Warning, ToastMessages.DialogStyle.Warning,
                Globals.getString(R.string.mainmenuActivity_askDeleteAllCollection), mutableListOf(ToastMessages.DialogButton.Yes, ToastMessages.DialogButton.Cancel)
            ) { button: ToastMessages.DialogButton ->
                if (button == ToastMessages.DialogButton.Yes) {
                    App.collection.clearAndWrite()
                    updateButtons()

                    ToastMessages.infoDialogGood(windowHandler, Globals.getString(R.string.mainmenuActivity_informAllCollectionDeleted))
                }
            }
        }
    }

    fun buttonSettingsClick(view: View) {
        if (!checkRequiredPermissionStuff()) {
            return
        }
        passwordSettingsDialog()
    }

    fun buttonInfoClick(view: View) {
        Request.showCustom(this, InfoActivity::class.java, Request.ID.Info)
    }


    fun openSettings() {
        Request.showCustom(this, MenuActivity::class.java, Request.ID.SettingsMenu)
    }

    fun showLicense() {
        Request.showLicense(this)
    }

    private fun passwordSettingsDialog() {
        // Same rule as the quit dialog: demo keys skip the password, and a settings password is
        // asked only when it is activated.
        if (CurrentKeyInfo().isDemo) {
            passwordSettingsAction()
        } else {
            if (Passwords.isActivated(App.config.passwords.settings.value)) {
                Request.showPasswordSettings(this)
            } else {
                passwordSettingsAction()
            }
        }
    }

    private fun passwordSettingsAction() {
        openSettings()
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Each handler below receives this one result; processCustom is also given the Request.ID
        // that its callback belongs to.
        val result = Request.Result(this, windowHandler, requestCode, resultCode, data)

        result.removeBusy()

        Request.processPasswordQuit(result) { view: View?, status: Boolean ->
            if (status) {
                passwordQuitAction()
            }
        }
        // A negative result from the license screen closes the app. A positive one re-reads the
        // key to restyle the screen and refresh the buttons.
        Request.processLicense(result) { view: View?, status: Boolean ->
            if (!status) {
                windowHandler.quit()
            } else {
                updateLicense()
                updateButtons()
            }
        }
        Request.processPasswordSettings(result) { view: View?, status: Boolean ->
            if (status) {
                passwordSettingsAction()
            }
        }

        // Returning from settings reapplies everything this screen derives from settings or the
        // license: back-button position, license style, button states and texts.
        Request.processCustom(result, Request.ID.SettingsMenu) {
            App.config.common.setBackButtonPosition(findViewById(R.id.constraintLayout_taskbarHeader), findViewById(R.id.constraintLayout_taskbarFooter))
            updateLicense()
            updateButtons()
            updateLanguage()
        }
        Request.processCustom(result, Request.ID.Collect) {
            updateButtons()
        }
        Request.processCustom(result, Request.ID.Export) {
            updateButtons()
        }
        // Info needs no follow-up, so its callback is empty.
        Request.processCustom(result, Request.ID.Info) { }


    }


    /**
     * VALID gives a transparent background and DEMO_VALID the demo colour. Every other state,
     * including DEMO_EXPIRED, gets the invalid-license colour.
     */
    fun updateLicenseStyle(keyinfo: CurrentKeyInfo) {
        when (keyinfo.state) {
            CurrentKeyInfo.State.VALID -> {
                findViewById<ConstraintLayout>(R.id.constraintLayout_screen).setBackgroundColor(getColor(R.color.colorTransparent))
            }
            CurrentKeyInfo.State.DEMO_VALID -> {
                findViewById<ConstraintLayout>(R.id.constraintLayout_screen).setBackgroundColor(getColor(R.color.colorWindowDemo))
            }
            else -> {
                findViewById<ConstraintLayout>(R.id.constraintLayout_screen).setBackgroundColor(getColor(R.color.colorWindowInvalidLicense))
            }
        }
    }

    fun updateLicense() {
        val keyinfo = CurrentKeyInfo()
        updateLicenseStyle(keyinfo)

        // The empty branch keeps the menu open for VALID and DEMO_VALID; any other state closes it
        // through windowHandler.quit.
        when (keyinfo.state) {
            CurrentKeyInfo.State.VALID, CurrentKeyInfo.State.DEMO_VALID -> {

            }
            else -> {
                windowHandler.quit()
            }
        }
    }

    fun showRemainingDemoTimespan() {
        val keyinfo = CurrentKeyInfo()
        // Only DEMO_VALID shows a warning dialog with keyinfo.demoRemainingText and a single Ok
        // button, whose callback does nothing; every other state shows nothing.
        when (keyinfo.state) {
            CurrentKeyInfo.State.DEMO_VALID -> {
                ToastMessages.dialog(
                    windowHandler, SoundPlayer.Sounds.Warning, ToastMessages.DialogStyle.Warning,
                    keyinfo.demoRemainingText, mutableListOf(ToastMessages.DialogButton.Ok)
                ) {
                }
            }
            else -> {
            }
        }
    }


    fun updateButtons() {
        // Delete and Export follow hasData together; Collect, View, Settings and Info are left
        // enabled.
        val hasData = App.collection.hasData
        findViewById<ConstraintLayout>(R.id.buttonDelete).isEnabled = hasData
        findViewById<ConstraintLayout>(R.id.buttonExport).isEnabled = hasData
    }

    fun updateLanguage() {
        // The same string sets the window title and the header label, and both back buttons get
        // the quit text.
        title = Globals.getString(R.string.mainmenuActivity_labelTitle)
        findViewById<TextView>(R.id.labelTitle).text = Globals.getString(R.string.mainmenuActivity_labelTitle)

        findViewById<Button>(R.id.buttonBack).text = Globals.getString(R.string.mainmenuActivity_buttonQuit)
        findViewById<Button>(R.id.buttonBack2).text = Globals.getString(R.string.mainmenuActivity_buttonQuit)

        findViewById<TextView>(R.id.buttonCollect_text).text = Globals.getString(R.string.mainmenuActivity_buttonCollect)
        findViewById<TextView>(R.id.buttonView_text).text = Globals.getString(R.string.mainmenuActivity_buttonView)
        findViewById<TextView>(R.id.buttonDelete_text).text = Globals.getString(R.string.mainmenuActivity_buttonDelete)

        findViewById<TextView>(R.id.buttonSettings_text).text = Globals.getString(R.string.mainmenuActivity_buttonSettings)
        findViewById<TextView>(R.id.buttonInfo_text).text = Globals.getString(R.string.mainmenuActivity_buttonInfo)
    }
}
