/*
 * Settings screen for the shared options: back-button position, showing the keyboard on focus,
 * interface language and scan engine. onCreate inflates the layout through the window handler and
 * places the back button. onPostCreate wires the position switch, builds both spinners, copies the
 * stored config into the controls and refreshes the scan-engine description. Edits stay in the
 * controls until buttonSave writes them in one ConfigTransaction. A language pick is applied at
 * once and reverted by buttonCloseHandler unless it was saved first. Test scans come back through
 * onActivityResult and are shown in an info dialog.
 */
package com.garrolor.simplescana.activities.settings.common

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SwitchCompat
import com.garrolor.simplescana.R
import com.garrolor.simplescana.activities.common.Request
import com.garrolor.simplescana.activities.common.ToastMessages
import com.garrolor.simplescana.activities.common.WindowHandler
import com.garrolor.simplescana.activities.settings.common.cortex.SymbologyActivity
import com.garrolor.simplescana.adapters.AdapterItem
import com.garrolor.simplescana.adapters.spinneradapters.LanguageSpinnerAdapter
import com.garrolor.simplescana.adapters.spinneradapters.ScanengineSpinnerAdapter
import com.garrolor.simplescana.adapters.spinneradapters.SpinnerHandler
import com.garrolor.simplescana.adapters.spinneradapters.SpinnerStyle
import com.garrolor.simplescana.common.data.config.ConfigTransaction
import com.garrolor.simplescana.common.extensions.Globals
import com.garrolor.simplescana.common.extensions.setJustification
import com.garrolor.simplescana.common.language.LanguageManager
import com.garrolor.simplescana.common.soundPlayer.SoundPlayer
import com.garrolor.simplescana.data.App
import com.garrolor.simplescana.data.config.common.Language
import com.garrolor.simplescana.data.config.common.Scanengine

class CommonActivity : AppCompatActivity() {

    /**
     * Wraps the incoming context with App.activityAttachBaseContext before the superclass stores
     * it, so the activity starts from that context rather than the raw one.
     */
    override fun attachBaseContext(newBase: Context?) {
        super.attachBaseContext(App.activityAttachBaseContext(newBase));
    }

    private val windowHandler: WindowHandler by lazy { WindowHandler(this) }

    private val spinnerLanguageHandler = SpinnerHandler<LanguageSpinnerAdapter, Language.Enum>()
    private val spinnerScanengineHandler = SpinnerHandler<ScanengineSpinnerAdapter, Scanengine.Enum>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        windowHandler.onCreate { setContentView(R.layout.settings_common_activity) }

        // Places the header and footer bars with the two-argument call, which takes no switch
        // state, because the switch listener that passes one is only wired in onPostCreate.
        App.config.common.setBackButtonPosition(
            findViewById(R.id.constraintLayout_taskbarHeader),
            findViewById(R.id.constraintLayout_taskbarFooter),
        )
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)

        windowHandler.onPostCreate()
        windowHandler.keyboard.hide()

        findViewById<TextView>(R.id.labelScanengineDescription).setJustification()

        // Moves the back button as soon as the switch flips, as a preview; the setting is only
        // persisted by buttonSave. Setting isChecked in readConfig can also fire this listener.
        findViewById<SwitchCompat>(R.id.switchBackButtonPositionIsTop).setOnCheckedChangeListener { _, isChecked ->
            App.config.common.setBackButtonPosition(
                findViewById(R.id.constraintLayout_taskbarHeader),
                findViewById(R.id.constraintLayout_taskbarFooter),
                isChecked
            )
        }

        // Order matters: the spinners need adapters before readConfig can select items in them,
        // and the description is refreshed last so it matches the engine readConfig selected.
        initSpinners()
        readConfig()
        updateScanMethodConfig()
    }

    /**
     * Builds both spinners with the same existing-item style and fixed item lists; each handler
     * keeps its spinner and adapter for later selection lookups.
     */
    private fun initSpinners() {
        spinnerLanguageHandler.init(
            findViewById(R.id.spinnerLanguage),
            LanguageSpinnerAdapter(
                this,
                findViewById(R.id.spinnerLanguage),
                SpinnerStyle.fromStyle(findViewById(R.id.spinnerLanguage), R.style.SpinnerStyle_ExistingItem),
                mutableListOf(
                    AdapterItem(Language.Enum.Default),
                    AdapterItem(Language.Enum.German),
                    AdapterItem(Language.Enum.English)
                ),
            )
        ) { _, _, _ -> languageSelected() }
        // Touching a spinner hides the soft keyboard without consuming the event
        spinnerLanguageHandler.spinner?.setOnTouchListener { _, _ ->
            windowHandler.keyboard.hide()
            false
        }


        // Offers only ZXing and Cortex; a change refreshes the description text and whether the
        // symbology button is enabled.
        spinnerScanengineHandler.init(
            findViewById(R.id.spinnerScanengine),
            ScanengineSpinnerAdapter(
                this,
                findViewById(R.id.spinnerScanengine),
                SpinnerStyle.fromStyle(findViewById(R.id.spinnerScanengine), R.style.SpinnerStyle_ExistingItem),
                mutableListOf(
                    AdapterItem(Scanengine.Enum.ZXing),
                    AdapterItem(Scanengine.Enum.Cortex)
                )
            )
        ) { _, _, _ -> updateScanMethodConfig() }
        spinnerScanengineHandler.spinner?.setOnTouchListener { _, _ ->
            windowHandler.keyboard.hide()
            false
        }
    }

    /**
     * Copies stored values into the controls; selectData picks the item whose enum equals the
     * stored one, so a stored value missing from the list selects nothing here.
     */
    fun readConfig() {
        findViewById<SwitchCompat>(R.id.switchBackButtonPositionIsTop).isChecked =
            App.config.common.backButtonOnTop.value

        findViewById<SwitchCompat>(R.id.switchShowKeyboardOnFocus).isChecked =
            App.config.common.showKeyboardOnFocus.value

        spinnerLanguageHandler.selectData { d -> d == App.config.common.language.enum.value }
        spinnerScanengineHandler.selectData { d -> d == App.config.common.scanengine.enum.value }
    }

    /**
     * Collects every control into one transaction. If building or committing throws, an error
     * dialog appears and the screen stays open; only on success is the saved message shown, and
     * its callback closes the screen.
     */
    fun buttonSave(view: View) {
        val success = try {
            val transaction = ConfigTransaction()


            App.config.common.backButtonOnTop.addToTransaction(
                transaction,
                findViewById<SwitchCompat>(R.id.switchBackButtonPositionIsTop)
            )
            App.config.common.showKeyboardOnFocus.addToTransaction(
                transaction,
                findViewById<SwitchCompat>(R.id.switchShowKeyboardOnFocus)
            )

            // A null selection adds nothing, so the stored language stays unchanged.
            spinnerLanguageHandler.selectedData?.also {
                Log.d("Language", it.toString())
                transaction.add(App.config.common.language.enum, it)
            }

            spinnerScanengineHandler.selectedData?.also {
                transaction.add(App.config.common.scanengine.enum, it)
            }

            // Nothing is written before this commit, so an exception in any earlier step leaves
            // the config as it was.
            transaction.commit()
            true
        } catch (e: Exception) {
            ToastMessages.errorDialog(windowHandler, e)
            false
        }
        if (success) {
            ToastMessages.saved(windowHandler) { buttonCloseHandler() }
        }
    }


    /**
     * Opens the symbology settings; this button is only enabled while Cortex is selected.
     */
    fun buttonScanMethod(view: View) {
        Request.showCustom(this, SymbologyActivity::class.java)
    }

    /**
     * Tests the engine currently selected in the spinner, which may not be the saved one; the scan
     * result returns through onActivityResult.
     */
    fun buttonScanMethodTest(view: View) {
        spinnerScanengineHandler.selectedData?.let {
            when (it) {
                Scanengine.Enum.ZXing -> {
                    Request.showScanZxing(windowHandler)
                }

                Scanengine.Enum.Cortex -> {
                    Request.showScanCortex(windowHandler)
                }

                else -> {}
            }

        }
    }

    fun buttonBackClick(view: View) {
        windowHandler.keyboard.hide()
        buttonCloseHandler()
    }

    /**
     * For ZXing the symbology button is always disabled. For Cortex it copies the spinner's
     * enabled state, so a locked engine spinner also locks the button.
     */
    fun updateScanMethodConfig() {
        spinnerScanengineHandler.selectedData?.let {
            when (it) {
                Scanengine.Enum.ZXing -> {
                    findViewById<TextView>(R.id.labelScanengineDescription).text =
                        Globals.getString(R.string.settings_common_scanengine_description_zxing)
                    findViewById<Button>(R.id.buttonScanMethod).isEnabled = false
                }

                Scanengine.Enum.Cortex -> {
                    findViewById<TextView>(R.id.labelScanengineDescription).text =
                        Globals.getString(R.string.settings_common_scanengine_description_cortex)
                    findViewById<Button>(R.id.buttonScanMethod).isEnabled =
                        findViewById<Spinner>(R.id.spinnerScanengine).isEnabled
                }

                else -> {}
            }
        }
    }

    /**
     * Switches the app language before anything is saved, then relabels every control;
     * buttonCloseHandler later reapplies the stored language.
     */
    fun languageSelected() {
        spinnerLanguageHandler.selectedData?.let {
            LanguageManager.setLanguage(it)
            updateLanguage()
        }
    }

    /**
     * Reloads each visible string through Globals.getString so the labels follow the language just
     * set.
     */
    fun updateLanguage() {
        title = Globals.getString(R.string.settings_common_activity_title)
        findViewById<TextView>(R.id.labelTitle).text = Globals.getString(R.string.settings_common_activity_title)
        findViewById<Button>(R.id.buttonBack).text = Globals.getString(R.string.common_buttonBackText)
        findViewById<Button>(R.id.buttonBack2).text = Globals.getString(R.string.common_buttonBackText)
        findViewById<TextView>(R.id.labelLanguage).text = Globals.getString(R.string.settings_common_language)

        updateLanguageOfSpinnerLanguage()

        findViewById<SwitchCompat>(R.id.switchBackButtonPositionIsTop).text = Globals.getString(R.string.settings_common_zurueck_oberhalb)
        findViewById<SwitchCompat>(R.id.switchShowKeyboardOnFocus).text = Globals.getString(R.string.settings_common_showKeyboardOnFocus)
        findViewById<TextView>(R.id.labelScanengine).text = Globals.getString(R.string.settings_common_scanengine)
        // The generic label set here is replaced at once by updateLanguageOfSpinnerScanengine
        // whenever an engine is selected; for example, with Cortex selected the Cortex description
        // ends up in the label.
        findViewById<TextView>(R.id.labelScanengineDescription).text = Globals.getString(R.string.settings_common_scanengine)

        updateLanguageOfSpinnerScanengine()

        findViewById<Button>(R.id.buttonScanMethod).text = Globals.getString(R.string.settings_common_buttonScanMethod)
        findViewById<Button>(R.id.buttonScanMethodTest).text = Globals.getString(R.string.settings_common_buttonScanMethodTest)
        findViewById<Button>(R.id.buttonSave).text = Globals.getString(R.string.settings_common_buttonSpeichern)
    }

    /**
     * Rewrites the text the spinner shows so the item names use the new language.
     */
    fun updateLanguageOfSpinnerLanguage() {
        spinnerLanguageHandler.adapter?.updateTextOfContainer()
    }

    fun updateLanguageOfSpinnerScanengine() {
        // Reads the selected item's value, not selectedData; with no selection the generic label
        // from updateLanguage remains.
        spinnerScanengineHandler.selected?.value?.let {
            when (it) {
                Scanengine.Enum.ZXing -> {
                    findViewById<TextView>(R.id.labelScanengineDescription).text =
                        Globals.getString(R.string.settings_common_scanengine_description_zxing)
                }

                Scanengine.Enum.Cortex -> {
                    findViewById<TextView>(R.id.labelScanengineDescription).text =
                        Globals.getString(R.string.settings_common_scanengine_description_cortex)
                }

                else -> {}
            }
        }

        // Runs after the description so the spinner's own text is also relabelled in the new
        // language.
        spinnerScanengineHandler.adapter?.updateTextOfContainer()
    }

    /**
     * Wraps the returned request and clears the busy state before the result is processed.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val result = Request.Result(this, windowHandler, requestCode, resultCode, data)
        result.removeBusy()

        // Shows the scanned text in an info dialog with no sound and only an OK button; closing it
        // does nothing further.
        Request.processScan(result) { r, scannedText ->
            ToastMessages.dialog(
                this.windowHandler,
                SoundPlayer.Sounds.None,
                ToastMessages.DialogStyle.Info,
                scannedText,
                mutableListOf(
                    ToastMessages.DialogButton.Ok
                )
            ) { }

        }
    }

    /**
     * Restores the stored language before finishing, which discards a language that was picked but
     * not saved; after a save it reapplies the language just committed.
     */
    fun buttonCloseHandler() {
        LanguageManager.setLanguage(App.config.common.language.enum.value)
        this.finish()
    }
}
