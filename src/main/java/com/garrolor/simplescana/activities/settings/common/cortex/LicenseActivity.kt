/*
 * Shows a screen for entering a product key, either typed or scanned, then stores it in the cortex
 * config and asks App.cortex to reset the license. The layout is inflated inside
 * windowHandler.onCreate, and the edit field is filled from the config in onPostCreate. Activation
 * runs in three steps: a confirmation dialog, a ConfigTransaction commit, then a saved dialog
 * whose callback starts the reset. While that runs, a wait entry named "activationEvent" is held
 * until the next licenseStateEvent fires. Closing, by the back key or the back button, is skipped
 * whenever windowHandler.wait.locklist reports locked.
 */
package com.garrolor.simplescana.activities.settings.common.cortex

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import com.garrolor.simplescana.activities.common.Request
import com.garrolor.simplescana.activities.common.ToastMessages
import com.garrolor.simplescana.activities.common.WindowHandler
import com.garrolor.simplescana.common.data.config.ConfigTransaction
import com.garrolor.simplescana.common.extensions.Globals
import com.garrolor.simplescana.common.soundPlayer.SoundPlayer
import com.garrolor.simplescana.data.App
import com.garrolor.simplescana.extensions.autoShow
import com.garrolor.simplescana.R

@Suppress("unused")
class LicenseActivity : AppCompatActivity() {

    /**
     * Created lazily on first use, so it exists only once the activity instance does; every
     * handler below shares this one instance.
     */
    internal val windowHandler: WindowHandler by lazy { WindowHandler(this) }


    override fun attachBaseContext(newBase: Context?) {
        super.attachBaseContext(App.activityAttachBaseContext(newBase))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The content view is set inside this callback, so the header and footer lookups that
        // follow must stay after it or findViewById would find no views.
        windowHandler.onCreate {
            setContentView(R.layout.settings_common_cortex_license_activity)
        }
        App.config.common.setBackButtonPosition(
            findViewById(R.id.constraintLayout_taskbarHeader),
            findViewById(R.id.constraintLayout_taskbarFooter)
        )
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        windowHandler.onPostCreate()
        windowHandler.keyboard.hide()
        // The stored key is filled in before autoShow runs on the same field.
        readConfig()
        windowHandler.keyboard.autoShow(findViewById(R.id.editCortexProductKey))
    }


    fun readConfig() {
        // The hint shows the default value and setText the current one, so an empty stored value
        // leaves the default visible as a hint.
        findViewById<EditText>(R.id.editCortexProductKey).hint =
            App.config.cortex.productKey.defaultValue
        findViewById<EditText>(R.id.editCortexProductKey).setText(App.config.cortex.productKey.value)
    }

    fun buttonActivateLicense(@Suppress("UNUSED_PARAMETER") view: View) {

        ToastMessages.dialog(
            windowHandler,
            SoundPlayer.Sounds.Warning,
            ToastMessages.DialogStyle.Warning,
            Globals.getString(R.string.settings_common_cortex_license_askResetLicense),
            mutableListOf(ToastMessages.DialogButton.Ok, ToastMessages.DialogButton.Cancel)
        ) {
            // Only Ok leads to the reset; Cancel or any other button closes the dialog with no
            // change.
            when (it) {
                ToastMessages.DialogButton.Ok -> {
                    resetLicense()
                }

                else -> {}
            }
        }
    }

    private fun resetLicense() {
        // The flag keeps the success dialog outside the try, so only failures while building or
        // committing the transaction are reported through errorDialog, and a failed commit skips
        // the reset.
        var done = false
        try {
            val transaction = ConfigTransaction()
            // Passes the field's current text into the transaction; nothing is stored until
            // commit.
            App.config.cortex.productKey.addToTransaction(
                transaction, findViewById(R.id.editCortexProductKey)
            )
            transaction.commit()
            done = true
        } catch (ex: Exception) {
            ToastMessages.errorDialog(windowHandler, ex)
        }
        if (done) {
            ToastMessages.dialog(
                windowHandler,
                SoundPlayer.Sounds.Good,
                ToastMessages.DialogStyle.Saved,
                Globals.getString(R.string.settings_common_cortex_license_licenseSaved)
            ) {
                // The wait entry and the one-shot listener are both set up before resetLicense, so
                // a state event raised during the reset still removes the entry.
                windowHandler.wait.add("activationEvent")
                App.cortex.licenseStateEvent.listenOnce {
                    windowHandler.wait.remove("activationEvent")
                }
                App.cortex.resetLicense(windowHandler)
            }
        }
    }

    override fun onBackPressed() {
        this.closeIfDone()
    }

    fun buttonBackClick(@Suppress("UNUSED_PARAMETER") view: View) {
        this.closeIfDone()
    }

    fun buttonCortexProductKeyKeyboardClick(@Suppress("UNUSED_PARAMETER") view: View) {
        windowHandler.keyboard.toggle(
            findViewById(R.id.editCortexProductKey)
        )
    }

    fun buttonCortexScanClick(@Suppress("UNUSED_PARAMETER") view: View) {
        Request.showScanZxing(windowHandler, findViewById(R.id.buttonCortexScan))
    }

    fun scanned(view: View?, scannedText: String) {
        // Only a scan started from buttonCortexScan fills the key field; a result tied to any
        // other view is denied.
        if (view == findViewById<ConstraintLayout>(R.id.buttonCortexScan)) {
            findViewById<EditText>(R.id.editCortexProductKey).setText(scannedText)
        } else {
            ToastMessages.deny(
                windowHandler, Globals.getString(R.string.validator_throw_denyScan)
            )
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val result = Request.Result(this, windowHandler, requestCode, resultCode, data)
        // removeBusy runs for every result before processScan.
        result.removeBusy()
        Request.processScan(result, this::scanned)
    }

    fun closeIfDone() {
        windowHandler.keyboard.hide()
        // The keyboard is hidden even when closing is refused.
        if (windowHandler.wait.locklist.isLocked()) {
            return
        }

        finish()
    }


}
