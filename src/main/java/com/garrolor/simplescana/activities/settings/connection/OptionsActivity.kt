/*
 * Edits the export connection settings: deleting transmitted entries, the export filename, the
 * field separator, whether a header is written, and the header and record line formats. onCreate
 * inflates the layout, then initFields binds the two input wrappers and attaches listeners, then
 * readConfig copies the stored config values into the widgets. Any change to the separator or a
 * format text rebuilds a live preview through ExportLine.process. Saving validates the two input
 * fields, then gathers all six widgets into one ConfigTransaction and commits it. On success the
 * screen closes after the saved message.
 */
package com.garrolor.simplescana.activities.settings.connection

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SwitchCompat
import com.garrolor.simplescana.R
import com.garrolor.simplescana.activities.common.HelpActivity
import com.garrolor.simplescana.activities.common.Request
import com.garrolor.simplescana.activities.common.ToastMessages
import com.garrolor.simplescana.activities.common.WindowHandler
import com.garrolor.simplescana.common.data.ValidateException
import com.garrolor.simplescana.common.data.config.ConfigTransaction
import com.garrolor.simplescana.common.data.csv.typeConverters.BooleanConverter
import com.garrolor.simplescana.common.extensions.Globals
import com.garrolor.simplescana.common.soundPlayer.SoundPlayer
import com.garrolor.simplescana.data.App
import com.garrolor.simplescana.data.collection.ExportFile
import com.garrolor.simplescana.data.collection.ExportLine
import com.garrolor.simplescana.data.input.fields.InputFieldExportFieldSeparator
import com.garrolor.simplescana.data.input.fields.InputFieldName
import com.garrolor.simplescana.data.json.fields.converters.InstantValueConverter
import com.garrolor.simplescana.extensions.autoShow
import org.threeten.bp.Instant

/**
 * Screen with the export options. It holds the two input-field wrappers and the lazily obtained
 * window and clipboard helpers.
 */
class OptionsActivity(
) : AppCompatActivity() {
    /**
     * Created on first access, which is in onCreate, so every later use shares the same handler
     * and its keyboard tracker.
     */
    private val windowHandler by lazy { WindowHandler(this) }

    /**
     * Not bound to any view until initFields calls initialize, so readConfig must not run before
     * initFields.
     */
    val inputFilename = InputFieldName()
    val inputFieldSeparator = InputFieldExportFieldSeparator()

    /**
     * Fetched only when copy or paste is first used.
     */
    val clipboard by lazy { getSystemService(ClipboardManager::class.java) }


    override fun attachBaseContext(newBase: Context?) {
        // Wraps the incoming context through App before the activity is attached, so resources
        // resolve against the returned context.
        super.attachBaseContext(App.activityAttachBaseContext(newBase))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        windowHandler.onCreate {
            // The layout is set inside the window handler's callback; every findViewById below
            // depends on it having run first.
            setContentView(R.layout.settings_connection_options_activity)
        }
        App.config.common.setBackButtonPosition(
            findViewById(R.id.constraintLayout_taskbarHeader),
            findViewById(R.id.constraintLayout_taskbarFooter)
        )

        // Order matters: initFields attaches the text watchers before readConfig calls setText, so
        // loading the stored formats already triggers preview updates.
        initFields()

        readConfig()
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        windowHandler.onPostCreate()
        windowHandler.keyboard.addToListeners { isOpen: Boolean -> updateKeyboardHideElements(isOpen) }
        // Requests the keyboard for the filename field when the screen opens.
        windowHandler.keyboard.autoShow(findViewById(R.id.editName))

        // Both previews are rendered once more after creation, whether or not any watcher fired
        // while the config was being read.
        updateHeaderFormatPreview()
        updateRecordFormatPreview()
    }


    fun initFields() {
        // isInputDone decides whether this key event ends input; returning true consumes it, and
        // any other key falls through to the default handling.
        findViewById<EditText>(R.id.editName).setOnKeyListener(object : View.OnKeyListener {
            override fun onKey(v: View, keyCode: Int, event: KeyEvent): Boolean {
                return if (windowHandler.isInputDone(v, keyCode, event)) {
                    enterName()
                    true
                } else false
            }
        })

        findViewById<EditText>(R.id.editFieldSeparator).setOnKeyListener(object : View.OnKeyListener {
            override fun onKey(v: View, keyCode: Int, event: KeyEvent): Boolean {
                return if (windowHandler.isInputDone(v, keyCode, event)) {
                    enterFieldSeparator()

                    true
                } else false
            }
        })

        inputFilename.initialize(findViewById(R.id.editName), findViewById(R.id.labelName))
        // With an empty field, the hint shows the configured default filename in place of a blank
        // box.
        inputFilename.field.editText.hint = App.config.connection.exportFilename.defaultValue

        inputFieldSeparator.initialize(
            findViewById(R.id.editFieldSeparator),
            findViewById(R.id.labelFieldSeparator)
        )
        inputFieldSeparator.field.editText.hint = ""

        // Both previews are redrawn on each separator keystroke, because the record dummy
        // processor reads the separator live from this field.
        inputFieldSeparator.field.editText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                updateHeaderFormatPreview()
                updateRecordFormatPreview()
            }
        })

        // Called without an argument, getFormatOrDefault supplies the hint text for both format
        // fields.
        findViewById<EditText>(R.id.editHeaderFormat).hint = ExportLine.getFormatOrDefault()
        findViewById<EditText>(R.id.editRecordFormat).hint = ExportLine.getFormatOrDefault()

        findViewById<EditText>(R.id.editHeaderFormat).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                updateHeaderFormatPreview()
            }

        })
        findViewById<EditText>(R.id.editRecordFormat).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                updateRecordFormatPreview()
            }

        })
    }

    /**
     * Copies stored config values into the widgets. Assigning field.value and calling setText fire
     * the watchers set up in initFields.
     */
    fun readConfig() {
        findViewById<SwitchCompat>(R.id.switchDeleteTransmitted).isChecked =
            App.config.connection.autodelete.value

        inputFilename.field.value = App.config.connection.exportFilename.value

        inputFieldSeparator.field.value = App.config.connection.exportFieldSeparator.value

        findViewById<SwitchCompat>(R.id.switchExportHasHeader).isChecked =
            App.config.connection.exportHasHeader.value

        findViewById<EditText>(R.id.editHeaderFormat).setText(App.config.connection.exportHeaderFormat.value)
        findViewById<EditText>(R.id.editRecordFormat).setText(App.config.connection.exportRecordFormat.value)

    }

    private fun getProcessorHeader(): ExportLine.ProcessorInterface = ExportFile.ProcessorHeader()
    /**
     * Used for the record preview when the collection has no records. Every data field and
     * masterdata lookup yields the same placeholder string, whatever its indices. The entry date
     * is formatted from the current instant. The photo and signature flags are rendered as false,
     * and their contents are empty strings.
     */
    private fun getProcessorRecordDummy(): ExportLine.ProcessorInterface = object : ExportLine.ProcessorInterface {
        // Reads the separator field at call time, so the preview shows the unsaved value the user
        // is typing.
        override fun fieldSeparator() = inputFieldSeparator.field.value

        override fun entryDate() =
            InstantValueConverter.german.instantConverter.toForeign(Instant.now())

        override fun signature_has() = BooleanConverter.instance.toForeign(false)

        override fun field(index: Int): String {
            return Globals.getString(R.string.exportFile_placeholder)
        }

        override fun photo_has() = BooleanConverter.instance.toForeign(false)

        override fun masterdata(
            indexSourceField: Int,
            indexColumnStart: Int,
            indexColumnStop: Int
        ): String {
            return Globals.getString(R.string.exportFile_placeholder)
        }

        override fun photo_image() = ""
        override fun signature_date() = ""
        override fun signature_image() = ""
        override fun signature_signer() = ""
    }

    /**
     * The preview uses the first collected record when one exists. For example, an empty
     * collection falls back to the dummy processor above.
     */
    private fun getProcessorRecord(): ExportLine.ProcessorInterface {
        val firstEntry = App.collection.records.firstOrNull()

        return if (firstEntry == null) getProcessorRecordDummy()
        else ExportFile.ProcessorRecord(firstEntry)
    }

    private fun updateHeaderFormatPreview() {
        // Reads the raw text and passes it through getFormatOrDefault, so the preview always uses
        // the format that function resolves rather than the bare field text.
        var format = findViewById<EditText>(R.id.editHeaderFormat).text.toString()
        format = ExportLine.getFormatOrDefault(format)
        findViewById<TextView>(R.id.labelHeaderFormatPreview).text =
            ExportLine.process(format, getProcessorHeader())
    }

    private fun updateRecordFormatPreview() {
        var format = findViewById<EditText>(R.id.editRecordFormat).text.toString()
        format = ExportLine.getFormatOrDefault(format)
        findViewById<TextView>(R.id.labelRecordFormatPreview).text =
            ExportLine.process(format, getProcessorRecord())
    }

    /**
     * Validation stops at the first ValidateException. The filename is checked before the
     * separator, so at most one error message is shown per attempt.
     */
    fun validate(): Boolean {
        try {
            inputFilename.validate()
            inputFieldSeparator.validate()
        } catch (e: ValidateException) {
            e.showMessage(windowHandler)
            return false
        }
        return true
    }

    fun buttonBackClick(view: View) {
        // Hides the keyboard before finishing, so it does not stay open over the previous screen.
        windowHandler.keyboard.hide()
        buttonCloseHandler()
    }

    fun buttonCloseHandler() {
        finish()
    }

    fun buttonNameKeyboardClick(view: View) {
        windowHandler.keyboard.toggle(findViewById(R.id.editName))
    }

    fun buttonHeaderFormatKeyboardClick(view: View) {
        windowHandler.keyboard.toggle(findViewById(R.id.editHeaderFormat))
    }

    fun buttonRecordFormatKeyboardClick(view: View) {
        windowHandler.keyboard.toggle(findViewById(R.id.editRecordFormat))
    }

    fun buttonHeaderFormatCopyFromDefaultClick(view: View) {
        // Resets the field to the stored config value, not to the current text, resolved through
        // getFormatOrDefault. The cursor is then moved to the end.
        val editText = findViewById<EditText>(R.id.editHeaderFormat)
        editText.setText(ExportLine.getFormatOrDefault(App.config.connection.exportHeaderFormat.value))
        editText.setSelection(editText.text.length)

        SoundPlayer.play(SoundPlayer.Sounds.Good, SoundPlayer.Sync.No)
    }

    fun buttonRecordFormatCopyFromDefaultClick(view: View) {
        val editText = findViewById<EditText>(R.id.editRecordFormat)
        editText.setText(ExportLine.getFormatOrDefault(App.config.connection.exportRecordFormat.value))
        editText.setSelection(editText.text.length)

        SoundPlayer.play(SoundPlayer.Sounds.Good, SoundPlayer.Sync.No)
    }

    fun buttonHeaderFormatInfoClick(view: View) {
        showFormatInfo()
    }

    fun buttonRecordFormatInfoClick(view: View) {
        showFormatInfo()
    }

    fun buttonHeaderFormatDeleteClick(view: View) {
        // Clearing the text fires the watcher, so the preview falls back to whatever
        // getFormatOrDefault returns for empty input.
        findViewById<EditText>(R.id.editHeaderFormat).setText("")

        SoundPlayer.play(SoundPlayer.Sounds.Good, SoundPlayer.Sync.No)
    }


    fun buttonRecordFormatDeleteClick(view: View) {
        findViewById<EditText>(R.id.editRecordFormat).setText("")

        SoundPlayer.play(SoundPlayer.Sounds.Good, SoundPlayer.Sync.No)
    }

    fun buttonHeaderFormatCopyClick(view: View) {
        clipboardFromEditText(findViewById(R.id.editHeaderFormat))
    }

    fun buttonRecordFormatCopyClick(view: View) {
        clipboardFromEditText(findViewById(R.id.editRecordFormat))
    }

    fun buttonHeaderFormatPasteClick(view: View) {
        clipboardToEditText(findViewById(R.id.editHeaderFormat))
    }

    fun buttonRecordFormatPasteClick(view: View) {
        clipboardToEditText(findViewById(R.id.editRecordFormat))
    }

    private fun clipboardSetText(text: String) {
        // The label "Text" only describes the clip; the copied content is the text argument.
        val clip = ClipData.newPlainText("Text", text)
        clipboard.setPrimaryClip(clip)
    }

    private fun clipboardGetText(): String {
        // Only the first clip item is read. A missing clip, item or text yields an empty string,
        // so a paste can clear the field.
        return clipboard.primaryClip?.getItemAt(0)?.text?.toString() ?: ""
    }

    /**
     * Copies the whole field text, moves the cursor to the end and plays the confirmation sound.
     */
    private fun clipboardFromEditText(editText: EditText) {
        clipboardSetText(editText.text.toString())
        editText.setSelection(editText.text.length)
        SoundPlayer.play(SoundPlayer.Sounds.Good, SoundPlayer.Sync.No)
    }

    private fun clipboardToEditText(editText: EditText) {
        // Replaces the entire field content rather than inserting at the cursor.
        editText.setText(clipboardGetText())
        editText.setSelection(editText.text.length)
        SoundPlayer.play(SoundPlayer.Sounds.Good, SoundPlayer.Sync.No)
    }

    /**
     * Opens the help screen with the Help request id. The lambda stores a content object in the
     * global App.help, and that object's fill lists the format placeholders first, then the
     * toolbar buttons with their icons.
     */
    fun showFormatInfo() {
        Request.showCustom(
            this,
            HelpActivity::class.java,
            Request.ID.Help
        ) {
            App.help = object : HelpActivity.ContentInterface {
                override fun fill(help: HelpActivity) {
                    help.builder.addText(Globals.getString(R.string.exportFile_info_followingExists))

                    help.builder.addListitemTitle(ExportLine.VAL_ENTRYDATE)
                    help.builder.addListitemSubtext(Globals.getString(R.string.exportFile_field_entryDate))

                    // The placeholder is built from ExportLine's start and stop markers around a
                    // literal "X", standing for any field index.
                    help.builder.addListitemTitle(ExportLine.VALSTART_FIELD + "X" + ExportLine.VALCHAR_STOP)
                    help.builder.addListitemSubtext(Globals.getString(R.string.exportFile_info_field_x))

                    help.builder.addListitemTitle(ExportLine.VAL_FIELDSEPARATOR)
                    help.builder.addListitemSubtext(Globals.getString(R.string.exportFile_field_fieldSeparator))

                    help.builder.addListitemTitle(ExportLine.VAL_ESCAPE_FIELDSEPARATOR)
                    help.builder.addListitemSubtext(Globals.getString(R.string.exportFile_field_escapeFieldSeparator))

                    help.builder.addGap()

                    help.builder.addText(Globals.getString(R.string.exportFile_info_buttons_title))
                    help.builder.addListitemTitle(Globals.getString(R.string.exportFile_info_buttons_item_clear))
                    // Each button entry passes null for the first argument, uses the shared button
                    // background selector and adds the matching icon drawable.
                    help.builder.addListitemSubimage(
                        null,
                        R.drawable.selector_buttonstyle_back,
                        R.drawable.svg_empty_set
                    )
                    help.builder.addListitemTitle(Globals.getString(R.string.exportFile_info_buttons_item_default))
                    help.builder.addListitemSubimage(
                        null,
                        R.drawable.selector_buttonstyle_back,
                        R.drawable.svg_recycle
                    )
                    help.builder.addListitemTitle(Globals.getString(R.string.exportFile_info_buttons_item_copy))
                    help.builder.addListitemSubimage(
                        null,
                        R.drawable.selector_buttonstyle_back,
                        R.drawable.svg_copy
                    )
                    help.builder.addListitemTitle(Globals.getString(R.string.exportFile_info_buttons_item_paste))
                    help.builder.addListitemSubimage(
                        null,
                        R.drawable.selector_buttonstyle_back,
                        R.drawable.svg_paste
                    )
                    help.builder.addListitemTitle(Globals.getString(R.string.exportFile_info_buttons_item_help))
                    help.builder.addListitemSubimage(
                        null,
                        R.drawable.selector_buttonstyle_back,
                        R.drawable.svg_info_circle
                    )
                }
            }
        }

    }

    /**
     * Runs on the keyboard's done action. It only shows a validation message and neither saves nor
     * moves focus.
     */
    fun enterName() {
        try {
            inputFilename.validate()
        } catch (e: ValidateException) {
            e.showMessage(windowHandler)
        }
    }

    fun enterFieldSeparator() {
        try {
            inputFieldSeparator.validate()
        } catch (e: ValidateException) {
            e.showMessage(windowHandler)
        }
    }

    fun buttonSave(view: View) {
        // Nothing is written unless both input fields pass validation.
        if (!validate()) return
        // Any exception while building or committing the transaction is shown in an error dialog,
        // and the screen stays open with the edits intact.
        val isSuccess = try {
            val transaction = ConfigTransaction()

            App.config.connection.autodelete.addToTransaction(
                transaction,
                findViewById<SwitchCompat>(R.id.switchDeleteTransmitted)
            )

            App.config.connection.exportFilename.addToTransaction(
                transaction,
                inputFilename.field.editText
            )

            App.config.connection.exportHasHeader.addToTransaction(
                transaction,
                findViewById<SwitchCompat>(R.id.switchExportHasHeader)
            )

            App.config.connection.exportFieldSeparator.addToTransaction(
                transaction,
                inputFieldSeparator.field.editText
            )

            App.config.connection.exportHeaderFormat.addToTransaction(
                transaction,
                findViewById<EditText>(R.id.editHeaderFormat)
            )
            App.config.connection.exportRecordFormat.addToTransaction(
                transaction,
                findViewById<EditText>(R.id.editRecordFormat)
            )
            // The six settings are committed together in one call after all of them have been
            // added to the transaction.
            transaction.commit()
            true
        } catch (e: Exception) {
            ToastMessages.errorDialog(windowHandler, e)
            false
        }

        if (isSuccess) {
            // The screen closes only from the saved message's callback, after a successful commit.
            ToastMessages.saved(windowHandler) {
                buttonCloseHandler()
            }
        }
    }

    fun updateKeyboardHideElements(isKeyboardOpen: Boolean) {
        // The save button is hidden while the keyboard is open and shown again when it closes.
        findViewById<Button>(R.id.buttonSave).visibility = boolToVisibility(!isKeyboardOpen)
    }

    /**
     * GONE rather than INVISIBLE, so the hidden button gives its layout space back.
     */
    fun boolToVisibility(isVisible: Boolean) = if (isVisible) View.VISIBLE else View.GONE

    /** extern Request calls */

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        val requestResult = Request.Result(
            this,
            windowHandler,
            requestCode,
            resultCode,
            data
        )

        // The result is wrapped together with the window handler, and the busy state is cleared
        // before the request id is dispatched. A Help result needs no further handling, so its
        // block is empty.
        requestResult.removeBusy()

        Request.processCustom(requestResult, Request.ID.Help) {
        }
    }
}
