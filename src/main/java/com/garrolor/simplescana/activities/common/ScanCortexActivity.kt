/*
 * An activity that shows a Cortex barcode decoder view and starts decoding once that view is about
 * to draw. It returns the first decoded text and symbology to the caller through the result
 * intent. The decoder reports back through the CortexDecoderLibraryCallback methods. A successful
 * decode stores a ReturnValue, sets RESULT_OK, plays a scan sound and then runs the normal close
 * path. Closing is gated by llCloseHelper, which holds a lock until the license state has been
 * checked and another while the decoder is being moved to Idle. The flashlight is switched off
 * before the activity closes.
 */
package com.garrolor.simplescana.activities.common

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import com.garrolor.simplescana.common.extensions.isVisible

import com.codecorp.decoder.CortexDecoderLibraryCallback
import com.codecorp.symbology.SymbologyType
import com.codecorp.util.Codewords
import com.garrolor.simplescana.R
import com.garrolor.simplescana.common.controls.Intender
import com.garrolor.simplescana.common.data.Flashlight
import com.garrolor.simplescana.common.data.LockItem
import com.garrolor.simplescana.common.data.LockList
import com.garrolor.simplescana.common.data.cortex.CortexHandler
import com.garrolor.simplescana.common.extensions.parallelize
import com.garrolor.simplescana.common.soundPlayer.SoundPlayer
import com.garrolor.simplescana.data.App

import java.io.Serializable

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class ScanCortexActivity : AppCompatActivity(), CortexDecoderLibraryCallback {

    private val windowHandler by lazy { WindowHandler(this) }

    /**
     * Created lazily, filled through Request.copy from the launch intent in onCreate, and handed
     * back by finish as the result intent, whether cancelled or successful.
     */
    internal val resultIntent: Intent by lazy { Intent() }

    /**
     * While this list holds any LockItem, buttonCloseHandler returns at once, so back presses and
     * close requests are ignored.
     */
    val llCloseHelper = LockList("ScanCortexActivity.llCloseHelper")

    override fun attachBaseContext(newBase: Context) = super.attachBaseContext(App.activityAttachBaseContext(newBase))

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        windowHandler.onCreate {
            setContentView(R.layout.scan_cortex_activity)
        }
        App.config.common.setBackButtonPosition(
            findViewById<ConstraintLayout>(R.id.constraintLayout_taskbarHeader),
            findViewById<ConstraintLayout>(R.id.constraintLayout_taskbarFooter)
        )

        Request.copy(intent, resultIntent)
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        windowHandler.onPostCreate()
        windowHandler.keyboard.hide()

        // Closing stays blocked until the license state has been evaluated
        llCloseHelper.add(LockItem("activationEvent"))
        // The first lambda initialises the decoder on scanner_view with this activity as callback.
        // The second checks the license in this order: missing library, not activated, expired, no
        // licensed symbologies. Only the first matching case shows its message in labelNoRecords.
        App.cortex.createWaitForInitCompletion({
            App.cortex.init(windowHandler, findViewById<FrameLayout>(R.id.scanner_view), this)
        }, {
            App.cortex.library.let { libraryLet ->
                if (libraryLet == null) {
                    Log.d(LOG_TAG, "licenseStateEvent: \"libraryLet == null\"")
                    findViewById<TextView>(R.id.labelNoRecords).setText(R.string.settings_common_cortex_symbology_licenseIsNotActive)
                    findViewById<TextView>(R.id.labelNoRecords).isVisible = true
                } else if (!libraryLet.isLicenseActivated) {
                    Log.d(LOG_TAG, "licenseStateEvent: \"!libraryLet.isLicenseActivated\"")
                    findViewById<TextView>(R.id.labelNoRecords).setText(R.string.settings_common_cortex_symbology_licenseIsNotActive)
                    findViewById<TextView>(R.id.labelNoRecords).isVisible = true
                } else if (libraryLet.isLicenseExpired) {
                    Log.d(LOG_TAG, "licenseStateEvent: \"libraryLet.isLicenseExpired\"")
                    findViewById<TextView>(R.id.labelNoRecords).setText(R.string.settings_common_cortex_symbology_licenseIsExpired)
                    findViewById<TextView>(R.id.labelNoRecords).isVisible = true
                } else if (libraryLet.licensedSymbologies.size <= 0) {
                    Log.d(LOG_TAG, "licenseStateEvent: \"libraryLet.licensedSymbologies.size <= 0\"")
                    findViewById<TextView>(R.id.labelNoRecords).setText(R.string.settings_common_cortex_symbology_licenseHasNoAvailableSymbologies)
                    findViewById<TextView>(R.id.labelNoRecords).isVisible = true
                } else {
                    Log.d(LOG_TAG, "licenseStateEvent: \"else\"")
                }
                // The lock is released through parallelize rather than directly, so closing stays
                // blocked until that deferred removal runs.
                parallelize(50L) {
                    llCloseHelper.remove { it.description == "activationEvent" }
                }
            }
        })

        flashlight.updateState(findViewById(R.id.imageFlashlight), Flashlight.State.Disabled)
        val scannerView = findViewById<FrameLayout>(R.id.scanner_view)
        // The listener removes itself on its first call, so decoding is started only once, after
        // scanner_view has been laid out. It returns true so the draw still goes ahead.
        scannerView.viewTreeObserver.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
            override fun onPreDraw(): Boolean {
                scannerView.viewTreeObserver.removeOnPreDrawListener(this)
                parallelize {
                    App.cortex.setState(CortexHandler.NewStates.Decoding)
                    // Devices with a flashlight get it explicitly turned off. Otherwise the icon
                    // is just kept in the Disabled state.
                    if (Flashlight.Api.hasFlashlight(this@ScanCortexActivity)) {
                        setFlashlight(false)
                    } else {
                        flashlight.updateState(findViewById(R.id.imageFlashlight), Flashlight.State.Disabled)
                    }
                }
                return true
            }
        })
        // Requests a redraw so the pre-draw listener above is triggered.
        findViewById<FrameLayout>(R.id.scanner_view).postInvalidate()
    }

    fun buttonBackClick(view: View) {
        buttonCloseHandler()
    }

    override fun onBackPressed() {
        buttonCloseHandler()
    }

    /**
     * If the scanner is already Idle, the activity closes at once. Otherwise it asks for Idle and,
     * only if setState returns true, locks closing, waits 100 ms off the main thread, then unlocks
     * and closes on Main. If setState returns false, the activity stays open.
     */
    fun buttonCloseHandler(): Unit {
        if (llCloseHelper.isLocked()) return
        setFlashlightOffOnDemand()
        if (App.cortex.scannerState == CortexHandler.States.Idle) {
            closeHelper()
        } else {
            if (App.cortex.setState(CortexHandler.NewStates.Idle)) {
                val item = LockItem("ScanCortexActivity.llCloseHelper")
                llCloseHelper.add(item)
                GlobalScope.launch(Dispatchers.Default) {
                    delay(100)
                    GlobalScope.launch(Dispatchers.Main) {
                        llCloseHelper.remove(item)
                        closeHelper()
                    }
                }
            }
        }
    }

    /**
     * Order matters: the flashlight goes off before deinit releases the decoder, and finish comes
     * last.
     */
    fun closeHelper() {
        setFlashlightOffOnDemand()
        App.cortex.deinit()
        finish()
    }

    override fun finish() {
        // RESULT_CANCELED is set only when no ReturnValue was stored, so a successful scan keeps
        // its RESULT_OK.
        if (!ReturnValue.intender.contains(resultIntent)) setResult(Activity.RESULT_CANCELED, resultIntent)
        super.finish()
    }

    /**
     * Posts the flashlight-off and Idle work to the main thread. The calling thread then blocks,
     * polling every 10 ms, until the finally block removes the item, which happens even if that
     * work throws.
     */
    fun setIdle(): Unit {
        val list = LockList("setIdle")
        val item = LockItem("setIdle item")
        list.add(item)
        GlobalScope.launch(Dispatchers.Main) {
            try {
                setFlashlightOffOnDemand()
                App.cortex.setState(CortexHandler.NewStates.Idle)
            } finally {
                list.remove(item)
            }
        }
        // Block until the main-thread work has completed
        while (list.isLocked()) Thread.sleep(10)
    }

    val flashlight = Flashlight()

    /**
     * The first lambda runs when switching on, the second when switching off.
     */
    fun buttonFlashlightClick(view: View) {
        flashlight.switch({
            setFlashlight(true)
        }, {
            setFlashlight(false)
        })
    }

    /**
     * Keeps the hardware torch and the imageFlashlight icon in step.
     */
    fun setFlashlight(value: Boolean): Unit {
        App.cortex.setFlashlight(value)
        flashlight.updateState(findViewById(R.id.imageFlashlight), value)
    }

    /**
     * Does nothing when the light is already off. Otherwise it turns the light off and blocks the
     * calling thread, polling every 10 ms, until the item is removed after the 100 ms delay.
     */
    private fun setFlashlightOffOnDemand(): Unit {
        if (!flashlight.isOn()) return
        val list = LockList("setFlashlightOffOnDemand")
        val item = LockItem("setFlashlightOffOnDemand item")
        list.add(item)
        setFlashlight(false)
        GlobalScope.launch(Dispatchers.Default) {
            delay(100)
            list.remove(item)
        }
        while (list.isLocked()) Thread.sleep(10)
    }

    override fun multiFrameDecodeCount(p0: Int) {
    }

    /**
     * The result is stored only when data and type are both non-null and the switch to Idle
     * succeeds. With null data the scanner is left idle and the activity stays open. The sound's
     * completion callback calls onBackPressed, which closes through buttonCloseHandler.
     */
    override fun receivedDecodedData(data: String?, type: SymbologyType?) {
        setIdle()
        GlobalScope.launch(Dispatchers.Main) {
            if ((data is String) && (type is SymbologyType)) {
                if (App.cortex.setState(CortexHandler.NewStates.Idle)) {
                    ReturnValue.intender.setIt(resultIntent, ReturnValue(data, type))
                    setResult(Activity.RESULT_OK, resultIntent)
                    SoundPlayer.play(SoundPlayer.Sounds.Scan, SoundPlayer.Sync.Lazy, {
                        onBackPressed()
                    })
                }
            }
        }
    }

    override fun receivedMultipleDecodedData(p0: Array<out String>?, p1: Array<out SymbologyType>?) {
    }

    override fun receivedDecodedCodewordsData(p0: Codewords?) {
    }

    /**
     * A failed decode goes through the same close path. Because no ReturnValue is stored, finish
     * reports RESULT_CANCELED.
     */
    override fun barcodeDecodeFailed(p0: Boolean) {
        setIdle()
        GlobalScope.launch(Dispatchers.Main) {
            buttonCloseHandler()
        }
    }

    override fun receiveBarcodeCorners(p0: IntArray?) {
    }

    override fun receiveMultipleBarcodeCorners(p0: MutableList<IntArray>?) {
    }

    /**
     * Serializable so it can travel in an Intent. ReturnValue.intender both stores it in
     * receivedDecodedData and is checked for it in finish.
     */
    data class ReturnValue(val text: String, val format: SymbologyType) : Serializable {
        companion object {
            val intender = Intender<ReturnValue>("CortexScanned")
        }
    }

    companion object {
        val LOG_TAG: String = ScanCortexActivity::class.java.simpleName
    }
}
