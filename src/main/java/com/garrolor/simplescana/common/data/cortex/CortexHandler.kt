/*
 * Wraps one barcode decoder library instance behind a small state machine and forwards its events
 * to whichever callback is currently attached. init attaches a window, an optional preview
 * container and a callback; it creates the library on first use and reports the license state
 * through licenseStateEvent. deinit detaches these and drops the library when its license is not
 * usable or a free is forced. setState moves between idle, camera preview and decoding, passing
 * through preview when needed, and resetLicense rebuilds the library with a forced activation. The
 * callback, window handler and mScannerState are shared by all these calls, so deinit should run
 * before a different screen calls init.
 */
package com.garrolor.simplescana.common.data.cortex

import android.util.Log
import android.view.ViewGroup
import com.codecorp.decoder.CortexDecoderLibrary
import com.codecorp.decoder.CortexDecoderLibraryCallback
import com.codecorp.licensing.LicenseCallback
import com.codecorp.licensing.LicenseStatusCode
import com.codecorp.symbology.SymbologyType
import com.codecorp.util.Codewords
import com.garrolor.simplescana.R
import com.garrolor.simplescana.activities.common.ToastMessages
import com.garrolor.simplescana.activities.common.WindowHandler
import com.garrolor.simplescana.common.data.EventHandler
import com.garrolor.simplescana.common.data.bytes.BytesCvDisplay
import com.garrolor.simplescana.common.extensions.Globals
import com.garrolor.simplescana.common.extensions.getMessage as exceptionMessage
import com.garrolor.simplescana.data.App

class CortexHandler {
    companion object {
        val LOG_TAG = CortexHandler::class.java.simpleName
    }

    /**
     * Internal states. The Busy variants are held only while setStateHelper runs a library action,
     * so setState returns false for any transition requested from inside that action.
     */
    enum class States {
        Idle,
        PreviewBusy,
        Preview,
        DecodingBusy,
        Decoding,
    }

    /**
     * Target states accepted by setState; the Busy states cannot be requested directly.
     */
    enum class NewStates {
        Idle,
        Preview,
        Decoding,
    }

    /**
     * Carries true when the license is usable, and false once an error dialog is closed. It is
     * internal so this class can raise it, while outside code only observes licenseStateEvent.
     */
    internal val licenseStateTrigger = EventHandler.Trigger<Boolean, Unit>()
    val licenseStateEvent = licenseStateTrigger.observable

    private var mLibrary: CortexDecoderLibrary? = null
    /**
     * Registered with each library that createLibrary builds. It reads mCallback on every event,
     * so screens can swap or clear their callback without registering again with the library.
     */
    private val mCallbackMiddleman: CortexDecoderLibraryCallback

    private var mCallback: CortexDecoderLibraryCallback? = null
    private var mScannerview: ViewGroup? = null
    /**
     * Changed only inside setStateHelper, which restores the previous value if the library action
     * throws.
     */
    private var mScannerState = States.Idle
    /**
     * Needed to show license and error dialogs; when it is null, those dialogs are skipped and
     * only logging happens.
     */
    internal var mWindowHandler: WindowHandler? = null

    init {
        // Permanent listener that only logs each license result.
        licenseStateEvent.listenPermanent { success ->
            Log.d("CortexTestActivity", "licenseStateEvent. License is valid = $success")
        }

        //Define Callback
        mCallbackMiddleman = object : CortexDecoderLibraryCallback {
            // Each forwarding method drops the event when no callback is attached, for example
            // after deinit has cleared mCallback.
            override fun receivedDecodedCodewordsData(codewords: Codewords?) {
                if (mCallback != null) {
                    mCallback!!.receivedDecodedCodewordsData(codewords)
                }
            }

            override fun receiveBarcodeCorners(p0: IntArray?) {
                if (mCallback != null) {
                    mCallback!!.receiveBarcodeCorners(p0)
                }
            }

            override fun receiveMultipleBarcodeCorners(p0: MutableList<IntArray>?) {
                if (mCallback != null) {
                    mCallback!!.receiveMultipleBarcodeCorners(p0)
                }
            }

            override fun barcodeDecodeFailed(p0: Boolean) {
                if (mCallback != null) {
                    mCallback!!.barcodeDecodeFailed(p0)
                }
            }

            override fun multiFrameDecodeCount(p0: Int) {
                if (mCallback != null) {
                    mCallback!!.multiFrameDecodeCount(p0)
                }
            }

            override fun receivedDecodedData(p0: String?, p1: SymbologyType?) {
                if (mCallback != null) {
                    mCallback!!.receivedDecodedData(p0, p1)
                }
            }

            override fun receivedMultipleDecodedData(
                p0: Array<out String>?,
                p1: Array<out SymbologyType>?
            ) {
                if (mCallback != null) {
                    mCallback!!.receivedMultipleDecodedData(p0, p1)
                }
            }
        }
    }

    /**
     * Builds the library and registers the license callback and the forwarder. With
     * forceActivation it starts an activation with the configured product key, and the result
     * arrives later in onActivationResult. Otherwise it reports the current activation flag at
     * once. Exceptions from the library reach the caller, which shows them.
     */
    private fun createLibrary(forceActivation: Boolean): CortexDecoderLibrary {
        Log.d(LOG_TAG, "creating library")
        val cortexLibrary = CortexDecoderLibrary.sharedObject(App.languages.file.context, "")
        Log.d(LOG_TAG, "library versions:")
        Log.d(LOG_TAG, "  sdkVersion = ${cortexLibrary.sdkVersion}")
        Log.d(LOG_TAG, "  libraryVersion = ${cortexLibrary.libraryVersion()}")
        Log.d(LOG_TAG, "  decoderVersion = ${cortexLibrary.decoderVersion()}")
        Log.d(LOG_TAG, "  decoderVersionLevel = ${cortexLibrary.decoderVersionLevel()}")

        cortexLibrary.setLicenseCallback(object : LicenseCallback {
            override fun onActivationResult(result: LicenseStatusCode?) {
                Log.d("CortexTestActivity", "onActivationResult:$result")
                // set when a dialog reports the license state once it is closed
                var delayedTrigger = false
                // Maps each result to an error message. The three valid results map to an empty
                // string, meaning no error, and any unlisted or null result is treated as an
                // invalid license.
                val error = when (result) {
                    LicenseStatusCode.LicenseStatus_LicenseValid,
                    LicenseStatusCode.LicenseStatus_LicenseExpiresInDays,
                    LicenseStatusCode.LicenseStatus_LicenseActivated -> ""

                    LicenseStatusCode.LicenseStatus_LicenseExpired -> Globals.getString(R.string.scan_cortex_messageLicenseExpired)
                    LicenseStatusCode.LicenseStatus_LicenseInvalid -> Globals.getString(R.string.scan_cortex_messageLicenseInvalid)
                    LicenseStatusCode.LicenseStatus_LicenseNotFound -> Globals.getString(R.string.scan_cortex_messageLicenseNotFound)
                    LicenseStatusCode.LicenseStatus_LicenseMismatch -> Globals.getString(R.string.scan_cortex_messageLicenseMismatch)
                    LicenseStatusCode.LicenseStatus_LicenseCountExceeded -> Globals.getString(R.string.scan_cortex_messageLicenseCountExceeded)

                    LicenseStatusCode.LicenseStatus_LicenseNetworkNotAvailable -> Globals.getString(
                        R.string.scan_cortex_messageLicenseNetworkNotAvailable
                    )

                    LicenseStatusCode.LicenseStatus_LicenseServerNotAvailable -> Globals.getString(
                        R.string.scan_cortex_messageLicenseServerNotAvailable
                    )

                    LicenseStatusCode.LicenseStatus_ExecutionCountExceeded -> Globals.getString(
                        R.string.scan_cortex_messageExecutionCountExceeded
                    )

                    else -> Globals.getString(R.string.scan_cortex_messageLicenseInvalid)
                }

                // With a window attached, false is reported only when the user closes the error
                // dialog; delayedTrigger stops the final check from also reporting.
                if (error.isNotEmpty()) {
                    if (mWindowHandler != null) {
                        delayedTrigger = true
                        ToastMessages.denyDialog(mWindowHandler!!,error){
                            licenseStateTrigger.trigger(false)
                        }
                    }
                }

                // Only a forced activation, as started by resetLicense, confirms a good license to
                // the user. For example, LicenseActivated with a window attached shows the
                // activated message and triggers true when the dialog is closed.
                if(forceActivation){
                    val info = when (result) {
                        LicenseStatusCode.LicenseStatus_LicenseValid -> Globals.getString(R.string.scan_cortex_messageLicenseValid)
                        LicenseStatusCode.LicenseStatus_LicenseExpiresInDays -> Globals.getString(R.string.scan_cortex_messageLicenseValid)
                        LicenseStatusCode.LicenseStatus_LicenseActivated -> Globals.getString(R.string.scan_cortex_messageLicenseActivated)

                        else -> ""
                    }
                    if (info.isNotEmpty()) {
                        if (mWindowHandler != null) {
                            delayedTrigger = true
                            ToastMessages.infoDialogGood(mWindowHandler!!,info) {
                                licenseStateTrigger.trigger(true)
                            }
                        }
                    }
                }
                // Reports once when no dialog will do it. For example, a plain LicenseValid result
                // without forceActivation triggers true straight away.
                if(!delayedTrigger) {
                    licenseStateTrigger.trigger(true)
                }
            }

            override fun onDeviceIDResult(p0: Int, p1: String?) {

            }

        })

        Log.d(LOG_TAG, "config productKey = ${BytesCvDisplay.toDisplay(App.config.cortex.productKey.value)}")


        if(forceActivation) {
            Log.d(LOG_TAG, "force activation")
            Log.d(LOG_TAG, "activateLicense(\"${BytesCvDisplay.toDisplay(App.config.cortex.productKey.value)}\")")
            cortexLibrary.activateLicense(App.config.cortex.productKey.value)
        } else {
            Log.d(LOG_TAG, "library.isLicenseActivated = ${cortexLibrary.isLicenseActivated}")
            Log.d(LOG_TAG, "library.isLicenseExpired = ${cortexLibrary.isLicenseExpired}")
            // Without forced activation, the stored activation flag is reported synchronously,
            // before the library is returned to init.
            licenseStateTrigger.trigger(cortexLibrary.isLicenseActivated)
        }

        // Decoder events reach mCallback only through this forwarder.
        cortexLibrary.setCallback(mCallbackMiddleman)

        return cortexLibrary
    }

    /**
     * Collects two signals, init and licenseState. It fires observable each time either one is
     * triggered and passes itself, so a listener can check which signals have fired.
     */
    class WaitForInitCompletion {
        private val mTrigger = EventHandler.Trigger<WaitForInitCompletion,Unit>()
        val observable = mTrigger.observable

        class TriggerEvent(private val wait: WaitForInitCompletion){
            /**
             * Triggering again keeps the flag true but fires the observable again.
             */
            private var mTriggered = false
            val triggered: Boolean get() = mTriggered

            fun trigger(){
                mTriggered = true
                wait.mTrigger.trigger(wait)
            }
        }

        /**
         * Each TriggerEvent is created on first access and then reused, so the flag the listener
         * reads is the same one that trigger() set.
         */
        val init by lazy { TriggerEvent(this) }
        val licenseState by lazy { TriggerEvent(this) }
    }

    /**
     * Runs init and calls completed only after init has returned and the license state has been
     * reported, in either order. For example, if init() calls App.cortex.init while a library
     * already exists, the license fires inside init(). Then init.trigger() finds both flags set
     * and completes.
     */
    fun createWaitForInitCompletion(init: () -> Unit, completed: () -> Unit) {
        val waitForInit = WaitForInitCompletion()
        // The listener removes itself on the first call where both flags are set, so completed
        // runs once.
        waitForInit.observable.listenRemovable2(Unit){
            if(!waitForInit.init.triggered) return@listenRemovable2
            if(!waitForInit.licenseState.triggered) return@listenRemovable2
            completed()
            it.remove = true
        }

        // Registered before init() runs, so a license trigger raised synchronously during init is
        // not missed.
        App.cortex.licenseStateEvent.listenOnce {
            waitForInit.licenseState.trigger()
        }
        init()
        waitForInit.init.trigger()
    }

    /**
     * Attaches a screen: it stores the window, preview container and callback, reuses or creates
     * the library, and inserts the camera preview at index 0 so it sits behind the container's
     * other children.
     */
    fun init(
        windowHandler: WindowHandler,
        scannerview: ViewGroup? = null,
        callback: CortexDecoderLibraryCallback? = null
    ) {
        mWindowHandler = windowHandler
        mScannerview = scannerview
        mCallback = callback

        try {
            // An existing library reports its state here, because createLibrary, which otherwise
            // reports it, is skipped.
            if(mLibrary != null){
                licenseStateTrigger.trigger(mLibrary!!.isLicenseActivated)
            }

            // define cortex library
            if (mLibrary == null) {
                mLibrary = createLibrary(false)
            }

            if(scannerview != null) {
                scannerview.addView(mLibrary!!.getCameraPreview(), 0) //Enable PreView
            }

        } catch (e: Exception) {
            // The error dialog uses the window handler stored just above.
            showError(e)
        }
    }

    val library:CortexDecoderLibrary? get() {
        return mLibrary
    }

    /**
     * Stops preview and decoding and removes the preview view. The library is kept for the next
     * init only while its license is activated and not expired, unless forceFreeLibrary is set.
     */
    fun deinit(forceFreeLibrary: Boolean = false) {
        try {
            setState(NewStates.Idle)
            mLibrary?.let { library ->
                mScannerview?.removeView(library.cameraPreview)
                if ((!library.isLicenseActivated) || library.isLicenseExpired || forceFreeLibrary) {
                    Log.d(LOG_TAG, "free library")
                    mLibrary = null
                }
            }
        } catch (e: Exception) {
            showError(e)
        }
        finally {
            // Cleared even when stopping fails, so later events and dialogs do not reach the
            // detached screen.
            mWindowHandler = null
            mScannerview = null
            mCallback = null
        }
    }

    /**
     * Frees the library and creates a new one with forced activation, so the outcome appears in
     * dialogs on windowHandler. mScannerview and mCallback stay null afterwards, so no preview is
     * attached and decoder events are dropped until init runs.
     */
    fun resetLicense(
        windowHandler: WindowHandler,
    )
    {
        deinit(true)

        mWindowHandler = windowHandler

        try{
            mLibrary = createLibrary(true)
        } catch (e: Exception) {
            showError(e)
        }
    }

    /**
     * Logs the message, and shows it in an error dialog when a window is attached.
     */
    private fun showError(
        e: Exception
    ){
        Log.e(LOG_TAG,e.exceptionMessage())
        if(mWindowHandler != null) {
            ToastMessages.errorDialog(mWindowHandler!!, e.exceptionMessage())
        }
    }

    val scannerState: States get() {
        return mScannerState
    }

    /**
     * Marks the current state busy, runs the library action, and commits newState only on success.
     * If the action throws, it restores the previous state and returns false. With no library, the
     * action is skipped and newState is still committed.
     */
    private fun setStateHelper(newState: States, funAction: (CortexDecoderLibrary) -> Unit): Boolean {
        val previousState = mScannerState
        try {
            mScannerState = when (mScannerState) {
                States.Preview -> States.PreviewBusy
                States.Decoding -> States.DecodingBusy
                else -> mScannerState
            }
            mLibrary?.apply { funAction(this) }
            mScannerState = newState
            return true
        }
        catch (e: Exception){
            mScannerState = previousState
            showError(e)
        }
        return false
    }

    /**
     * Returns true when the target state is reached. Going from Decoding to Idle runs stopDecoding
     * and then stopCameraPreview, passing through Preview; Idle to Decoding passes through Preview
     * the other way. The && stops at the first failed step, and any Busy state gives false.
     */
    fun setState(newState: NewStates):Boolean {
        return when(newState)
        {
            NewStates.Idle -> {
                when(mScannerState)
                {
                    States.Idle -> true
                    States.Preview -> setStateHelper(States.Idle){it.stopCameraPreview()}
                    States.Decoding -> {
                        setState(NewStates.Preview) &&
                        setState(NewStates.Idle)
                    }
                    else -> false
                }
            }
            NewStates.Preview -> {
                when(mScannerState)
                {
                    States.Idle -> setStateHelper(States.Preview){it.startCameraPreview()}
                    States.Preview -> true
                    States.Decoding -> setStateHelper(States.Preview){it.stopDecoding()}
                    else -> false
                }
            }
            NewStates.Decoding -> {
                when(mScannerState)
                {
                    States.Idle -> {
                        setState(NewStates.Preview) &&
                        setState(NewStates.Decoding)
                    }
                    States.Preview -> setStateHelper(States.Decoding){it.startDecoding()}
                    States.Decoding -> true
                    else -> false
                }
            }
        }
    }

    fun hasFlashlight(): Boolean {
        // false when no library exists.
        return mLibrary?.hasTorch() ?: false
    }

    fun setFlashlight(value: Boolean){
        // Does nothing when no library exists.
        mLibrary?.setTorch(value)
    }
}
