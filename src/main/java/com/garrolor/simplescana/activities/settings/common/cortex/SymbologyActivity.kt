/*
 * Builds a settings screen with one on/off row per barcode symbology that the scanning engine
 * reports, and writes each change back through the Symbologies property objects. After the first
 * layout pass, readConfig deinitialises and restarts App.cortex; once that completes,
 * addSymbologies turns the symbology list into rows inside fragContainer and records each row in
 * fragItems. All rows share saveEvent. buttonSave fires it, then reads settingsChanged to decide
 * whether to deinitialise the engine again. buttonSave, buttonLicenseSettings and closeIfDone
 * return early while windowHandler.wait.locklist reports locked, and a license screen result is
 * handed to ActivityResultAction.
 */
package com.garrolor.simplescana.activities.settings.common.cortex

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import com.codecorp.symbology.Symbologies
import com.codecorp.symbology.SymbologyType
import com.garrolor.simplescana.R
import com.garrolor.simplescana.activities.common.Request
import com.garrolor.simplescana.activities.common.ToastMessages
import com.garrolor.simplescana.activities.common.WindowHandler
import com.garrolor.simplescana.activities.common.WindowHandlerInterface
import com.garrolor.simplescana.activities.settings.common.symbology.SymbologyNoSymbologiesFragment
import com.garrolor.simplescana.activities.settings.common.symbology.SymbologySwitchFragment
import com.garrolor.simplescana.common.data.EventHandler
import com.garrolor.simplescana.common.extensions.Globals
import com.garrolor.simplescana.common.extensions.iif
import com.garrolor.simplescana.data.App
import com.garrolor.simplescana.data.fragments.FragContainer
import com.garrolor.simplescana.data.fragments.FragItem

/**
 * Implements WindowHandlerInterface by exposing windowHandler, and every wait, keyboard and dialog
 * call in this activity goes through that handler. The activity's own mutable state is fragItems,
 * the saveEvent trigger and the settingsChanged flag. The handlers below touch this state, and so
 * do the row callbacks built in addSymbologies.
 */
class SymbologyActivity : AppCompatActivity(), WindowHandlerInterface {
    /**
     * Created on first access, which is the windowHandler.onCreate call in onCreate. Every later
     * use in the activity shares this one instance, bound to this activity.
     */
    override val windowHandler: WindowHandler by lazy { WindowHandler(this) }
    /**
     * Lazy because findViewById(R.id.layout_items) finds the container only after setContentView
     * in onCreate has run. The first access is in addSymbologies or, if no rows were ever built,
     * in closeIfDone; both run after the layout is set. Touching it earlier would hand
     * FragContainer a view lookup that found nothing.
     */
    internal val fragContainer: FragContainer by lazy {
        FragContainer(
            this,
            findViewById(R.id.layout_items)
        )
    }
    /**
     * addSymbologies appends every item it creates here, including the activate-all row and the
     * no-symbologies notice. closeIfDone can then pass the whole set to fragContainer.removeAll
     * and empty the list.
     */
    internal val fragItems = mutableListOf<FragItem>()
    /**
     * Internal, so only code in this module fires it; in this file that is buttonSave. Rows
     * receive only the observable side, through saveEvent.
     */
    internal val saveEventTrigger = EventHandler.Trigger<Unit, Unit>()
    /**
     * Passed as the first argument to every SymbologySwitchFragment row. A single trigger call in
     * buttonSave reaches every row listening on it at that moment.
     */
    val saveEvent: EventHandler.Observable<Unit, Unit> = saveEventTrigger.observable
    /**
     * buttonSave clears this right before firing saveEvent, and any row's onEnabledChanged
     * callback sets it to true. buttonSave reads it afterwards to decide whether the engine is
     * deinitialised.
     */
    var settingsChanged = false

    /**
     * Replaces the incoming base context with whatever App.activityAttachBaseContext returns,
     * before super attaches it. The resources and strings this screen reads later therefore come
     * from that returned context. A null newBase is handed to the helper as it is.
     */
    override fun attachBaseContext(newBase: Context?) {
        super.attachBaseContext(App.activityAttachBaseContext(newBase))
    }

    /**
     * Calls super first, then lets windowHandler wrap the content setup, and only then positions
     * the back button, because that step looks up views from the layout.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout is set only inside this block. The header and footer lookups below need it in
        // place, since findViewById before setContentView finds nothing.
        windowHandler.onCreate {
            setContentView(R.layout.settings_common_cortex_symbology_activity)
        }
        // Passes the header and footer bars of the inflated layout to
        // App.config.common.setBackButtonPosition. Both ids must exist in
        // settings_common_cortex_symbology_activity; otherwise the lookups return null.
        App.config.common.setBackButtonPosition(
            findViewById<ConstraintLayout>(R.id.constraintLayout_taskbarHeader),
            findViewById<ConstraintLayout>(R.id.constraintLayout_taskbarFooter)
        )
    }

    /**
     * onPostCreate is called after onStart and onRestoreInstanceState, so the views set in
     * onCreate exist here. Even so, the config is not read at this point; reading is deferred to
     * the first pre-draw of layout_fields.
     */
    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        windowHandler.onPostCreate()
        windowHandler.keyboard.hide()

        //do all the UI stuff after we are sure UI is loaded (fields are all available)
        windowHandler.wait.add("readConfig by onPostCreate")
        // The pre-draw listener goes on layout_fields, not on layout_items where the rows are
        // placed. A pre-draw callback fires after measure and layout and before the frame is
        // drawn, so the config read starts once this layout has its sizes.
        val layout: LinearLayout = findViewById(R.id.layout_fields)
        // The listener removes itself before calling readConfig, so readConfig runs once per
        // activity instance, and it releases the wait entry above.
        layout.viewTreeObserver.addOnPreDrawListener(ReadConfigPreDrawListener(layout, this))
    }

    /**
     * Writes a debug line tagged with LOG_TAG that says only whether the value is present. The
     * value itself is never printed, only the word that iif picks from "set" and "null" for the
     * null check.
     */
    internal fun logInstance(name: String, any: Any?) {
        Log.d(LOG_TAG, "$name is ${iif(any != null, "set", "null")}")
    }

    /**
     * Always deinitialises the engine first, then initialises it again and builds the rows once
     * init has completed. The rows are therefore never built while the engine is in a
     * half-initialised state. ActivityResultAction runs it again after the license screen
     * returns.
     */
    internal fun readConfig() {
        App.cortex.deinit()

        // Uses a label different from the one onPostCreate adds, so both pending entries can sit
        // on the wait list at the same time while the engine starts.
        windowHandler.wait.add("readConfig")
        // The first lambda starts init with this activity's windowHandler. ReadConfigAction runs
        // on completion: it checks the license, adds its symbologies and releases this wait entry.
        App.cortex.createWaitForInitCompletion(
            { App.cortex.init(windowHandler) },
            ReadConfigAction(this)
        )
    }

    /**
     * Turns the engine's symbology list into rows. The list is first sorted in place by display
     * name, so the caller's list is reordered too. Then one activate-all row is added (or one
     * notice row, for an empty list), followed by the per-symbology rows in sorted order. This
     * method removes no existing rows and only appends to fragItems.
     */
    internal fun addSymbologies(symbologyList: MutableList<SymbologyType>) {
        // sortBy compares the getSymbologyName strings with case-sensitive String ordering and
        // keeps equal keys in their order. For example, "CCB" sorts before "Codabar" because 'C'
        // is below 'o'. "Codabar" sorts before "Composite Code" because 'd' is below 'm', and
        // "DataMatrix" before "Dot Code" because 'a' is below 'o'.
        symbologyList.sortBy { getSymbologyName(it) }
        // A new trigger on each call, so the rows of one build listen only to the activate-all row
        // of that same build. Its observable goes to every per-symbology row below.
        val onEnabledAll = EventHandler.Trigger<Boolean, Unit>()
        // EnableAllEventLogger is attached with listenPermanent on the fresh trigger before any
        // row exists, so it is in place for the first activate-all event.
        onEnabledAll.observable.listenPermanent(EnableAllEventLogger)
        // size > 0 chooses between the activate-all switch and the notice. The activate-all row
        // gets null in the observable slot that the other rows fill with onEnabledAll.observable.
        // It starts at false on every build, whatever the other rows show, wraps onEnabledAll in
        // CheckActionTrigger, and gets NoOpBooleanAction where the other rows get their write-back
        // lambda. An empty list yields only the notice, with the licenseHasNoAvailableSymbologies
        // string.
        if (symbologyList.size > 0) fragItems += fragContainer.createItem(
            SymbologySwitchFragment.newInstance(
                saveEvent,
                null,
                Globals.getString(R.string.settings_common_cortex_symbology_activateall),
                false,
                CheckActionTrigger(onEnabledAll),
                NoOpBooleanAction
            )
        )
        else fragItems += fragContainer.createItem(
            SymbologyNoSymbologiesFragment.newInstance(R.string.settings_common_cortex_symbology_licenseHasNoAvailableSymbologies)
        )
        // Each matched type adds exactly one row. Types without a branch, such as Pharmacode,
        // TLC39 or the _CCA variants of DataBarLimited, fall into the empty else and get no row. A
        // non-empty list made only of such types therefore shows just the activate-all row. A type
        // that appears twice in the list gets two rows.
        for (symbologyMode in symbologyList) {
            when (symbologyMode) {
                // Every branch follows the same pattern. The title comes from getSymbologyName,
                // and the starting value is read at build time from a newly created properties
                // object, with this activity passed as context. onEnabledChanged sets
                // settingsChanged before writing the new value through another newly created
                // properties object, so the flag is raised even if the write then throws.
                SymbologyType.SymbologyType_DataMatrix -> fragItems += fragContainer.createItem(
                    SymbologySwitchFragment.newInstance(saveEvent,
                        onEnabledAll.observable,
                        title = getSymbologyName(symbologyMode),
                        value = Symbologies.DataMatrixProperties()
                            .isEnabled(this),
                        onEnabledChanged = { value ->
                            settingsChanged = true
                            Symbologies.DataMatrixProperties().setEnabled(this, value)
                        })
                )

                // QR and QRModel1 both construct QRProperties but read and write different
                // settings: isEnabled here, the Model 1 flag further down. QRMicro uses
                // MicroQRProperties instead.
                SymbologyType.SymbologyType_QR                 -> fragItems += fragContainer.createItem(
                    SymbologySwitchFragment.newInstance(saveEvent,
                        onEnabledAll.observable,
                        title = getSymbologyName(symbologyMode),
                        value = Symbologies.QRProperties().isEnabled(this),
                        onEnabledChanged = { value ->
                            settingsChanged = true
                            Symbologies.QRProperties().setEnabled(this, value)
                        })
                )

                SymbologyType.SymbologyType_Aztec              -> fragItems += fragContainer.createItem(
                    SymbologySwitchFragment.newInstance(saveEvent,
                        onEnabledAll.observable,
                        title = getSymbologyName(symbologyMode),
                        value = Symbologies.AztecProperties().isEnabled(this),
                        onEnabledChanged = { value ->
                            settingsChanged = true
                            Symbologies.AztecProperties().setEnabled(this, value)
                        })
                )

                // The row title is "MaxiCode" from getSymbologyName, not the enum suffix MC.
                // Likewise MPDF further down is titled "MicroPDF417", and both titles take part in
                // the sort under those names.
                SymbologyType.SymbologyType_MC                 -> fragItems += fragContainer.createItem(
                    SymbologySwitchFragment.newInstance(saveEvent,
                        onEnabledAll.observable,
                        title = getSymbologyName(symbologyMode),
                        value = Symbologies.MaxiCodeProperties().isEnabled(this),
                        onEnabledChanged = { value ->
                            settingsChanged = true
                            Symbologies.MaxiCodeProperties().setEnabled(this, value)
                        })
                )

                // PDF417 and MicroPDF417 are separate rows backed by separate properties classes,
                // PDF417Properties and MicroPDF417Properties.
                SymbologyType.SymbologyType_PDF417             -> fragItems += fragContainer.createItem(
                    SymbologySwitchFragment.newInstance(saveEvent,
                        onEnabledAll.observable,
                        title = getSymbologyName(symbologyMode),
                        value = Symbologies.PDF417Properties().isEnabled(this),
                        onEnabledChanged = { value ->
                            settingsChanged = true
                            Symbologies.PDF417Properties().setEnabled(this, value)
                        })
                )

                SymbologyType.SymbologyType_MPDF               -> fragItems += fragContainer.createItem(
                    SymbologySwitchFragment.newInstance(saveEvent,
                        onEnabledAll.observable,
                        title = getSymbologyName(symbologyMode),
                        value = Symbologies.MicroPDF417Properties().isEnabled(this),
                        onEnabledChanged = { value ->
                            settingsChanged = true
                            Symbologies.MicroPDF417Properties().setEnabled(this, value)
                        })
                )

                // Code39 has its own row on Code39Properties; Code32 further down is a separate
                // row on Code32Properties.
                SymbologyType.SymbologyType_Code39             -> fragItems += fragContainer.createItem(
                    SymbologySwitchFragment.newInstance(saveEvent,
                        onEnabledAll.observable,
                        title = getSymbologyName(symbologyMode),
                        value = Symbologies.Code39Properties().isEnabled(this),
                        onEnabledChanged = { value ->
                            settingsChanged = true
                            Symbologies.Code39Properties().setEnabled(this, value)
                        })
                )

                // The same pattern as the other rows; only the setEnabled call is spread across
                // lines.
                SymbologyType.SymbologyType_Interleaved2of5    -> fragItems += fragContainer.createItem(
                    SymbologySwitchFragment.newInstance(saveEvent,
                        onEnabledAll.observable,
                        title = getSymbologyName(symbologyMode),
                        value = Symbologies.Interleaved2of5Properties().isEnabled(this),
                        onEnabledChanged = { value ->
                            settingsChanged = true
                            Symbologies.Interleaved2of5Properties().setEnabled(
                                this,
                                value
                            )
                        })
                )

                SymbologyType.SymbologyType_Codabar            -> fragItems += fragContainer.createItem(
                    SymbologySwitchFragment.newInstance(saveEvent,
                        onEnabledAll.observable,
                        title = getSymbologyName(symbologyMode),
                        value = Symbologies.CodabarProperties().isEnabled(this),
                        onEnabledChanged = { value ->
                            settingsChanged = true
                            Symbologies.CodabarProperties().setEnabled(this, value)
                        })
                )

                SymbologyType.SymbologyType_Code128            -> fragItems += fragContainer.createItem(
                    SymbologySwitchFragment.newInstance(saveEvent,
                        onEnabledAll.observable,
                        title = getSymbologyName(symbologyMode),
                        value = Symbologies.Code128Properties().isEnabled(this),
                        onEnabledChanged = { value ->
                            settingsChanged = true
                            Symbologies.Code128Properties().setEnabled(this, value)
                        })
                )

                SymbologyType.SymbologyType_Code93             -> fragItems += fragContainer.createItem(
                    SymbologySwitchFragment.newInstance(saveEvent,
                        onEnabledAll.observable,
                        title = getSymbologyName(symbologyMode),
                        value = Symbologies.Code93Properties().isEnabled(this),
                        onEnabledChanged = { value ->
                            settingsChanged = true
                            Symbologies.Code93Properties().setEnabled(this, value)
                        })
                )

                // UPCA and UPCE each have their own row and properties class, and so do EAN13 and
                // EAN8 below.
                SymbologyType.SymbologyType_UPCA               -> fragItems += fragContainer.createItem(
                    SymbologySwitchFragment.newInstance(saveEvent,
                        onEnabledAll.observable,
                        title = getSymbologyName(symbologyMode),
                        value = Symbologies.UPCAProperties().isEnabled(this),
                        onEnabledChanged = { value ->
                            settingsChanged = true
                            Symbologies.UPCAProperties().setEnabled(this, value)
                        })
                )

                SymbologyType.SymbologyType_UPCE               -> fragItems += fragContainer.createItem(
                    SymbologySwitchFragment.newInstance(saveEvent,
                        onEnabledAll.observable,
                        title = getSymbologyName(symbologyMode),
                        value = Symbologies.UPCEProperties().isEnabled(this),
                        onEnabledChanged = { value ->
                            settingsChanged = true
                            Symbologies.UPCEProperties().setEnabled(this, value)
                        })
                )

                SymbologyType.SymbologyType_EAN13              -> fragItems += fragContainer.createItem(
                    SymbologySwitchFragment.newInstance(saveEvent,
                        onEnabledAll.observable,
                        title = getSymbologyName(symbologyMode),
                        value = Symbologies.EAN13Properties().isEnabled(this),
                        onEnabledChanged = { value ->
                            settingsChanged = true
                            Symbologies.EAN13Properties().setEnabled(this, value)
                        })
                )

                SymbologyType.SymbologyType_EAN8               -> fragItems += fragContainer.createItem(
                    SymbologySwitchFragment.newInstance(saveEvent,
                        onEnabledAll.observable,
                        title = getSymbologyName(symbologyMode),
                        value = Symbologies.EAN8Properties().isEnabled(this),
                        onEnabledChanged = { value ->
                            settingsChanged = true
                            Symbologies.EAN8Properties().setEnabled(this, value)
                        })
                )

                // DB14 uses GS1DataBar14Properties.isEnabled. The four DataBar variants and the
                // three DataBarStacked composite rows further down build the same properties class
                // but each use a different getter and setter.
                SymbologyType.SymbologyType_DB14               -> fragItems += fragContainer.createItem(
                    SymbologySwitchFragment.newInstance(saveEvent,
                        onEnabledAll.observable,
                        title = getSymbologyName(symbologyMode),
                        value = Symbologies.GS1DataBar14Properties().isEnabled(this),
                        onEnabledChanged = { value ->
                            settingsChanged = true
                            Symbologies.GS1DataBar14Properties().setEnabled(this, value)
                        })
                )


                // Titled "Composite Code" by getSymbologyName, and drives only the CCA decoding
                // flag of CompositeCodeProperties. CCB and CCC get their own rows on other flags
                // of the same class.
                SymbologyType.SymbologyType_CCA                -> {
                    fragItems += fragContainer.createItem(
                        SymbologySwitchFragment.newInstance(saveEvent,
                            onEnabledAll.observable,
                            title = getSymbologyName(symbologyMode),
                            value = Symbologies.CompositeCodeProperties()
                                .isCcaDecodingEnabled(this),
                            onEnabledChanged = { value ->
                                settingsChanged = true
                                Symbologies.CompositeCodeProperties()
                                    .setCcaDecodingEnabled(this, value)
                            })
                    )
                }

                // The same CompositeCodeProperties class as the CCA row, but the CCB decoding
                // getter and setter.
                SymbologyType.SymbologyType_CCB                -> fragItems += fragContainer.createItem(
                    SymbologySwitchFragment.newInstance(saveEvent,
                        onEnabledAll.observable,
                        title = getSymbologyName(symbologyMode),
                        value = Symbologies.CompositeCodeProperties()
                            .isCcbDecodingEnabled(this),
                        onEnabledChanged = { value ->
                            settingsChanged = true
                            Symbologies.CompositeCodeProperties()
                                .setCcbDecodingEnabled(this, value)
                        })
                )

                // Again CompositeCodeProperties, this time the CCC decoding getter and setter.
                SymbologyType.SymbologyType_CCC                -> fragItems += fragContainer.createItem(
                    SymbologySwitchFragment.newInstance(saveEvent,
                        onEnabledAll.observable,
                        title = getSymbologyName(symbologyMode),
                        value = Symbologies.CompositeCodeProperties().isCccDecodingEnabled(this),
                        onEnabledChanged = { value ->
                            settingsChanged = true
                            Symbologies.CompositeCodeProperties().setCccDecodingEnabled(this, value)
                        })
                )
                // DataBarStacked, DataBarLimited, DataBarExpanded and DataBarExpandedStacked all
                // read and write a decoding flag on GS1DataBar14Properties rather than a
                // properties class of their own, and each row uses its own getter and setter pair.
                SymbologyType.SymbologyType_DataBarStacked     -> {
                    fragItems += fragContainer.createItem(
                        SymbologySwitchFragment.newInstance(saveEvent,
                            onEnabledAll.observable,
                            title = getSymbologyName(symbologyMode),
                            value = Symbologies.GS1DataBar14Properties()
                                .isStackedDecodingEnabled(this),
                            onEnabledChanged = { value ->
                                settingsChanged = true
                                Symbologies.GS1DataBar14Properties()
                                    .setStackedDecodingEnabled(this, value)
                            })
                    )
                }
                SymbologyType.SymbologyType_DataBarLimited     -> fragItems += fragContainer.createItem(
                    SymbologySwitchFragment.newInstance(saveEvent,
                        onEnabledAll.observable,
                        title = getSymbologyName(symbologyMode),
                        value = Symbologies.GS1DataBar14Properties()
                            .isLimitedDecodingEnabled(this),
                        onEnabledChanged = { value ->
                            settingsChanged = true
                            Symbologies.GS1DataBar14Properties()
                                .setLimitedDecodingEnabled(this, value)
                        })
                )
                SymbologyType.SymbologyType_DataBarExpanded    -> fragItems += fragContainer.createItem(
                    SymbologySwitchFragment.newInstance(saveEvent,
                        onEnabledAll.observable,
                        title = getSymbologyName(symbologyMode),
                        value = Symbologies.GS1DataBar14Properties()
                            .isExpandedDecodingEnabled(this),
                        onEnabledChanged = { value ->
                            settingsChanged = true
                            Symbologies.GS1DataBar14Properties()
                                .setExpandedDecodingEnabled(this, value)
                        })
                )
                SymbologyType.SymbologyType_DataBarExpandedStacked -> fragItems += fragContainer.createItem(
                    SymbologySwitchFragment.newInstance(saveEvent,
                        onEnabledAll.observable,
                        title = getSymbologyName(symbologyMode),
                        value = Symbologies.GS1DataBar14Properties()
                            .isExpandedStackDecodingEnabled(this),
                        onEnabledChanged = { value ->
                            settingsChanged = true
                            Symbologies.GS1DataBar14Properties()
                                .setExpandedStackDecodingEnabled(this, value)
                        })
                )

                SymbologyType.SymbologyType_HanXin             -> fragItems += fragContainer.createItem(
                    SymbologySwitchFragment.newInstance(saveEvent,
                        onEnabledAll.observable,
                        title = getSymbologyName(symbologyMode),
                        value = Symbologies.HanXinCodeProperties().isEnabled(this),
                        onEnabledChanged = { value ->
                            settingsChanged = true
                            Symbologies.HanXinCodeProperties().setEnabled(this, value)
                        })
                )

                SymbologyType.SymbologyType_QRMicro -> fragItems += fragContainer.createItem(
                    SymbologySwitchFragment.newInstance(saveEvent,
                        onEnabledAll.observable,
                        title = getSymbologyName(symbologyMode),
                        value = Symbologies.MicroQRProperties().isEnabled(this),
                        onEnabledChanged = { value ->
                            settingsChanged = true
                            Symbologies.MicroQRProperties().setEnabled(this, value)
                        })
                )

                // Model 1 decoding has its own row, separate from the main QR row, even though
                // both construct QRProperties.
                SymbologyType.SymbologyType_QRModel1 -> fragItems += fragContainer.createItem(
                    SymbologySwitchFragment.newInstance(saveEvent,
                        onEnabledAll.observable,
                        title = getSymbologyName(symbologyMode),
                        value = Symbologies.QRProperties().isModel1DecodingEnabled(this),
                        onEnabledChanged = { value ->
                            settingsChanged = true
                            Symbologies.QRProperties().setModel1DecodingEnabled(this, value)
                        })
                )

                SymbologyType.SymbologyType_Code11 -> fragItems += fragContainer.createItem(
                    SymbologySwitchFragment.newInstance(saveEvent,
                        onEnabledAll.observable,
                        title = getSymbologyName(symbologyMode),
                        value = Symbologies.Code11Properties().isEnabled(this),
                        onEnabledChanged = { value ->
                            settingsChanged = true
                            Symbologies.Code11Properties().setEnabled(this, value)
                        })
                )
                SymbologyType.SymbologyType_Code32 -> fragItems += fragContainer.createItem(
                    SymbologySwitchFragment.newInstance(saveEvent,
                        onEnabledAll.observable,
                        title = getSymbologyName(symbologyMode),
                        value = Symbologies.Code32Properties().isEnabled(this),
                        onEnabledChanged = { value ->
                            settingsChanged = true
                            Symbologies.Code32Properties().setEnabled(this, value)
                        })
                )
                // The enum spells Plessy, while the properties classes are named PlesseyProperties
                // and MSIPlesseyProperties. The row titles follow the enum spelling.
                SymbologyType.SymbologyType_Plessy -> fragItems += fragContainer.createItem(
                    SymbologySwitchFragment.newInstance(saveEvent,
                        onEnabledAll.observable,
                        title = getSymbologyName(symbologyMode),
                        value = Symbologies.PlesseyProperties().isEnabled(this),
                        onEnabledChanged = { value ->
                            settingsChanged = true
                            Symbologies.PlesseyProperties().setEnabled(this, value)
                        })
                )
                SymbologyType.SymbologyType_MSIPlessy -> fragItems += fragContainer.createItem(
                    SymbologySwitchFragment.newInstance(saveEvent,
                        onEnabledAll.observable,
                        title = getSymbologyName(symbologyMode),
                        value = Symbologies.MSIPlesseyProperties().isEnabled(this),
                        onEnabledChanged = { value ->
                            settingsChanged = true
                            Symbologies.MSIPlesseyProperties().setEnabled(this, value)
                        })
                )
                SymbologyType.SymbologyType_Telepen -> fragItems += fragContainer.createItem(
                    SymbologySwitchFragment.newInstance(saveEvent,
                        onEnabledAll.observable,
                        title = getSymbologyName(symbologyMode),
                        value = Symbologies.TelepenProperties().isEnabled(this),
                        onEnabledChanged = { value ->
                            settingsChanged = true
                            Symbologies.TelepenProperties().setEnabled(this, value)
                        })
                )
                SymbologyType.SymbologyType_Trioptic -> fragItems += fragContainer.createItem(
                    SymbologySwitchFragment.newInstance(saveEvent,
                        onEnabledAll.observable,
                        title = getSymbologyName(symbologyMode),
                        value = Symbologies.TriopticProperties().isEnabled(this),
                        onEnabledChanged = { value ->
                            settingsChanged = true
                            Symbologies.TriopticProperties().setEnabled(this, value)
                        })
                )
                SymbologyType.SymbologyType_Matrix2of5 -> fragItems += fragContainer.createItem(
                    SymbologySwitchFragment.newInstance(saveEvent,
                        onEnabledAll.observable,
                        title = getSymbologyName(symbologyMode),
                        value = Symbologies.Matrix2of5Properties().isEnabled(this),
                        onEnabledChanged = { value ->
                            settingsChanged = true
                            Symbologies.Matrix2of5Properties().setEnabled(this, value)
                        })
                )
                SymbologyType.SymbologyType_Straight2of5 -> fragItems += fragContainer.createItem(
                    SymbologySwitchFragment.newInstance(saveEvent,
                        onEnabledAll.observable,
                        title = getSymbologyName(symbologyMode),
                        value = Symbologies.Straight2of5Properties().isEnabled(this),
                        onEnabledChanged = { value ->
                            settingsChanged = true
                            Symbologies.Straight2of5Properties().setEnabled(this, value)
                        })
                )
                SymbologyType.SymbologyType_Code49 -> fragItems += fragContainer.createItem(
                    SymbologySwitchFragment.newInstance(saveEvent,
                        onEnabledAll.observable,
                        title = getSymbologyName(symbologyMode),
                        value = Symbologies.Code49Properties().isEnabled(this),
                        onEnabledChanged = { value ->
                            settingsChanged = true
                            Symbologies.Code49Properties().setEnabled(this, value)
                        })
                )
                SymbologyType.SymbologyType_CodablockF -> fragItems += fragContainer.createItem(
                    SymbologySwitchFragment.newInstance(saveEvent,
                        onEnabledAll.observable,
                        title = getSymbologyName(symbologyMode),
                        value = Symbologies.CodablockFProperties().isEnabled(this),
                        onEnabledChanged = { value ->
                            settingsChanged = true
                            Symbologies.CodablockFProperties().setEnabled(this, value)
                        })
                )
                // The three USPS types each have their own properties class and row, titled
                // USPSPostnet, USPSPlanet and USPSIntelligentMail.
                SymbologyType.SymbologyType_USPSPostnet -> fragItems += fragContainer.createItem(
                    SymbologySwitchFragment.newInstance(saveEvent,
                        onEnabledAll.observable,
                        title = getSymbologyName(symbologyMode),
                        value = Symbologies.USPSPostnetProperties().isEnabled(this),
                        onEnabledChanged = { value ->
                            settingsChanged = true
                            Symbologies.USPSPostnetProperties().setEnabled(this, value)
                        })
                )
                SymbologyType.SymbologyType_USPSPlanet -> fragItems += fragContainer.createItem(
                    SymbologySwitchFragment.newInstance(saveEvent,
                        onEnabledAll.observable,
                        title = getSymbologyName(symbologyMode),
                        value = Symbologies.USPSPlanetProperties().isEnabled(this),
                        onEnabledChanged = { value ->
                            settingsChanged = true
                            Symbologies.USPSPlanetProperties().setEnabled(this, value)
                        })
                )
                SymbologyType.SymbologyType_USPSIntelligentMail -> fragItems += fragContainer.createItem(
                    SymbologySwitchFragment.newInstance(saveEvent,
                        onEnabledAll.observable,
                        title = getSymbologyName(symbologyMode),
                        value = Symbologies.USPSIntelligentMailProperties().isEnabled(this),
                        onEnabledChanged = { value ->
                            settingsChanged = true
                            Symbologies.USPSIntelligentMailProperties().setEnabled(this, value)
                        })
                )
                SymbologyType.SymbologyType_AustraliaPost -> fragItems += fragContainer.createItem(
                    SymbologySwitchFragment.newInstance(saveEvent,
                        onEnabledAll.observable,
                        title = getSymbologyName(symbologyMode),
                        value = Symbologies.AustraliaPostProperties().isEnabled(this),
                        onEnabledChanged = { value ->
                            settingsChanged = true
                            Symbologies.AustraliaPostProperties().setEnabled(this, value)
                        })
                )
                SymbologyType.SymbologyType_DutchPost -> fragItems += fragContainer.createItem(
                    SymbologySwitchFragment.newInstance(saveEvent,
                        onEnabledAll.observable,
                        title = getSymbologyName(symbologyMode),
                        value = Symbologies.DutchPostProperties().isEnabled(this),
                        onEnabledChanged = { value ->
                            settingsChanged = true
                            Symbologies.DutchPostProperties().setEnabled(this, value)
                        })
                )
                // JapanMail maps to JapanPostProperties and is titled "JapanMail".
                SymbologyType.SymbologyType_JapanMail -> fragItems += fragContainer.createItem(
                    SymbologySwitchFragment.newInstance(saveEvent,
                        onEnabledAll.observable,
                        title = getSymbologyName(symbologyMode),
                        value = Symbologies.JapanPostProperties().isEnabled(this),
                        onEnabledChanged = { value ->
                            settingsChanged = true
                            Symbologies.JapanPostProperties().setEnabled(this, value)
                        })
                )
                SymbologyType.SymbologyType_RoyalMail -> fragItems += fragContainer.createItem(
                    SymbologySwitchFragment.newInstance(saveEvent,
                        onEnabledAll.observable,
                        title = getSymbologyName(symbologyMode),
                        value = Symbologies.RoyalMailProperties().isEnabled(this),
                        onEnabledChanged = { value ->
                            settingsChanged = true
                            Symbologies.RoyalMailProperties().setEnabled(this, value)
                        })
                )
                SymbologyType.SymbologyType_UPU -> fragItems += fragContainer.createItem(
                    SymbologySwitchFragment.newInstance(saveEvent,
                        onEnabledAll.observable,
                        title = getSymbologyName(symbologyMode),
                        value = Symbologies.UPUProperties().isEnabled(this),
                        onEnabledChanged = { value ->
                            settingsChanged = true
                            Symbologies.UPUProperties().setEnabled(this, value)
                        })
                )
                SymbologyType.SymbologyType_KoreaPost -> fragItems += fragContainer.createItem(
                    SymbologySwitchFragment.newInstance(saveEvent,
                        onEnabledAll.observable,
                        title = getSymbologyName(symbologyMode),
                        value = Symbologies.KoreaPostProperties().isEnabled(this),
                        onEnabledChanged = { value ->
                            settingsChanged = true
                            Symbologies.KoreaPostProperties().setEnabled(this, value)
                        })
                )
                // HongKong2of5, NEC2of5 and IATA2of5 join Interleaved2of5, Matrix2of5 and
                // Straight2of5 as separate rows, each on its own properties class.
                SymbologyType.SymbologyType_HongKong2of5 -> fragItems += fragContainer.createItem(
                    SymbologySwitchFragment.newInstance(saveEvent,
                        onEnabledAll.observable,
                        title = getSymbologyName(symbologyMode),
                        value = Symbologies.HongKong2of5Properties().isEnabled(this),
                        onEnabledChanged = { value ->
                            settingsChanged = true
                            Symbologies.HongKong2of5Properties().setEnabled(this, value)
                        })
                )
                SymbologyType.SymbologyType_NEC2of5 -> fragItems += fragContainer.createItem(
                    SymbologySwitchFragment.newInstance(saveEvent,
                        onEnabledAll.observable,
                        title = getSymbologyName(symbologyMode),
                        value = Symbologies.NEC2of5Properties().isEnabled(this),
                        onEnabledChanged = { value ->
                            settingsChanged = true
                            Symbologies.NEC2of5Properties().setEnabled(this, value)
                        })
                )
                SymbologyType.SymbologyType_IATA2of5 -> fragItems += fragContainer.createItem(
                    SymbologySwitchFragment.newInstance(saveEvent,
                        onEnabledAll.observable,
                        title = getSymbologyName(symbologyMode),
                        value = Symbologies.IATA2of5Properties().isEnabled(this),
                        onEnabledChanged = { value ->
                            settingsChanged = true
                            Symbologies.IATA2of5Properties().setEnabled(this, value)
                        })
                )
                SymbologyType.SymbologyType_CanadaPost -> fragItems += fragContainer.createItem(
                    SymbologySwitchFragment.newInstance(saveEvent,
                        onEnabledAll.observable,
                        title = getSymbologyName(symbologyMode),
                        value = Symbologies.CanadaPostProperties().isEnabled(this),
                        onEnabledChanged = { value ->
                            settingsChanged = true
                            Symbologies.CanadaPostProperties().setEnabled(this, value)
                        })
                )
                SymbologyType.SymbologyType_GridMatrix -> fragItems += fragContainer.createItem(
                    SymbologySwitchFragment.newInstance(saveEvent,
                        onEnabledAll.observable,
                        title = getSymbologyName(symbologyMode),
                        value = Symbologies.GridMatrixProperties().isEnabled(this),
                        onEnabledChanged = { value ->
                            settingsChanged = true
                            Symbologies.GridMatrixProperties().setEnabled(this, value)
                        })
                )

                // The three DataBarStacked composite rows use Kotlin property access on
                // GS1DataBar14Properties (ccaDecodingEnabled and its siblings) instead of the
                // getter and setter pairs that take this as context. No activity is passed on
                // these reads and writes.
                SymbologyType.SymbologyType_DataBarStacked_CCA -> {
                    fragItems += fragContainer.createItem(
                        SymbologySwitchFragment.newInstance(saveEvent,
                            onEnabledAll.observable,
                            title = getSymbologyName(symbologyMode),
                            value = Symbologies.GS1DataBar14Properties().ccaDecodingEnabled,
                            onEnabledChanged = { value ->
                                settingsChanged = true
                                Symbologies.GS1DataBar14Properties().ccaDecodingEnabled = value
                            })
                    )
                }

                SymbologyType.SymbologyType_DataBarStacked_CCB -> {
                    fragItems += fragContainer.createItem(
                        SymbologySwitchFragment.newInstance(saveEvent,
                            onEnabledAll.observable,
                            title = getSymbologyName(symbologyMode),
                            value = Symbologies.GS1DataBar14Properties().ccbDecodingEnabled,
                            onEnabledChanged = { value ->
                                settingsChanged = true
                                Symbologies.GS1DataBar14Properties().ccbDecodingEnabled = value
                            })
                    )
                }

                SymbologyType.SymbologyType_DataBarStacked_CCC -> {
                    fragItems += fragContainer.createItem(
                        SymbologySwitchFragment.newInstance(saveEvent,
                            onEnabledAll.observable,
                            title = getSymbologyName(symbologyMode),
                            value = Symbologies.GS1DataBar14Properties().cccDecodingEnabled,
                            onEnabledChanged = { value ->
                                settingsChanged = true
                                Symbologies.GS1DataBar14Properties().cccDecodingEnabled = value
                            })
                    )
                }
                // DotCode is titled "Dot Code". With the space it sorts after "DataMatrix", "DB14"
                // and the DataBar titles. Any type not matched by this point reaches the empty
                // else below.
                SymbologyType.SymbologyType_DC -> fragItems += fragContainer.createItem(
                    SymbologySwitchFragment.newInstance(saveEvent,
                        onEnabledAll.observable,
                        title = getSymbologyName(symbologyMode),
                        value = Symbologies.DotCodeProperties().isEnabled(this),
                        onEnabledChanged = { value ->
                            settingsChanged = true
                            Symbologies.DotCodeProperties().setEnabled(this, value)
                        })
                )

                else -> {
                }
            }
        }
    }

    /**
     * Returns the label used both as the row title and as the sort key. Most listed types get a
     * fixed short string, for example SymbologyType_QR gives "QR". Any type not listed returns its
     * own name property, and null returns "<null>".
     */
    private fun getSymbologyName(symbologyType: SymbologyType?): String {
        // The when runs only for a non-null type. Every listed branch returns, so control reaches
        // the final line only for null or for a type the when does not list.
        if (symbologyType != null) {
            when (symbologyType) {
                SymbologyType.SymbologyType_Undefined -> return "Undefined"
                SymbologyType.SymbologyType_GC -> return "GC"
                SymbologyType.SymbologyType_DataMatrix -> return "DataMatrix"
                SymbologyType.SymbologyType_QR -> return "QR"
                SymbologyType.SymbologyType_Aztec -> return "Aztec"
                SymbologyType.SymbologyType_MC -> return "MaxiCode"
                SymbologyType.SymbologyType_PDF417 -> return "PDF417"
                SymbologyType.SymbologyType_MPDF -> return "MicroPDF417"
                SymbologyType.SymbologyType_Code39 -> return "Code39"
                SymbologyType.SymbologyType_Interleaved2of5 -> return "Interleaved2of5"
                SymbologyType.SymbologyType_Codabar -> return "Codabar"
                SymbologyType.SymbologyType_Code128 -> return "Code128"
                SymbologyType.SymbologyType_Code93 -> return "Code93"
                SymbologyType.SymbologyType_UPCA -> return "UPCA"
                SymbologyType.SymbologyType_UPCE -> return "UPCE"
                SymbologyType.SymbologyType_EAN13 -> return "EAN13"
                SymbologyType.SymbologyType_EAN8 -> return "EAN8"
                SymbologyType.SymbologyType_DB14 -> return "DB14"
                // Of the three composite entries, only CCA has a descriptive title; CCB and CCC
                // keep their short codes. In the sorted list "CCB" and "CCC" therefore sit
                // together before the Code rows, while "Composite Code" lands after "Codabar" and
                // all the "Code..." titles.
                SymbologyType.SymbologyType_CCA -> return "Composite Code"
                SymbologyType.SymbologyType_CCB -> return "CCB"
                SymbologyType.SymbologyType_CCC -> return "CCC"
                SymbologyType.SymbologyType_DataBarStacked -> return "DataBarStacked"
                SymbologyType.SymbologyType_DataBarLimited -> return "DataBarLimited"
                SymbologyType.SymbologyType_DataBarExpanded -> return "DataBarExpanded"
                SymbologyType.SymbologyType_DataBarExpandedStacked -> return "DataBarExpandedStacked"
                SymbologyType.SymbologyType_HanXin -> return "HanXin"
                SymbologyType.SymbologyType_QRMicro -> return "QRMicro"
                SymbologyType.SymbologyType_QRModel1 -> return "QRModel1"
                SymbologyType.SymbologyType_CustomNC -> return "CustomNC"
                SymbologyType.SymbologyType_Custom02 -> return "Custom02"
                SymbologyType.SymbologyType_Extended -> return "Extended"
                SymbologyType.SymbologyType_Code11 -> return "Code11"
                SymbologyType.SymbologyType_Code32 -> return "Code32"
                SymbologyType.SymbologyType_Plessy -> return "Plessy"
                SymbologyType.SymbologyType_MSIPlessy -> return "MSIPlessy"
                SymbologyType.SymbologyType_Telepen -> return "Telepen"
                SymbologyType.SymbologyType_Trioptic -> return "Trioptic"
                SymbologyType.SymbologyType_Pharmacode -> return "Pharmacode"
                SymbologyType.SymbologyType_Matrix2of5 -> return "Matrix2of5"
                SymbologyType.SymbologyType_Straight2of5 -> return "Straight2of5"
                SymbologyType.SymbologyType_Code49 -> return "Code49"
                SymbologyType.SymbologyType_Codr16k -> return "Codr16k"
                SymbologyType.SymbologyType_CodablockF -> return "CodablockF"
                SymbologyType.SymbologyType_USPSPostnet -> return "USPSPostnet"
                SymbologyType.SymbologyType_USPSPlanet -> return "USPSPlanet"
                SymbologyType.SymbologyType_USPSIntelligentMail -> return "USPSIntelligentMail"
                SymbologyType.SymbologyType_AustraliaPost -> return "AustraliaPost"
                SymbologyType.SymbologyType_DutchPost -> return "DutchPost"
                SymbologyType.SymbologyType_JapanMail -> return "JapanMail"
                SymbologyType.SymbologyType_RoyalMail -> return "RoyalMail"
                SymbologyType.SymbologyType_UPU -> return "UPU"
                SymbologyType.SymbologyType_KoreaPost -> return "KoreaPost"
                SymbologyType.SymbologyType_HongKong2of5 -> return "HongKong2of5"
                SymbologyType.SymbologyType_NEC2of5 -> return "NEC2of5"
                SymbologyType.SymbologyType_IATA2of5 -> return "IATA2of5"
                SymbologyType.SymbologyType_CanadaPost -> return "CanadaPost"
                SymbologyType.SymbologyType_Pro1 -> return "Pro1"
                SymbologyType.SymbologyType_BC412 -> return "BC412"
                SymbologyType.SymbologyType_GridMatrix -> return "GridMatrix"
                SymbologyType.SymbologyType_DataBarStacked_CCA -> return "DataBarStacked_CCA"
                SymbologyType.SymbologyType_DataBarStacked_CCB -> return "DataBarStacked_CCB"
                SymbologyType.SymbologyType_DataBarStacked_CCC -> return "DataBarStacked_CCC"
                SymbologyType.SymbologyType_DataBarLimited_CCA -> return "DataBarLimited_CCA"
                SymbologyType.SymbologyType_DataBarLimited_CCB -> return "DataBarLimited_CCB"
                SymbologyType.SymbologyType_DataBarLimited_CCC -> return "DataBarLimited_CCC"
                SymbologyType.SymbologyType_DataBarExpanded_CCA -> return "DataBarExpanded_CCA"
                SymbologyType.SymbologyType_DataBarExpanded_CCB -> return "DataBarExpanded_CCB"
                SymbologyType.SymbologyType_DataBarExpanded_CCC -> return "DataBarExpanded_CCC"
                SymbologyType.SymbologyType_DataBarExpandedStacked_CCA -> return "DataBarExpandedStacked_CCA"
                SymbologyType.SymbologyType_DataBarExpandedStacked_CCB -> return "DataBarExpandedStacked_CCB"
                SymbologyType.SymbologyType_DataBarExpandedStacked_CCC -> return "DataBarExpandedStacked_CCC"
                SymbologyType.SymbologyType_DB14_CCA -> return "DB14_CCA"
                SymbologyType.SymbologyType_DB14_CCB -> return "DB14_CCB"
                SymbologyType.SymbologyType_DB14_CCC -> return "DB14_CCC"
                SymbologyType.SymbologyType_Code128_CCA -> return "Code128_CCA"
                SymbologyType.SymbologyType_Code128_CCB -> return "Code128_CCB"
                SymbologyType.SymbologyType_Code128_CCC -> return "Code128_CCC"
                SymbologyType.SymbologyType_UPCA_CCA -> return "UPCA_CCA"
                SymbologyType.SymbologyType_UPCA_CCB -> return "UPCA_CCB"
                SymbologyType.SymbologyType_UPCA_CCC -> return "UPCA_CCC"
                SymbologyType.SymbologyType_UPCE_CCA -> return "UPCE_CCA"
                SymbologyType.SymbologyType_UPCE_CCB -> return "UPCE_CCB"
                SymbologyType.SymbologyType_UPCE_CCC -> return "UPCE_CCC"
                SymbologyType.SymbologyType_EAN8_CCA -> return "EAN8_CCA"
                SymbologyType.SymbologyType_EAN8_CCB -> return "EAN8_CCB"
                SymbologyType.SymbologyType_EAN8_CCC -> return "EAN8_CCC"
                SymbologyType.SymbologyType_EAN13_CCA -> return "EAN13_CCA"
                SymbologyType.SymbologyType_EAN13_CCB -> return "EAN13_CCB"
                SymbologyType.SymbologyType_EAN13_CCC -> return "EAN13_CCC"
                SymbologyType.SymbologyType_TLC39 -> return "TLC39"
                // "Dot Code" is one of two titles with a space, the other being "Composite Code".
                // All the others are run together or joined with an underscore.
                SymbologyType.SymbologyType_DC -> return "Dot Code"
                else                                   -> {}
            }
        }
        // For null, ?. yields null and the elvis operator supplies "<null>". For an unlisted type,
        // its own name is returned.
        return symbologyType?.name ?: "<null>"
    }

    /**
     * Save handler for the screen. It drops taps while locked, fires saveEvent so every row can
     * write its value, and deinitialises the engine only when a row set settingsChanged during
     * that trigger. On an exception the error dialog is shown and the saved message is not.
     * settingsChanged then keeps whatever the rows set before the failure.
     */
    fun buttonSave(view: View) {
        // Taps while windowHandler.wait.locklist reports locked are dropped, not queued.
        if (windowHandler.wait.locklist.isLocked()) return
        var ok = true
        try {
            //trigger all fragment events to save fields
            settingsChanged = false
            // Any value settingsChanged held before the reset just above is discarded, so only
            // onEnabledChanged calls made during this trigger decide the deinit.
            saveEventTrigger.trigger(Unit)

            //only deinit the scanner when there are changes
            if (settingsChanged) {
                // Calls deinit(true), while readConfig calls deinit() with no argument. When no
                // row reported a change, no deinit call is made here at all.
                App.cortex.deinit(true)
            }
        } catch (e: Exception) {
            // Any Exception from a row's write or from deinit lands here and is shown through the
            // window handler; Errors are not caught.
            ToastMessages.errorDialog(windowHandler, e)
            // Clearing ok keeps the saved message from appearing after the error dialog.
            ok = false
        }
        // closeIfDone runs from the saved-message callback once the wait is done, so the screen
        // closes only after a save that threw nothing.
        if (ok) ToastMessages.saved(windowHandler, WaitAutocloseAction(this))
    }

    /**
     * Opens LicenseActivity under Request.ID.License; the result returns through onActivityResult.
     * The unused View parameter gives this method the signature that an android:onClick handler
     * needs.
     */
    fun buttonLicenseSettings(@Suppress("UNUSED_PARAMETER") view: View) {
        if (windowHandler.wait.locklist.isLocked()) return
        Request.showCustom(this, LicenseActivity::class.java, Request.ID.License)
    }

    /**
     * Routes the header back button through the same path as the system back key.
     */
    fun buttonBackClick(@Suppress("UNUSED_PARAMETER") view: View) {
        closeIfDone()
    }

    /**
     * Does not call super, so the activity finishes only through closeIfDone, and a back press
     * while locked does nothing.
     */
    override fun onBackPressed() {
        closeIfDone()
    }

    /**
     * Hides the keyboard even when the close is refused, then returns while locked. Otherwise it
     * removes every tracked row from the container, empties fragItems so a repeated call has
     * nothing left to remove, and finishes the activity.
     */
    fun closeIfDone() {
        windowHandler.keyboard.hide()
        if (windowHandler.wait.locklist.isLocked()) return
        fragContainer.removeAll(fragItems)
        fragItems.clear()
        finish()
    }

    /**
     * Calls super first, then wraps the raw request code, result code and data together with this
     * activity's window handler in a Request.Result for the helpers below.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val info =
            Request.Result(
                this,
                windowHandler,
                requestCode,
                resultCode,
                data
            )
        // removeBusy runs for every returning result, whatever its request code, before the
        // license-specific routing.
        info.removeBusy()

        // ActivityResultAction runs only for the License request. It removes the rows and reruns
        // readConfig with its deinit and init, so the rows are rebuilt from the engine's state
        // after the license change.
        Request.processCustom(info, Request.ID.License, ActivityResultAction(this))

    }

    companion object {
        /**
         * The simple class name, "SymbologyActivity", used as the tag for logInstance's debug
         * lines.
         */
        val LOG_TAG: String = SymbologyActivity::class.java.simpleName
    }
}
