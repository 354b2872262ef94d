/*
 * Activity that lets the user take a photo or keep an existing image, and hands the chosen image's
 * uri back to whoever started it. onCreate copies the request and input extras into the activity's
 * own intents and sets CANCELLED as the default result. onPostCreate reads the InputValue: an
 * empty uri opens the camera at once, while a non-empty one is copied to the camera file name and
 * shown. Camera results come back through onActivityResult, which shows the picture and marks it
 * valid. save then copies the image to the record file name and returns FILLED, or returns EMPTY
 * if there is no valid image. Each click and back handler returns early while llButtons reports
 * locked, and the actions add and remove lock items or run inside llButtons.scope.
 */
package com.garrolor.simplescana.activities.common

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.content.res.AppCompatResources
import androidx.constraintlayout.widget.ConstraintLayout

import com.garrolor.simplescana.R
import com.garrolor.simplescana.common.controls.Intender
import com.garrolor.simplescana.common.data.ImageTools
import com.garrolor.simplescana.common.data.LockItem
import com.garrolor.simplescana.common.data.LockList
import com.garrolor.simplescana.common.extensions.getMessage
import com.garrolor.simplescana.common.extensions.getStack
import com.garrolor.simplescana.common.extensions.Globals
import com.garrolor.simplescana.common.soundPlayer.SoundPlayer
import com.garrolor.simplescana.data.App

import java.io.IOException
import java.io.Serializable

class CameraMenuActivity : AppCompatActivity() {

    /**
     * Set to true only when setImageView succeeds; when it is true, closing asks whether to save
     * instead of closing straight away.
     */
    var imageTaken = false
    var startingInputValue : InputValue? = null

    private val windowHandler: WindowHandler by lazy { WindowHandler(this) }
    /**
     * One result intent is reused by every setReturn call, so the last ReturnValue written is the
     * one the caller receives.
     */
    private val resultIntent: Intent by lazy { Intent() }
    private val inputIntent: Intent by lazy { Intent() }

    /**
     * The base context is passed through App.activityAttachBaseContext before any resources are
     * loaded.
     */
    override fun attachBaseContext(newBase: Context?) {
        super.attachBaseContext(App.activityAttachBaseContext(newBase))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.windowHandler.onCreate {
            setContentView(R.layout.cameramenu_activity)
        }

        App.config.common.setBackButtonPosition(
            findViewById<ConstraintLayout>(R.id.constraintLayout_taskbarHeader),
            findViewById<ConstraintLayout>(R.id.constraintLayout_taskbarFooter)
        )

        // resultIntent is filled from the incoming intent here, so whatever Request.copy moves
        // across is part of every result set later.
        Request.copy(this.intent, this.resultIntent)

        InputValue.intender.copy(this.intent, this.inputIntent)

        //Default results
        this.setReturn("", State.CANCELLED)
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        this.windowHandler.onPostCreate()

        this.windowHandler.keyboard.hide()

        // If the intent has no InputValue, neither image is set up and the camera is not opened.
        val inputValue = InputValue.intender.getIt(this.intent)
        if (inputValue != null) {

            this.startingInputValue =inputValue

            // newImage starts out invalid; it becomes valid only through a successful copy below
            // or a successful setImageView.
            this.newImage.isValid = false
            this.newImage.uri = null

            // An empty uri means there is no previous image: the placeholder is shown and the
            // camera opens right away.
            if (inputValue.imageUri.isEmpty()) {
                oldImage.isValid = false
                oldImage.uri = null

                val imageView: ImageView = this.findViewById(R.id.resultImage)
                imageView.setImageDrawable(
                    AppCompatResources.getDrawable(
                        App.languages.current.context,
                        R.drawable.svg_norecords
                    )
                )
                this.takePhoto()
            } else {
                val oldUri = Uri.parse(inputValue.imageUri)
                this.oldImage.isValid = true
                this.oldImage.uri = oldUri

                // The old image is copied to "From camera.jpg", but newImage keeps oldUri rather
                // than the copy's uri. It is marked valid only when copyImage returns a non-null
                // uri.
                if (this@CameraMenuActivity.copyImage(
                        this.oldImage.uri,
                        DEFAULT_IMAGE_FROMCAMERA_NAME
                    ) != null
                ) {
                    this.newImage.isValid = true
                    this.newImage.uri = oldUri
                }

                // The old image is shown even when the copy above failed.
                ImageTools.setImageView(this.findViewById(R.id.resultImage), oldUri)
            }

        }
    }

    fun buttonBackClick(view: View) {
        if (this.llButtons.isLocked()) {
            return
        }

        this.buttonCloseHandler()
    }

    override fun onBackPressed() {
        if (this.llButtons.isLocked()) {
            return
        }

        this@CameraMenuActivity.buttonCloseHandler()
    }

    /**
     * A lock is held while the save-changes dialog is open. Each answer removes it before acting,
     * so save and closeOnly run unlocked. Cancel only releases the lock and keeps the screen open.
     */
    fun buttonCloseHandler() {
        val lockItem = LockItem("buttonCloseHandler")

        this.llButtons.add(lockItem)

        if (this.imageTaken) {
            ToastMessages.dialog(
                windowHandler,
                SoundPlayer.Sounds.Warning,
                ToastMessages.DialogStyle.Warning,
                Globals.getString(R.string.cameramenu_activity_dialogSaveChanges),
                mutableListOf(
                    ToastMessages.DialogButton.Yes,
                    ToastMessages.DialogButton.No,
                    ToastMessages.DialogButton.Cancel
                )
            ) { button ->
                when (button) {
                    ToastMessages.DialogButton.Yes -> {
                        this.llButtons.remove(lockItem)

                        this.save()
                    }

                    ToastMessages.DialogButton.No -> {
                        this.llButtons.remove(lockItem)

                        this.closeOnly()
                    }

                    else -> {
                        this.llButtons.remove(lockItem)
                    }
                }
            }
        } else {
            this.llButtons.remove(lockItem)

            this.closeOnly()
        }
    }

    /**
     * This replaces any earlier result with CANCELLED. finish runs after the scope block has
     * ended.
     */
    fun closeOnly() {
        this.llButtons.scope("closeOnly") {
            this@CameraMenuActivity.setReturn("", State.CANCELLED)
            this@CameraMenuActivity.windowHandler.keyboard.hide()
        }

        finish()
    }

    fun buttonTakePhotoClick(view: View) {
        if (this.llButtons.isLocked()) {
            return
        }

        takePhoto()
    }

    /**
     * The target uri is stored in newImage.uri before the camera starts, so the CameraOS result
     * knows where the photo was written. If createUri returns null, nothing happens. Exceptions
     * are logged and shown in a dialog.
     */
    fun takePhoto() {
        this.llButtons.scope("takePhoto") {
            try {
                val photoUri = ImageTools.createUri(DEFAULT_IMAGE_FROMCAMERA_NAME)
                if (photoUri != null) {
                    this.newImage.uri = photoUri

                    Request.showCameraCustom(
                        windowHandler = this.windowHandler,
                        imageUri = photoUri.toString()
                    )
                }
            } catch (ex: Exception) {
                Log.e(LOG_TAG, ex.getStack())

                ToastMessages.denyDialog(
                    windowHandler = this.windowHandler,
                    text = ex.getMessage()
                )
            }
        }
    }

    fun buttonSaveClick(view: View) {
        if (this@CameraMenuActivity.llButtons.isLocked()) {
            return
        }

        save()
    }

    /**
     * Unlike the click handlers, save does not check the lock itself. A failed copy throws an
     * IOException, which is caught below, so the lock is released on both paths.
     */
    fun save() {
        val lockItem = LockItem("save")

        this.llButtons.add(lockItem)

        try {
            if (this.newImage.isValid) {
                this@CameraMenuActivity.newImage.uri =
                    this@CameraMenuActivity.copyImage(
                        this@CameraMenuActivity.newImage.uri,
                        DEFAULT_IMAGE_FROMRECORD_NAME
                    ) ?: throw IOException(Globals.getString(R.string.cameramenu_activity_saveFailed))
                // On success the returned uri points at the copy named "From record.jpg", not at
                // the camera file. A failed copy shows an error and keeps the screen open.
                this.setReturn(this.newImage.uri.toString(), State.FILLED)
            } else {
                // This is reached, for example, after buttonDeletePhotoClick has marked newImage
                // invalid.
                this.setReturn("", State.EMPTY)
            }

            this.windowHandler.keyboard.hide()

            this.llButtons.remove(lockItem)

            this@CameraMenuActivity.finish()
        } catch (ex: Exception) {
            this.llButtons.remove(lockItem)

            Log.e(LOG_TAG, ex.getStack())

            ToastMessages.denyDialog(
                windowHandler = this.windowHandler,
                text = ex.getMessage()
            )
        }
    }

    /**
     * Deleting clears the valid flag and shows the placeholder, then calls save at once, which
     * returns EMPTY and finishes.
     */
    fun buttonDeletePhotoClick(view: View) {
        if (this.llButtons.isLocked()) {
            return
        }

        this.llButtons.scope("buttonDeletePhotoClick") {
            this@CameraMenuActivity.newImage.isValid = false

            val imageView: ImageView = this@CameraMenuActivity.findViewById(R.id.resultImage)
            imageView.setImageDrawable(
                AppCompatResources.getDrawable(
                    App.languages.current.context,
                    R.drawable.svg_norecords
                )
            )
        }

        this.save()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // The result wrapper is built once and its removeBusy is called before either handler
        // below runs.
        val result = Request.Result(
            activity = this,
            windowHandler = this.windowHandler,
            requestCode = requestCode,
            resultCode = resultCode,
            data = data
        )

        result.removeBusy()

        when (requestCode) {
            // For a camera result, newImage is first marked invalid, so only a successful
            // setImageView makes it valid again. Results other than RESULT_OK leave every flag as
            // it was.
            Request.ID.CameraOS.ordinal -> {
                if (resultCode == RESULT_OK) {
                    try {
                        this.newImage.isValid = false

                        val uri = this@CameraMenuActivity.newImage.uri
                        if (uri != null) {
                            // notifyChange tells observers of this uri that its content changed
                            // after the camera wrote to it.
                            contentResolver.notifyChange(uri, null)

                            // When saveCameraImage fails, setImageView(null) shows the failure
                            // dialog and leaves the image invalid.
                            if (ImageTools.saveCameraImage(uri)) {
                                this.setImageView(uri)
                            } else {
                                this.setImageView(null)
                            }
                        }
                    } catch (ex: Exception) {
                        Log.e(LOG_TAG, ex.getStack())

                        ToastMessages.denyDialog(
                            windowHandler = this.windowHandler,
                            text = ex.getMessage()
                        )
                    }
                }
            }
        }

        // This runs after the when block for every request code. The callback changes the view
        // only when the returned uri is non-empty.
        Request.processCameraCustom(result) { view, returnValue ->
            if (returnValue.imageUri.isNotEmpty()) {
                Log.d(LOG_TAG, "onActivityResult.processCameraCustom.imageUri = ${returnValue.imageUri}")
                this.setImageView(Uri.parse(returnValue.imageUri))
            }
        }
    }

    /**
     * A null uri or a failed load shows a failure dialog and changes no state. Success sets only
     * the two flags; newImage.uri keeps whatever takePhoto or onPostCreate stored.
     */
    fun setImageView(uri: Uri?) {
        var isSetImageView = false

        if (uri != null) {
            isSetImageView =
                ImageTools.setImageView(this.findViewById(R.id.resultImage), uri)
        }

        if (!isSetImageView) {
            ToastMessages.denyDialog(
                windowHandler,
                Globals.getString(R.string.cameramenu_activity_failed)
            )
        } else {
            this.imageTaken = true

            this.newImage.isValid = true
        }
    }

    /**
     * The result code is always RESULT_OK; cancelling is signalled through State, not through the
     * result code.
     */
    fun setReturn(imageUri: String, state: State) {
        ReturnValue.intender.setIt(this.resultIntent, ReturnValue(imageUri, state))
        setResult(RESULT_OK, this.resultIntent)
    }

    /**
     * Returns null in these cases: a null source, an empty name, a missing source, a failed copy,
     * a source that is gone after the copy, or a destination that is missing. Otherwise it returns
     * the new uri. It logs under CameraCustomActivity's tag.
     */
    fun copyImage(oldUri: Uri?, newName: String): Uri? {
        Log.d(CameraCustomActivity.LOG_TAG, "copyImage oldUri = $oldUri,  newName = $newName")

        if (oldUri == null) {
            Log.w(
                CameraCustomActivity.LOG_TAG,
                "copyImage: oldUri is null or empty"
            )
            return null
        }

        if (newName.isEmpty()) {
            Log.w(
                CameraCustomActivity.LOG_TAG,
                "copyImage: newName is null or empty"
            )
            return null
        }

        if (!ImageTools.fileExists(oldUri)) {
            Log.w(
                CameraCustomActivity.LOG_TAG,
                "copyImage: oldUri missed. oldUri = $oldUri"
            )
            return null
        }

        val newUri = ImageTools.copyToImageDirOverwrite(oldUri, newName)

        if (newUri != null) {
            // Check old uri exists
            if (!ImageTools.fileExists(oldUri)) {
                Log.e(
                    CameraCustomActivity.LOG_TAG,
                    "copyImage: oldUri missed after copy. oldUri = $oldUri"
                )
                return null
            }

            // Check new uri exists
            if (!ImageTools.fileExists(newUri)) {
                Log.w(
                    CameraCustomActivity.LOG_TAG,
                    "copyImage: newUri missed. newUri = $newUri"
                )
                return null
            }

            Log.d(CameraCustomActivity.LOG_TAG, "copyImage result success. newUri = $newUri")
            return newUri
        }

        return null
    }

    /**
     * isValid and uri are kept separately, so a uri can be set while the image is not valid, as
     * takePhoto does before the camera returns.
     */
    class Imagedata {
        var isValid: Boolean = false
        var uri: Uri? = null
    }

    /**
     * CANCELLED means the user backed out, FILLED means imageUri holds the saved copy, and EMPTY
     * means no image was kept.
     */
    enum class State { CANCELLED, FILLED, EMPTY }

    val llButtons = LockList("llButtons")

    private val oldImage: Imagedata = Imagedata()
    private var newImage: Imagedata = Imagedata()

    /**
     * imageUri is non-empty only together with FILLED; CANCELLED and EMPTY are always sent with
     * "".
     */
    data class ReturnValue(val imageUri: String, val state: State) : Serializable {
        companion object {
            val intender = Intender<ReturnValue>("CameraReturnValue")
        }
    }

    /**
     * An empty imageUri makes onPostCreate open the camera immediately.
     */
    data class InputValue(val imageUri: String) : Serializable {
        companion object {
            val intender = Intender<InputValue>("CameraInputValue")
        }
    }

    companion object {
        val LOG_TAG: String = CameraMenuActivity::class.java.simpleName

        const val EXTENSION: String = "jpg"

        const val BASE_FROMCAMERA_NAME: String = "From camera"
        /**
         * "From camera.jpg" is the camera's target and the copy of an incoming image, so each new
         * photo overwrites it.
         */
        const val DEFAULT_IMAGE_FROMCAMERA_NAME: String =
            "${BASE_FROMCAMERA_NAME}.${EXTENSION}"

        const val BASE_FROMRECORD_NAME: String = "From record"
        /**
         * "From record.jpg" is the name save copies the final image to before returning its uri.
         */
        const val DEFAULT_IMAGE_FROMRECORD_NAME: String =
            "${BASE_FROMRECORD_NAME}.${EXTENSION}"
    }
}
