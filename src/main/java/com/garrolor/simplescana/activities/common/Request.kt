/*
 * Starts child screens for a result and sends their answers back to the screen that asked.
 * showCustom builds the Intent and stores two things in it: the id of the view that started the
 * request, and the caller's ID. It then launches the screen with the ordinal of an ID as the
 * request code. A Busy marker on the parent's own intent blocks any further launch until
 * Result.removeBusy clears it. The camera, scan and storage entry points check permissions first
 * and give up the launch when one is missing. Each process function matches the returned request
 * code against one ID, reads the typed return value from the result Intent and hands it to a
 * callback along with the original view, found again by its id.
 */
package com.garrolor.simplescana.activities.common

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.garrolor.simplescana.R
import com.garrolor.simplescana.common.controls.Intender
import com.garrolor.simplescana.common.extensions.Globals
import com.garrolor.simplescana.common.soundPlayer.SoundPlayer
import com.garrolor.simplescana.data.App
import com.garrolor.simplescana.data.config.common.Scanengine
import java.io.Serializable

class Request {
    /**
     * The ordinal of each entry is the request code, so reordering or inserting entries changes
     * the codes. For example, License is 1, ScanZxing is 6, Signature is 13 and Permission is 14.
     * Launch and result handling agree only because both sides read the same ordinal.
     */
    enum class ID {
        None,
        License,
        Passwords,
        PasswordQuit,
        PasswordSettings,
        SettingsMenu,
        ScanZxing,
        ScanCortex,
        Collect,
        Info,
        Send,
        Receive,
        CameraMenu,
        Signature,
        Permission,
        AllgemeinActivity,
        View,
        Verbindung,
        Import,
        Export,
        Transfer,
        CameraCustom,
        CameraOS,
        DELETE_PERMISSION_REQUEST,
        Program,
        Picker,
        Help
    }

    /**
     * Holds only the resource id of the view that started the request, because a View object
     * cannot travel inside an Intent. getCurrentView turns the id back into a view in the
     * receiving activity.
     */
    data class CurrentView(val id: Int) : Serializable {
        companion object {
            val intender = Intender<CurrentView>("CurrentView")
        }
    }

    /**
     * showCustom always sets this on the child intent, using ID.None when the caller gives no ID.
     */
    data class CalledByActivity(val id: Request.ID) : Serializable {
        companion object {
            val intender = Intender<CalledByActivity>("CalledByActivity")
        }
    }

    /**
     * Only the presence of this marker is tested. The busy value itself is not read anywhere in
     * this file.
     */
    class Busy(val busy: Boolean = true) : Serializable {
        companion object {
            val intender = Intender<Busy>("Busy")
        }
    }

    companion object {
        /**
         * Lets a child screen copy the view id and the caller ID from its incoming intent into its
         * result intent. The process functions look for the view in result.data, so without this
         * copy the callback gets a null view.
         */
        fun copy(intent: Intent, resultIntent: Intent) {
            CurrentView.intender.copy(intent, resultIntent)
            CalledByActivity.intender.copy(intent, resultIntent)
        }

        fun showCustom(
            parent: Activity,
            newActivity: Class<*>,
            id: ID = ID.None,
            currentView: View? = null,
            calledByActivityID: ID = ID.None,
            prepare: (Intent) -> Unit = {}
        ) {
            // Ignore further requests while a child activity is already being started
            if (Busy.intender.getIt(parent.intent) != null) {
                return
            }
            // The marker goes on before the launch, so a second tap arriving before the child
            // opens hits the early return. Only Result.removeBusy removes it, so every later
            // launch from this parent is dropped until that runs.
            Busy.intender.setIt(parent.intent, Busy())

            val intent = Intent(parent, newActivity)
            // With no view given, no CurrentView extra is written, and the matching process
            // callback later gets null as its view.
            if (currentView != null) {
                CurrentView.intender.setIt(intent, CurrentView(currentView.id))
            }
            CalledByActivity.intender.setIt(intent, CalledByActivity(calledByActivityID))
            // prepare runs after the standard extras are written, so it can add its own extras or
            // set flags on the finished Intent.
            prepare.invoke(intent)
            // For example, showSignature launches with request code 13, and only processSignature,
            // which compares against ID.Signature.ordinal, will react to that result.
            parent.startActivityForResult(intent, id.ordinal)
        }

        /**
         * Returns null when the intent is null or has no CurrentView extra. Otherwise it returns
         * whatever findViewById gives for the stored id in the parent's layout. The inner return
         * leaves the function itself, not only the run block.
         */
        fun getCurrentView(parent: Activity, intent: Intent?): View? {
            return CurrentView.intender.getIt(intent)?.run {
                return parent.findViewById(this.id)
            }
        }

        /**
         * The camera check here stops the launch before the engine is even chosen from the
         * configuration.
         */
        fun showScan(windowHandler: WindowHandler, currentView: View? = null) {
            if (!checkPermissionCamera(windowHandler)) {
                return
            }
            // Each engine function checks camera permission again before launching.
            when (App.config.common.scanengine.enum.value) {
                Scanengine.Enum.Cortex -> showScanCortex(windowHandler, currentView)
                Scanengine.Enum.ZXing -> showScanZxing(windowHandler, currentView)
            }
        }

        fun showScanZxing(windowHandler: WindowHandler, currentView: View? = null) {
            if (!checkPermissionCamera(windowHandler)) {
                return
            }
            showCustom(windowHandler.owner, ScanZXingActivity::class.java, ID.ScanZxing, currentView)
        }

        fun showScanCortex(windowHandler: WindowHandler, currentView: View? = null) {
            if (!checkPermissionCamera(windowHandler)) {
                return
            }
            showCustom(windowHandler.owner, ScanCortexActivity::class.java, ID.ScanCortex, currentView)
        }

        /**
         * Returns true only when the permission is already granted. Otherwise it shows an info
         * dialog with a warning sound, and the actual system request, using code
         * ID.Permission.ordinal (14), is made from that dialog's callback. It returns false right
         * away, so the caller drops its action and the user has to start it again once permission
         * is granted.
         */
        fun checkPermission(
            windowHandler: WindowHandler,
            permission: String = Manifest.permission.CAMERA,
            permissionDescription: String
        ): Boolean {
            if (ContextCompat.checkSelfPermission(
                    windowHandler.owner,
                    permission
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                ToastMessages.dialog(
                    windowHandler,
                    SoundPlayer.Sounds.Warning,
                    ToastMessages.DialogStyle.Info,
                    permissionDescription
                ) {
                    ActivityCompat.requestPermissions(
                        windowHandler.owner,
                        arrayOf(permission),
                        ID.Permission.ordinal
                    )
                }
                return false
            } else {
                return true
            }
        }

        /**
         * Checks run in the order read storage, write storage, internet, camera, and stop at the
         * first missing one, so at most one dialog appears per call. For example, if read and
         * camera are both missing, only the read dialog shows, and camera is checked on a later
         * call.
         */
        fun checkRequiredPermissions(windowHandler: WindowHandler): Boolean {
            if (!checkPermissionReadExternal(windowHandler)) {
                return false
            }
            if (!checkPermissionWriteExternal(windowHandler)) {
                return false
            }
            if (!checkPermissionInternet(windowHandler)) {
                return false
            }
            if (!checkPermissionCamera(windowHandler)) {
                return false
            }
            return true
        }

        fun checkPermissionCamera(windowHandler: WindowHandler): Boolean {
            return checkPermission(
                windowHandler,
                Manifest.permission.CAMERA,
                Globals.getString(R.string.permissionDescritpion_camera)
            )
        }

        fun checkPermissionReadExternal(windowHandler: WindowHandler): Boolean {
            return checkPermission(
                windowHandler,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Globals.getString(R.string.permissionDescritpion_readExternal)
            )
        }

        fun checkPermissionWriteExternal(windowHandler: WindowHandler): Boolean {
            return checkPermission(
                windowHandler,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Globals.getString(R.string.permissionDescritpion_writeExternal)
            )
        }

        fun checkPermissionInternet(windowHandler: WindowHandler): Boolean {
            return checkPermission(
                windowHandler,
                Manifest.permission.INTERNET,
                Globals.getString(R.string.permissionDescritpion_internet)
            )
        }

        /**
         * Needs read storage, write storage and camera, checked in that order, with the first
         * missing one ending the call. Assigning flags replaces any flags already on the Intent
         * rather than adding to them. The image location travels as a plain string inside
         * InputValue.
         */
        fun showCameraMenu(windowHandler: WindowHandler, currentView: View? = null, imageUri: String) {
            if (!checkPermissionReadExternal(windowHandler)) {
                return
            }
            if (!checkPermissionWriteExternal(windowHandler)) {
                return
            }
            if (!checkPermissionCamera(windowHandler)) {
                return
            }
            showCustom(
                windowHandler.owner,
                CameraMenuActivity::class.java,
                ID.CameraMenu,
                currentView,
                prepare = {
                    it.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
                    CameraMenuActivity.InputValue.intender.setIt(it, CameraMenuActivity.InputValue(imageUri))
                }
            )
        }

        /**
         * Same permission sequence and Intent setup as showCameraMenu, but starts
         * CameraCustomActivity under ID.CameraCustom.
         */
        fun showCameraCustom(windowHandler: WindowHandler, currentView: View? = null, imageUri: String) {
            if (!checkPermissionReadExternal(windowHandler)) {
                return
            }
            if (!checkPermissionWriteExternal(windowHandler)) {
                return
            }
            if (!checkPermissionCamera(windowHandler)) {
                return
            }
            showCustom(
                windowHandler.owner,
                CameraCustomActivity::class.java,
                ID.CameraCustom,
                currentView,
                prepare = {
                    it.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
                    CameraCustomActivity.InputValue.intender.setIt(it, CameraCustomActivity.InputValue(imageUri))
                }
            )
        }

        /**
         * Makes no permission checks and takes a plain Activity. The caller builds the InputValue,
         * which is passed through unchanged.
         */
        fun showSignature(parent: Activity, currentView: View? = null, inputValue: SignatureActivity.InputValue) {
            showCustom(
                parent,
                SignatureActivity::class.java,
                ID.Signature,
                currentView,
                prepare = {
                    it.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
                    SignatureActivity.InputValue.intender.setIt(it, inputValue)
                }
            )
        }

        fun showLicense(parent: Activity, currentView: View? = null) {
            showCustom(parent, LicenseActivity::class.java, ID.License, currentView)
        }

        fun showPasswordSettings(parent: Activity, currentView: View? = null) {
            showCustom(parent, PasswordSettingsActivity::class.java, ID.PasswordSettings, currentView)
        }

        fun showPasswordQuit(parent: Activity, currentView: View? = null) {
            showCustom(parent, PasswordQuitActivity::class.java, ID.PasswordQuit, currentView)
        }

        /**
         * Matches on the request code alone. It neither hides the keyboard nor looks at resultCode
         * or data; that is left to the action.
         */
        fun processCustom(result: Result, id: ID, action: () -> Unit) {
            if (result.requestCode == id.ordinal) {
                action()
            }
        }

        /**
         * Used as the default for the scan processors. A null view or a view that is not an
         * EditText leaves everything unchanged.
         */
        fun defaultScanAction(view: View?, scannedText: String) {
            view?.run {
                // Only an EditText takes the scanned text; any other view is left as it is.
                val text = this as? EditText
                if (text != null) {
                    text.setText(scannedText)
                    // Selecting the inserted text before focusing means the next scan or keystroke
                    // replaces it instead of appending to it.
                    text.selectAll()
                    text.requestFocus()
                }
            }
        }

        fun defaultScanZxingAction(view: View?, scanned: ScanZXingActivity.ReturnValue) {
            defaultScanAction(view, scanned.text)
        }

        fun defaultScanCortexAction(view: View?, scanned: ScanCortexActivity.ReturnValue) {
            defaultScanAction(view, scanned.text)
        }

        /**
         * Handles results from both scan engines and passes only the scanned text, so callers need
         * not know which engine ran. resultCode is not examined; the action runs only when a
         * ReturnValue of the matching engine's type is read from result.data.
         */
        fun processScan(result: Result, action: (View?, String) -> Unit = ::defaultScanAction) {
            if (result.requestCode == ID.ScanZxing.ordinal) {
                // The keyboard is hidden for any result with this request code, even one that
                // carries no scan value.
                result.windowHandler.keyboard.hide()
                val scanValue = ScanZXingActivity.ReturnValue.intender.getIt(result.data)
                scanValue?.run {
                    action(Request.getCurrentView(result.activity, result.data), scanValue.text)
                }
            } else if (result.requestCode == ID.ScanCortex.ordinal) {
                result.windowHandler.keyboard.hide()
                val scanValue = ScanCortexActivity.ReturnValue.intender.getIt(result.data)
                scanValue?.run {
                    action(Request.getCurrentView(result.activity, result.data), scanValue.text)
                }
            }
        }

        /**
         * Unlike processScan, this passes the whole ZXing ReturnValue, so the callback can reach
         * fields other than the text.
         */
        fun processScanZxing(result: Result, action: (View?, ScanZXingActivity.ReturnValue) -> Unit = ::defaultScanZxingAction) {
            if (result.requestCode == ID.ScanZxing.ordinal) {
                result.windowHandler.keyboard.hide()
                val scanValue = ScanZXingActivity.ReturnValue.intender.getIt(result.data)
                scanValue?.run {
                    action(Request.getCurrentView(result.activity, result.data), scanValue)
                }
            }
        }

        /**
         * Cortex counterpart of processScanZxing; it reacts only to request code
         * ID.ScanCortex.ordinal (7).
         */
        fun processScanCortex(
            result: Result,
            action: (View?, ScanCortexActivity.ReturnValue) -> Unit = ::defaultScanCortexAction
        ) {
            if (result.requestCode == ID.ScanCortex.ordinal) {
                result.windowHandler.keyboard.hide()
                val scanValue = ScanCortexActivity.ReturnValue.intender.getIt(result.data)
                scanValue?.run {
                    action(Request.getCurrentView(result.activity, result.data), scanValue)
                }
            }
        }

        /**
         * There is no default action here; the callback gets the full CameraMenuActivity return
         * value along with the restored view.
         */
        fun processCameraMenu(result: Result, action: (View?, CameraMenuActivity.ReturnValue) -> Unit) {
            if (result.requestCode == ID.CameraMenu.ordinal) {
                result.windowHandler.keyboard.hide()
                CameraMenuActivity.ReturnValue.intender.getIt(result.data)?.run {
                    action(
                        Request.getCurrentView(result.activity, result.data),
                        this
                    )
                }
            }
        }

        /**
         * Same pattern as processCameraMenu, keyed on ID.CameraCustom (ordinal 12 as the enum
         * stands).
         */
        fun processCameraCustom(result: Result, action: (View?, CameraCustomActivity.ReturnValue) -> Unit) {
            if (result.requestCode == ID.CameraCustom.ordinal) {
                result.windowHandler.keyboard.hide()
                CameraCustomActivity.ReturnValue.intender.getIt(result.data)?.run {
                    action(
                        Request.getCurrentView(result.activity, result.data),
                        this
                    )
                }
            }
        }

        /**
         * The callback receives the SignatureActivity return value itself, not a success flag.
         */
        fun processSignature(result: Result, action: (View?, SignatureActivity.ReturnValue) -> Unit) {
            if (result.requestCode == ID.Signature.ordinal) {
                result.windowHandler.keyboard.hide()
                SignatureActivity.ReturnValue.intender.getIt(result.data)?.run {
                    action(
                        Request.getCurrentView(result.activity, result.data),
                        this
                    )
                }
            }
        }

        /**
         * Passes only the success flag of the returned value. Nothing happens when no return value
         * is found, so the callback never sees a false that stands for a missing value.
         */
        fun processPasswordQuit(result: Result, action: (View?, Boolean) -> Unit) {
            if (result.requestCode == ID.PasswordQuit.ordinal) {
                result.windowHandler.keyboard.hide()
                PasswordQuitActivity.ReturnValue.intender.getIt(result.data)?.run {
                    action(
                        Request.getCurrentView(result.activity, result.data),
                        this.success
                    )
                }
            }
        }

        /**
         * Same success-flag pattern as processPasswordQuit, keyed on ID.License (ordinal 1).
         */
        fun processLicense(result: Result, action: (View?, Boolean) -> Unit) {
            if (result.requestCode == ID.License.ordinal) {
                result.windowHandler.keyboard.hide()
                LicenseActivity.ReturnValue.intender.getIt(result.data)?.run {
                    action(
                        Request.getCurrentView(result.activity, result.data),
                        this.success
                    )
                }
            }
        }

        /**
         * Same success-flag pattern again, keyed on ID.PasswordSettings (ordinal 4).
         */
        fun processPasswordSettings(result: Result, action: (View?, Boolean) -> Unit) {
            if (result.requestCode == ID.PasswordSettings.ordinal) {
                result.windowHandler.keyboard.hide()
                PasswordSettingsActivity.ReturnValue.intender.getIt(result.data)?.run {
                    action(
                        Request.getCurrentView(result.activity, result.data),
                        this.success
                    )
                }
            }
        }
    }

    /**
     * Bundles the onActivityResult arguments with the receiving activity and its WindowHandler, so
     * each process function takes a single argument. requestCode decides which process function
     * acts, and data is the source for both the return value and the view id.
     */
    data class Result(
        val activity: AppCompatActivity,
        val windowHandler: WindowHandler,
        val requestCode: Int,
        val resultCode: Int,
        val data: Intent?
    ) {
        /**
         * Clears the marker that showCustom set on this activity's own intent, which allows the
         * next launch. If it is never called, every later showCustom from this activity returns
         * without starting anything.
         */
        fun removeBusy() {
            activity.intent?.run {
                Busy.intender.remove(this)
            }
        }
    }
}
