/*
 * A data-entry screen that builds collection records from an ordered chain of input fields: field1
 * and field2 are optional, article is always present and quantity is optional. Each field is
 * filled by typing or scanning, and confirming it validates the value and moves focus to the next
 * visible field; confirming the last one saves the record. The fields are built lazily with their
 * key, keyboard and scan listeners, and initFields then fixes the order in visibleFieldList that
 * enterField, newProcess and backOneField all navigate by. Saving checks the demo limit and
 * duplicates, appends the record, optionally merges duplicates via Merger, writes the collection
 * and resets the form for the next entry.
 */
package com.garrolor.simplescana.activities.collect

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import com.garrolor.simplescana.R
import com.garrolor.simplescana.activities.collect.fields.ArticleField
import com.garrolor.simplescana.activities.collect.fields.Field1Field
import com.garrolor.simplescana.activities.collect.fields.Field2Field
import com.garrolor.simplescana.activities.collect.fields.IField
import com.garrolor.simplescana.activities.collect.fields.QuantityField
import com.garrolor.simplescana.activities.common.Request
import com.garrolor.simplescana.activities.common.ToastMessages
import com.garrolor.simplescana.activities.common.WindowHandler
import com.garrolor.simplescana.activities.common.WindowHandlerInterface
import com.garrolor.simplescana.common.Between
import com.garrolor.simplescana.common.Swap
import com.garrolor.simplescana.common.data.ValidateException
import com.garrolor.simplescana.common.data.csv.typeConverters.BigDecimalConverter
import com.garrolor.simplescana.common.extensions.Globals
import com.garrolor.simplescana.common.extensions.UUIDTools
import com.garrolor.simplescana.common.extensions.setVisible
import com.garrolor.simplescana.common.lic.CurrentKeyInfo
import com.garrolor.simplescana.data.App
import com.garrolor.simplescana.data.collection.CollectionRecordRecord
import com.garrolor.simplescana.extensions.autoShow
import java.math.BigDecimal
import org.threeten.bp.Instant

class CollectActivity : AppCompatActivity(), WindowHandlerInterface {
    /**
     * Built on first use with this activity; onCreate is its first user, so everything else shares
     * the same handler.
     */
    override val windowHandler: WindowHandler by lazy {
        WindowHandler(this)
    }

    /**
     * Lets App wrap the base context before the activity uses it.
     */
    protected override fun attachBaseContext(newBase: Context) =
        super.attachBaseContext(App.activityAttachBaseContext(newBase))

    /**
     * findViewById needs the content view, so this must not be touched before setContentView in
     * onCreate; initFields in onPostCreate is the first access. The same wiring is repeated for
     * the other three fields: the done key confirms the field, the keyboard button toggles the
     * soft keyboard, and the scan button starts a scan aimed at this edit.
     */
    private val field1Field by lazy {
        Field1Field(
            windowHandler,
            findViewById(R.id.labelField1),
            findViewById(R.id.editField1),
            findViewById(R.id.buttonKeyboardField1),
            findViewById(R.id.buttonScanField1),
            App.config.fields.record.field1
        ).also { field ->
            field.edit.setOnKeyListener { v, keyCode, event ->
                when {
                    // Returning true consumes the done key, so the edit does not handle it as well
                    // after focus has moved on.
                    windowHandler.isInputDone(v, keyCode, event) -> {
                        enterField(field)
                        true
                    }
                    else -> false
                }
            }
            field.keyboard.setOnClickListener {
                windowHandler.keyboard.toggle(field.edit)
            }
            field.scan.setOnClickListener { Request.showScan(windowHandler, field.edit) }
        }
    }
    private val field2Field by lazy {
        Field2Field(
            windowHandler,
            findViewById(R.id.labelField2),
            findViewById(R.id.editField2),
            findViewById(R.id.buttonKeyboardField2),
            findViewById(R.id.buttonScanField2),
            App.config.fields.record.field2
        ).also { field ->
            field.edit.setOnKeyListener { v, keyCode, event ->
                when {
                    windowHandler.isInputDone(v, keyCode, event) -> {
                        enterField(field)
                        true
                    }
                    else -> false
                }
            }
            field.keyboard.setOnClickListener {
                windowHandler.keyboard.toggle(field.edit)
            }
            field.scan.setOnClickListener { Request.showScan(windowHandler, field.edit) }
        }
    }
    private val articleField by lazy {
        ArticleField(
            windowHandler,
            findViewById(R.id.labelArticle),
            findViewById(R.id.editArticle),
            findViewById(R.id.buttonKeyboardArticle),
            findViewById(R.id.buttonScanArticle),
            App.config.fields.record.article
        ).also { field ->
            field.edit.setOnKeyListener { v, keyCode, event ->
                when {
                    windowHandler.isInputDone(v, keyCode, event) -> {
                        enterField(field)
                        true
                    }
                    else -> false
                }
            }
            field.keyboard.setOnClickListener {
                windowHandler.keyboard.toggle(field.edit)
            }
            field.scan.setOnClickListener { Request.showScan(windowHandler, field.edit) }
        }
    }
    private val quantityField by lazy {
        QuantityField(
            windowHandler,
            findViewById(R.id.labelQuantity),
            findViewById(R.id.editQuantity),
            findViewById(R.id.buttonKeyboardQuantity),
            findViewById(R.id.buttonScanQuantity),
            App.config.fields.record.quantity
        ).also { field ->
            field.edit.setOnKeyListener { v, keyCode, event ->
                when {
                    windowHandler.isInputDone(v, keyCode, event) -> {
                        enterField(field)
                        true
                    }
                    else -> false
                }
            }
            field.keyboard.setOnClickListener {
                windowHandler.keyboard.toggle(field.edit)
            }
            field.scan.setOnClickListener { Request.showScan(windowHandler, field.edit) }

        }
    }
    /**
     * Its order is the navigation order for confirming, resetting and stepping back, and it is
     * filled only by initFields.
     */
    private val visibleFieldList: MutableList<IField> = ArrayList()
    val visibleFields: List<IField>
        get() = visibleFieldList
    /**
     * Read by save to enforce the demo record limit.
     */
    val keyinfo = CurrentKeyInfo()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The layout is set inside the handler's onCreate callback, which must come before
        // setBackButtonPosition looks up the taskbar views.
        windowHandler.onCreate {
            setContentView(R.layout.collect_collect_activity)
        }
        App.config.common.setBackButtonPosition(
            findViewById(R.id.constraintLayout_taskbarHeader),
            findViewById(R.id.constraintLayout_taskbarFooter)
        )
    }

    /**
     * The order matters: the fields must exist and visibleFieldList must be filled before
     * newProcess selects a field from it.
     */
    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        windowHandler.onPostCreate()
        // The Save button is hidden while the soft keyboard is shown and reappears when it closes.
        windowHandler.keyboard.changeEvent.listenPermanent {
            findViewById<Button>(R.id.buttonSave).setVisible(!it)
        }
        initFields()

        updateCollected()
        newProcess()
    }


    /**
     * A field outside the visible list only gets a placeholder toast. If validate throws, the
     * message is shown and focus stays on the field.
     */
    fun enterField(field: IField) {
        if (!visibleFields.contains(field)) {
            ToastMessages.todo(windowHandler)
            return
        }
        try {
            field.validate()
            val nextFieldIndex = visibleFields.indexOf(field)+1

            // Confirming a non-last field moves on; for example, with visible [field1, article,
            // quantity], confirming article gives index 2, which is quantity. Confirming the last
            // field instead ends the record.
            if (Between.fromSize(visibleFields.size).isIn(nextFieldIndex)) {
                val nextField = visibleFields[nextFieldIndex]
                // An empty quantity is prefilled with 1 so a single item needs no typing.
                if (nextField == quantityField && !quantityField.isSet())
                    quantityField.setValue(BigDecimal.ONE)

                autocloseKeyboard()
                // Selection waits until any keyboard hide has finished, so the next field does not
                // get focus while the keyboard is still changing.
                windowHandler.keyboard.waitForCompletion {
                    nextField.select()
                }
            } else {
                autocloseKeyboard()
                windowHandler.keyboard.waitForCompletion() { collectionProcessDone() }
            }
        } catch (e: ValidateException) {
            e.showMessage(windowHandler)
        }
    }

    /**
     * The keyboard is hidden only when the config turns off showing it on focus; otherwise it
     * stays open for the next field.
     */
    fun autocloseKeyboard() {
        when {
            (!App.config.common.showKeyboardOnFocus.value) -> {
                windowHandler.keyboard.hide()
            }
        }
    }

    /**
     * All four fields are initialized even when hidden, because save and newProcess read and clear
     * them regardless of visibility. The article layout is never toggled here, so it keeps its
     * layout visibility.
     */
    fun initFields() {

        val fieldsConfig = App.config.fields.record
        field1Field.initialize()
        field2Field.initialize()
        articleField.initialize()
        quantityField.initialize()

        findViewById<LinearLayout>(R.id.layoutField1).setVisible(fieldsConfig.field1.enabled)
        findViewById<LinearLayout>(R.id.layoutField2).setVisible(fieldsConfig.field2.enabled)
        findViewById<LinearLayout>(R.id.layoutQuantity).setVisible(fieldsConfig.quantity.collect)

        if (fieldsConfig.field1.enabled)
            visibleFieldList.add(field1Field)
        if (fieldsConfig.field2.enabled)
            visibleFieldList.add(field2Field)
        visibleFieldList.add(articleField)
        if (fieldsConfig.quantity.collect)
            visibleFieldList.add(quantityField)
    }

    /**
     * The on-screen back button and the system back key both step back one field instead of
     * leaving at once.
     */
    fun buttonBackClick(view: View) {
        backOneField()
    }

    override fun onBackPressed() {
        backOneField()
    }

    /**
     * The screen layout is disabled to stop further input, and the keyboard is hidden and awaited
     * before finish so the activity does not close with the keyboard still open.
     */
    fun buttonCloseHandler() {

        val layout = findViewById<ConstraintLayout>(R.id.constraintLayout_screen)
        layout.isEnabled = false
        with(windowHandler.keyboard) {
            hide()
            waitForCompletion()
        }
        finish()
    }

    /**
     * The target view is matched against each field's EditText. The scanned text replaces the
     * content and is selected, so typing overwrites it, and the field is then confirmed as if the
     * done key had been pressed. An unknown view is ignored.
     */
    fun scanned(view: View?, scannedText: String) {
        when (view) {
            field1Field.edit -> {
                field1Field.edit.setText(scannedText)
                field1Field.edit.selectAll()
                enterField(field1Field)
            }
            field2Field.edit -> {
                field2Field.edit.setText(scannedText)
                field2Field.edit.selectAll()
                enterField(field2Field)
            }
            articleField.edit -> {
                articleField.edit.setText(scannedText)
                articleField.edit.selectAll()
                enterField(articleField)
            }
            quantityField.edit -> {
                quantityField.edit.setText(scannedText)
                quantityField.edit.selectAll()
                enterField(quantityField)
            }
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // The busy state is cleared first, then processScan passes any scan result on to scanned.
        val result = Request.Result(this, windowHandler, requestCode, resultCode, data)
        result.removeBusy()
        Request.processScan(result, ::scanned)
    }

    /**
     * Moving focus to Save takes it away from every edit, and save runs only after the keyboard
     * has hidden.
     */
    fun collectionProcessDone() {
        findViewById<Button>(R.id.buttonSave).requestFocus()
        windowHandler.keyboard.run {
            hide()
            waitForCompletion() { save() }
        }
    }

    fun save() {
        // In demo mode, once 5 records exist, a sixth save is refused with a dialog and the form
        // is kept.
        if (keyinfo.isDemo && App.collection.records.size >= 5) {
            ToastMessages.denyDialog(
                windowHandler,
                Globals.getString(R.string.License_maxRecordLimitReached)
            )
            return
        }
        try {
            // Each record gets a fresh id and the current time. Disabled optional fields are left
            // at the record's defaults, and a quantity that is not collected counts as 1.
            val record = CollectionRecordRecord().apply {
                id = UUIDTools.create()
                entryDate = Instant.now()
                if (field1Field.config.enabled) {
                    field1 = field1Field.field.value
                }
                if (field2Field.config.enabled) {
                    field2 = field2Field.field.value
                }
                article = articleField.field.value
                quantity = if (quantityField.config.collect) {
                    quantityField.parse()
                } else {
                    BigDecimal.ONE
                }
            }
            // With denyDuplicates set, a match against any stored record throws a
            // ValidateException tied to the article edit, so the record is not added.
            if (App.config.fields.record.article.denyDuplicates) {
                for (existingRecord in App.collection.records) {
                    if (Merger.isDuplicate(record, existingRecord)) {
                        throw ValidateException(
                            articleField.edit, Globals.getString(
                                R.string.collect_collectActivity_denyDuplicate,
                                App.config.fields.record.article.nameDisplay
                            )
                        )
                    }
                }
            }
            // Merging runs after adding, so the new record can be folded into an earlier duplicate
            // before the collection is written and the total refreshed.
            App.collection.add(record)
            Merger.merge()
            App.collection.write()
            updateCollected()
            ToastMessages.saved(windowHandler)

            when {
                App.config.fields.record.article.denyDuplicates -> {
                }
            }
        } catch (e: ValidateException) {
            // Any validation failure in the try ends save here, so newProcess is skipped and the
            // entries stay for correction.
            e.showMessage(windowHandler)
            return
        }
        newProcess()
    }

    /**
     * field1 and field2 are cleared unless configured to persist after saving, while article and
     * quantity are always cleared. Focus goes to the first unset visible field, or to the last one
     * if all are set; for example, with field1 preserved and visible [field1, article, quantity],
     * article is selected.
     */
    fun newProcess() {
        if (!field1Field.config.preserveAfterSave)
            field1Field.clear()
        if (!field2Field.config.preserveAfterSave)
            field2Field.clear()
        quantityField.clear()
        articleField.clear()
        (visibleFields.firstOrNull { !it.isSet() } ?: visibleFields.last()).select()
    }

    fun buttonSaveClick(view: View) {
        save()
    }

    /**
     * The label shows the number of records and the sum of their quantities; for example,
     * quantities 2 and 3 give a count of 2 and a total of 5, with the total formatted by the
     * user-input converter.
     */
    fun updateCollected() {
        val recordCount = App.collection.records.size
        val recordTotal = App.collection.records.sumOf { it.quantity }
        findViewById<TextView>(R.id.labelCollected).text = Globals.getString(
            R.string.common_recordsCollectedX,
            recordCount.toString(),
            BigDecimalConverter.userinput.toForeign(recordTotal)
        )
    }

    /**
     * If the first visible field is itself an EditText, its text is selected and the keyboard is
     * shown automatically. The walk then goes from the last field backwards, clearing empty fields
     * until it reaches the first set field, which is cleared and selected; if none is set, the
     * screen closes. Example: with [field1 set, article set, quantity empty], quantity is cleared
     * and article is cleared and selected.
     */
    fun backOneField() {
        visibleFields.first().also {
            if (it is EditText) {
                it.selectAll()
                windowHandler.keyboard.autoShow(it)
            }
        }
        for (field in visibleFields.reversed()) {
            if (field.isSet()) {
                field.clear()
                field.select()
                return
            } else {
                field.clear()
            }
        }
        buttonCloseHandler()
    }

    /**
     * Helpers that find and combine duplicate records in App.collection.
     */
    class Merger {
        companion object {
            /**
             * This runs only when mergeDuplicates is on. Each record at x absorbs every later
             * duplicate; y does not advance after a removal, because removeAt shifts the next
             * record into y. Example: [A, B, a] gives [A+a merged, B].
             */
            fun merge() {
                if (!App.config.fields.record.article.mergeDuplicates)
                    return
                var x = 0
                while (x + 1 < App.collection.mutableRecords.size) {
                    var recordX = App.collection.mutableRecords[x]
                    var y = x + 1
                    while (y < App.collection.records.size) {
                        val recordY = App.collection.mutableRecords[y]
                        if (isDuplicate(recordX, recordY)) {
                            recordX = mergeRecords(recordX, recordY)
                            App.collection.mutableRecords[x] = recordX
                            App.collection.mutableRecords.removeAt(y)
                        } else {
                            y++
                        }
                    }
                    x++
                }
            }

            /**
             * field1, field2 and article are compared ignoring case, so "abc" and "ABC" count as
             * the same.
             */
            fun isDuplicate(x: CollectionRecordRecord, y: CollectionRecordRecord): Boolean {
                if (!x.field1.equals(y.field1, true)) return false
                if (!x.field2.equals(y.field2, true)) return false
                if (!x.article.equals(y.article, true)) return false
                return true
            }

            /**
             * Swap, using the entry-date comparison, decides which record's text fields the result
             * keeps. The quantities are added, for example 2 and 3 give 5, and the result gets a
             * new id and the current time.
             */
            private fun mergeRecords(
                x: CollectionRecordRecord,
                y: CollectionRecordRecord
            ): CollectionRecordRecord {
                val swap = Swap(x, y) { a, b -> a.entryDate > b.entryDate }
                return CollectionRecordRecord().apply {
                    id = UUIDTools.create()
                    entryDate = Instant.now()
                    field1 = swap.newB.field1
                    field2 = swap.newB.field2
                    article = swap.newB.article
                    quantity = swap.newA.quantity + swap.newB.quantity
                }
            }

            private enum class State {
                NotSet,
                Hit,
                NoHit,
                Ignore;
            }
        }
    }
}
