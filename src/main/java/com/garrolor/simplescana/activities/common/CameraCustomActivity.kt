/*
 * Runs a full-screen Camera2 preview on a TextureView and, on save, writes the current preview
 * frame as a JPEG to a URI the caller supplies, then returns that URI as the activity result.
 * Control runs from onSurfaceTextureAvailable to openCamera, then the device callback onOpened to
 * startPreview, then the session callback onConfigured to updatePreview, which marks the camera
 * RUNNING. mCameraState decides which buttons are enabled, and closeCamera tears down the device,
 * session and preview thread and resets it to IDLE. Two lock lists gate user actions: one is held
 * until the texture first appears, the other while a shot is being saved.
 */
package com.garrolor.simplescana.activities.common

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.RectF
import android.graphics.SurfaceTexture
import android.hardware.camera2.CameraAccessException
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraDevice
import android.hardware.camera2.CameraManager
import android.hardware.camera2.CameraMetadata
import android.hardware.camera2.CaptureRequest
import android.hardware.camera2.params.OutputConfiguration
import android.hardware.camera2.params.SessionConfiguration
import android.media.MediaActionSound
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.HandlerThread
import android.util.Log
import android.util.Size
import android.util.SparseIntArray
import android.view.Surface
import android.view.TextureView
import android.view.View
import android.widget.ImageView

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat

import com.garrolor.simplescana.R
import com.garrolor.simplescana.common.controls.Intender
import com.garrolor.simplescana.common.data.Flashlight
import com.garrolor.simplescana.common.data.ImageTools
import com.garrolor.simplescana.common.data.LockItem
import com.garrolor.simplescana.common.data.LockList
import com.garrolor.simplescana.common.data.ProgressBarWait
import com.garrolor.simplescana.common.extensions.getMessage
import com.garrolor.simplescana.common.extensions.iif
import com.garrolor.simplescana.common.extensions.neighborItemOf
import com.garrolor.simplescana.data.App
import com.garrolor.simplescana.data.threaded.ThreadedStruct

import java.io.Serializable

import kotlin.math.max

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExecutorCoroutineDispatcher
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Launched with an InputValue holding the target image URI; it always finishes with RESULT_OK and
 * a ReturnValue, whose URI stays empty unless a shot was saved.
 */
class CameraCustomActivity : AppCompatActivity()
{
    companion object
    {
        val LOG_TAG = CameraCustomActivity::class.java.simpleName
        // Maps each display rotation constant to a degree value, for example ROTATION_0 to 90 and
        // ROTATION_90 to 0.
        private val ORIENTATIONS = SparseIntArray().apply {
            append(Surface.ROTATION_0, 90)
            append(Surface.ROTATION_90, 0)
            append(Surface.ROTATION_180, 270)
            append(Surface.ROTATION_270, 180)
        }
    }

    /**
     * Set in onOpened and cleared by closeCamera; startPreview, updatePreview and
     * takePictureFastShot return early while it is null.
     */
    private var mCameraDevice: CameraDevice? = null
    private var mCurrentCamera: CameraInfo? = null
    /**
     * Rebuilt on every startPreview; setFlashlight changes its FLASH_MODE in place and sends it
     * again as the repeating request.
     */
    private var mPreviewBuilder: CaptureRequest.Builder? = null
    /**
     * Assigned only in onConfigured, on the UI thread; while it is null, setFlashlight drives the
     * torch through Flashlight.Api instead of the capture request.
     */
    private var mPreviewSession: CameraCaptureSession? = null
    private var mPreviewSize: Size? = null
    /**
     * Created in onSurfaceTextureAvailable and released in onSurfaceTextureDestroyed; startPreview
     * returns early while it is null.
     */
    private var mPreviewSurface: Surface? = null
    /**
     * A new thread is started by each updatePreview and quit by closeCamera.
     */
    private var mPreviewThread: HandlerThread? = null
    private val mShutterSound = MediaActionSound()

    /**
     * Starts with one "init" entry, so isBusy is true until onSurfaceTextureAvailable removes it;
     * until then onResume and onPause leave the camera alone and button handlers do nothing.
     */
    private val mBusyInit = LockList("mBusyInit").apply { add(LockItem("init")) }
    /**
     * Holds a "TakePicture" entry from takePicture until the shot finishes or fails, or until the
     * device reports an error.
     */
    val mBusyTakePicture = LockList("mBusyTakePicture")
    /**
     * Set after a successful save; takePicture checks it once its wait ends and then closes the
     * activity.
     */
    val mWantClose = ThreadedStruct(false)
    private val mCameraState = ThreadedStruct(CameraState.IDLE)
    private val mCameraManager: CameraManager by lazy() //get instance of the capture device
    {
        getSystemService(Context.CAMERA_SERVICE) as CameraManager
    }
    /**
     * Filled on the first openCamera and reused afterwards, including when swapping cameras.
     */
    private var mCameras: List<CameraInfo> = listOf() //available cameras

    private val windowHandler by lazy() { WindowHandler(this) }

    /**
     * STARING covers the time from openCamera until updatePreview starts the repeating request;
     * CLOSING only lasts for the length of one closeCamera call.
     */
    enum class CameraState
    {
        IDLE, STARING, RUNNING, CLOSING
    }

    //own contract
    data class InputValue(
        val imageUri: String
    ) : Serializable
    {
        // onCreate copies this value from the launching intent into inputIntent, and
        // takePictureFastShot reads the target URI back from there.
        companion object
        {
            val intender = Intender<InputValue>("CameraCustomInputValue")
        }
    }

    data class ReturnValue(
        val imageUri: String
    ) : Serializable
    {
        // Written into resultIntent twice: first with an empty URI in onCreate, then with the
        // saved URI in takePictureFastShot.
        companion object
        {
            val intender = Intender<ReturnValue>("CameraCustomReturnValue")
        }
    }

    /**
     * Set as the result in onCreate and again after a save; because it is the same Intent object,
     * later setIt calls update the pending result.
     */
    private val resultIntent by lazy { Intent() }
    private val inputIntent by lazy { Intent() }

    /**
     * A snapshot of the camera characteristics this screen needs, so selection and swapping don't
     * query the CameraManager again.
     */
    private data class CameraInfo(
        val cameraId: String,
        val lensFacing: Int,
        val sensorOrientation: Int
    )

    /**
     * Returns true if either lock list reports itself locked; lifecycle and button handlers use it
     * to do nothing while the screen initialises or saves a shot.
     */
    private fun isBusy(): Boolean
    {
        if (mBusyInit.isLocked()) return true
        if (mBusyTakePicture.isLocked()) return true

        return false
    }


    /**
     * Reads LENS_FACING and SENSOR_ORIENTATION for every camera id, in the order the CameraManager
     * lists them.
     */
    private fun getCameras(): List<CameraInfo>
    {
        return mCameraManager.cameraIdList.map {
            val cameraCharacteristics = mCameraManager.getCameraCharacteristics(it)
            val lensFacing = cameraCharacteristics.get(CameraCharacteristics.LENS_FACING)!!
            val sensorOrientation = cameraCharacteristics.get(CameraCharacteristics.SENSOR_ORIENTATION)!!
            CameraInfo(it, lensFacing, sensorOrientation)
        }.toList()
    }

    /**
     * Prefers the first back-facing camera and falls back to the first listed one; the exception
     * on an empty list is caught in openCamera, which then resets the state to IDLE.
     */
    private fun selectBackCamera()
    {
        if (mCameras.isEmpty()) throw IllegalArgumentException("Empty list of CameraInfo.")
        mCurrentCamera = mCameras.firstOrNull { it.lensFacing == CameraCharacteristics.LENS_FACING_BACK }
            ?: mCameras[0]
    }

    override fun attachBaseContext(newBase: Context?)
    {
        super.attachBaseContext(App.activityAttachBaseContext(newBase))
    }

    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)
        windowHandler.onCreate { setContentView(R.layout.cameracustom_activity) }

        App.config.common.setBackButtonPosition(
            findViewById(R.id.constraintLayout_taskbarHeader),
            findViewById(R.id.constraintLayout_taskbarFooter))

        findViewById<TextureView>(R.id.texture_image).apply {
            surfaceTextureListener = mSurfaceTextureListener
        }

        // The state is IDLE at this point, so swap is enabled and save is disabled until the
        // preview runs.
        updateButtons()

        // Set default result, override if an action has been performed
        Request.copy(intent, resultIntent)
        InputValue.intender.copy(intent, inputIntent)

        // Closing without a shot still returns RESULT_OK, with an empty URI.
        ReturnValue.intender.setIt(resultIntent, ReturnValue(""))
        setResult(RESULT_OK, resultIntent)
    }

    override fun onPostCreate(savedInstanceState: Bundle?)
    {
        super.onPostCreate(savedInstanceState)

        windowHandler.onPostCreate()

        // No session exists yet, so this switches the torch off through Flashlight.Api; on a
        // device without a flashlight the icon is shown as disabled instead.
        if (Flashlight.Api.hasFlashlight(this)) setFlashlight(false)
        else flashlight.updateState(findViewById(R.id.buttonFlashlight_image), Flashlight.State.Disabled)
    }

    private fun updateButtons()
    {
        // Swapping is allowed only when idle or running, so it can't start a second open while one
        // is in progress; saving needs a running preview.
        val swapEnabled = mCameraState.actual in listOf(CameraState.IDLE, CameraState.RUNNING)
        val saveEnabled = mCameraState.actual in listOf(CameraState.RUNNING)

        findViewById<ConstraintLayout>(R.id.buttonSwapCamera).isEnabled = swapEnabled
        findViewById<ConstraintLayout>(R.id.buttonSave).isEnabled = saveEnabled
    }

    val flashlight = Flashlight()
    /**
     * Turns the torch on or off, either directly or through the preview request if a session is
     * running, and then updates the button icon.
     */
    fun setFlashlight(value: Boolean)
    {
        run()
        {
            // The captured session is checked once, so it can't change to null between the check
            // and its use.
            when (val session = mPreviewSession)
            {
                null ->
                {
                    Flashlight.Api.setFlashlight(this, value)
                    // This leaves only the run block, so the icon update below still happens.
                    return@run
                }

                else ->
                {
                    try
                    {
                        // The repeating request is stopped before the builder is changed, then
                        // started again with the new flash mode, with no capture callback and no
                        // handler.
                        session.stopRepeating()
                        mPreviewBuilder?.also()
                        {
                            val flashMode = iif(value, CaptureRequest.FLASH_MODE_TORCH, CaptureRequest.FLASH_MODE_OFF)
                            it.set(CaptureRequest.FLASH_MODE, flashMode)
                            session.setRepeatingRequest(it.build(), null, null)
                        }
                    }
                    catch (ex: Exception)
                    {
                        showError(ex.getMessage())
                        // On failure this leaves the whole function, so the icon keeps its
                        // previous state.
                        return
                    }
                }
            }
        }
        // Reached on both branches when they succeed.
        findViewById<ImageView>(R.id.buttonFlashlight_image).also { flashlight.updateState(it, value) }
    }

    private val mSurfaceTextureListener = object : TextureView.SurfaceTextureListener
    {
        // This is the only place that starts the camera for the first time, since onResume returns
        // early while the init lock is held.
        override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int)
        {
            Log.d(LOG_TAG, "SurfaceTextureListener.onSurfaceTextureAvailable")

            val texture = findViewById<TextureView>(R.id.texture_image).surfaceTexture
            if (texture != null) mPreviewSurface = Surface(texture)
            openCamera()
            // Releases the init lock; after this, lifecycle and button handlers react.
            mBusyInit.removeFirst()
        }

        override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int)
        {
            Log.d(LOG_TAG, "SurfaceTextureListener.onSurfaceTextureSizeChanged")
            // Recomputes the preview matrix for the new view size; it does nothing while
            // mPreviewSize is null.
            configureTransform()
        }

        override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean
        {
            Log.d(LOG_TAG, "SurfaceTextureListener.onSurfaceTextureDestroyed")
            // The Surface wrapper is released here; returning true lets TextureView release the
            // SurfaceTexture itself. A new texture is wrapped again in onSurfaceTextureAvailable.
            mPreviewSurface?.release()
            mPreviewSurface = null
            return true
        }

        override fun onSurfaceTextureUpdated(surface: SurfaceTexture)
        {
            Log.d(LOG_TAG, "SurfaceTextureListener.onSurfaceTextureUpdated")
        }
    }

    /**
     * With the null handler passed in openCamera, these callbacks run on the looper of the thread
     * that called openCamera.
     */
    private val mStateCallback = object : CameraDevice.StateCallback()
    {
        override fun onOpened(camera: CameraDevice)
        {
            Log.d(LOG_TAG, "CameraDevice.StateCallback.onOpened")
            mCameraDevice = camera
            startPreview()
        }

        override fun onDisconnected(camera: CameraDevice)
        {
            Log.d(LOG_TAG, "CameraDevice.StateCallback.onDisconnected")
            // The device is gone: it is closed and the state reset, so swapping can reopen one.
            camera.close()
            closeCamera()
        }

        override fun onError(camera: CameraDevice, error: Int)
        {
            Log.d(LOG_TAG, "CameraDevice.StateCallback.onError. error=$error")
            showError("CameraDevice.StateCallback.onError. error=$error")
            // A failed device is closed and the state reset to IDLE, so swapping can reopen one.
            camera.close()
            closeCamera()
            // Drops the take-picture entry so that the progress wait in takePicture ends.
            mBusyTakePicture.remove { it.description == nameTakePicture } // cancel PBW
        }
    }

    /**
     * Opens the current camera asynchronously; success continues in onOpened, and any failure
     * caught here returns the state to IDLE.
     */
    private fun openCamera()
    {
        Log.d(LOG_TAG, "openCamera()")
        setCameraState(CameraState.STARING)

        try
        {
            // Cameras are listed once, and a camera is chosen only if none is chosen yet, so a
            // camera picked by swapping survives close and reopen.
            if (mCameras.isEmpty()) mCameras = getCameras()
            if (mCurrentCamera == null) selectBackCamera()

            // Get available preview sizes of the current camera
            val characteristics = mCameraManager.getCameraCharacteristics(mCurrentCamera!!.cameraId)
            val map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP)!!
            val outputSizes = map.getOutputSizes(SurfaceTexture::class.java)

            for (outputSize in outputSizes) Log.d(LOG_TAG, "outputSize = ${outputSize.width} * ${outputSize.height}")

            // TODO: get prefered size is not done
            mPreviewSize = outputSizes[0]
            // The transform is set from the new preview size before the device opens.
            configureTransform()

            // Camera permission must already be granted
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
            {
                // Thrown so that the shared catch below resets the state.
                throw IllegalArgumentException("Camera permission not granted.")
            }
            // Returning here leaves the state at STARING until the device callbacks advance it.
            mCameraManager.openCamera(mCurrentCamera!!.cameraId, mStateCallback, null)
            return
        }
        catch (e: CameraAccessException)
        {
            e.printStackTrace()
        }
        catch (e: IllegalArgumentException)
        {
            e.printStackTrace()
        }
        // Reached only after a caught exception.
        setCameraState(CameraState.IDLE)
    }

    /**
     * Fits and rotates the landscape camera buffer onto the TextureView for the current display
     * rotation; with ROTATION_0 the matrix stays identity.
     */
    private fun configureTransform()
    {
        if (null == mPreviewSize) return

        val view = findViewById<TextureView>(R.id.texture_image)
        val sizeX = view.width
        val sizeY = view.height

        val rotation = getDeviceOrientation()
        val matrix = Matrix()

        val viewRect = RectF(0F, 0F, sizeX.toFloat(), sizeY.toFloat())
        // Width and height are swapped because the sensor buffer is landscape while the matrix
        // maps onto the view's portrait frame.
        val bufferRect = RectF(0F, 0F, mPreviewSize!!.height.toFloat(), mPreviewSize!!.width.toFloat())
        val centerX = viewRect.centerX()
        val centerY = viewRect.centerY()

        // Uses the counterclockwise mapping, so ROTATION_90 gives -90 and ROTATION_270 gives 90.
        val surfaceRotation = surfaceToMatrixRotation(rotation, false)
        when (rotation)
        {
            Surface.ROTATION_90, Surface.ROTATION_270 ->
            {
                // Example: view 1920x1080, preview 1920x1080, so bufferRect is 1080x1920; centring
                // it gives scale = max(1080/1080, 1920/1920) = 1, followed by a -90 degree
                // rotation about (960, 540).
                bufferRect.offset(centerX - bufferRect.centerX(), centerY - bufferRect.centerY())
                matrix.setRectToRect(viewRect, bufferRect, Matrix.ScaleToFit.FILL)
                val scale = max(
                    sizeY.toFloat() / mPreviewSize!!.height,
                    sizeX.toFloat() / mPreviewSize!!.width)
                matrix.postScale(scale, scale, centerX, centerY)
                matrix.postRotate(surfaceRotation, centerX, centerY)
            }

            // Upside down needs only a half turn, with no scaling.
            Surface.ROTATION_180 -> matrix.postRotate(surfaceRotation, centerX, centerY)
        }

        findViewById<TextureView>(R.id.texture_image).setTransform(matrix)
    }

    fun showError(message: String)
    {
        runOnUiThread() { ToastMessages.errorDialog(windowHandler, message) }
    }

    /**
     * The state may change on a camera or session callback thread, so the button refresh is posted
     * to the main thread.
     */
    private fun setCameraState(state: CameraState)
    {
        mCameraState.actual = state
        GlobalScope.launch(Dispatchers.Main) { updateButtons() }
    }

    /**
     *
     * Map Android
     * @return value according to the surfaceRotation constants of [Surface]
     * to rotation of [Matrix]
     */
    private fun surfaceToMatrixRotation(surfaceRotationEnum: Int, clockwise: Boolean): Float
    {
        if (clockwise)
        {
            return when (surfaceRotationEnum)
            {
                Surface.ROTATION_0 -> 0F
                Surface.ROTATION_90 -> 90F
                Surface.ROTATION_180 -> 180F
                Surface.ROTATION_270 -> -90F
                else -> 0F
            }
        }
        else
        {
            // The counterclockwise branch, which configureTransform uses.
            return when (surfaceRotationEnum)
            {
                Surface.ROTATION_0 -> 0F
                Surface.ROTATION_90 -> -90F
                Surface.ROTATION_180 -> 180F
                Surface.ROTATION_270 -> 90F
                else -> 0F
            }
        }
    }

    private fun getDeviceOrientation(): Int
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
        {
            // On API 30 and later the activity's display may be null; 0 then means ROTATION_0.
            return display?.rotation ?: 0
        }
        else
        {
            @Suppress("DEPRECATION")
            val defaultDisplay = windowManager.defaultDisplay
            @Suppress("DEPRECATION") return defaultDisplay.rotation
        }
    }

    /**
     * Each guard returns silently, so the preview starts only once the device, the view texture,
     * the preview size and the wrapping Surface all exist.
     */
    fun startPreview()
    {
        Log.d(LOG_TAG, "startPreview()")
        if (mCameraDevice == null) return

        val textureView = findViewById<TextureView>(R.id.texture_image)
        if (!textureView.isAvailable) return

        if (mPreviewSize == null) return
        val surfaceTexture = textureView.surfaceTexture
        if (surfaceTexture == null) return

        val surface = mPreviewSurface
        if (surface == null) return

        // The buffer size matches mPreviewSize, which configureTransform also assumes.
        mPreviewSize?.let { surfaceTexture.setDefaultBufferSize(it.width, it.height) }
        mPreviewBuilder = null

        try
        {
            mPreviewBuilder = mCameraDevice!!.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW)
        }
        catch (e: CameraAccessException)
        {
            e.printStackTrace()
            showError(e.getMessage())
            return
        }
        mPreviewBuilder?.addTarget(surface)

        try
        {
            val sessionStateCallback = object : CameraCaptureSession.StateCallback()
            {
                // Once configuration has failed, a late onConfigured is ignored.
                val failed = ThreadedStruct(false)
                override fun onConfigured(cameraCaptureSession: CameraCaptureSession)
                {
                    Log.d(LOG_TAG, "startPreview().CameraCaptureSession.StateCallback.onConfigured")
                    if (!failed.actual)
                        // On API 28 and later this callback runs on the Default dispatcher's
                        // executor, so the session is stored and the request started on the UI
                        // thread.
                        runOnUiThread()
                        {
                            mPreviewSession = cameraCaptureSession
                            updatePreview()
                        }
                }

                override fun onConfigureFailed(cameraCaptureSession: CameraCaptureSession)
                {
                    Log.d(LOG_TAG, "startPreview().CameraCaptureSession.StateCallback.onConfigureFailed")
                    failed.actual = true
                    showError("onConfigureFailed")
                    // Closing resets the state to IDLE, so the user can swap to try again.
                    runOnUiThread() { closeCamera() }
                }
            }
            // API 28 and later uses SessionConfiguration with the Default dispatcher's executor;
            // older versions use the deprecated overload, where the null handler means the current
            // thread's looper.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
            {
                mCameraDevice?.createCaptureSession(
                    SessionConfiguration(
                        SessionConfiguration.SESSION_REGULAR,
                        listOf(OutputConfiguration(surface)),
                        (Dispatchers.Default as ExecutorCoroutineDispatcher).executor,
                        sessionStateCallback))
            }
            else
                @Suppress("DEPRECATION")
                mCameraDevice?.createCaptureSession(
                    listOf(surface),
                    sessionStateCallback,
                    null)

        }
        catch (e: CameraAccessException)
        {
            e.printStackTrace()
        }
    }

    /**
     * Closes the device and clears every preview field, so the next openCamera starts from a clean
     * state; it is safe to call repeatedly.
     */
    fun closeCamera()
    {
        Log.d(LOG_TAG, "closeCamera()")
        setCameraState(CameraState.CLOSING)
        if (mCameraDevice != null)
        {
            mCameraDevice?.close()
            mCameraDevice = null
        }

        mPreviewSize = null
        mPreviewBuilder = null
        mPreviewSession = null
        mPreviewThread?.quitSafely()
        mPreviewThread = null

        // The session is already null here, so setFlashlight turns the torch off through
        // Flashlight.Api.
        if (flashlight.isOn()) setFlashlight(false)
        setCameraState(CameraState.IDLE)
    }

    /**
     * Starts the repeating preview request on the freshly configured session and marks the camera
     * RUNNING, which enables saving.
     */
    fun updatePreview()
    {
        Log.d(LOG_TAG, "updatePreview()")
        if (mCameraDevice == null) return

        mPreviewBuilder!!.set(CaptureRequest.CONTROL_MODE, CameraMetadata.CONTROL_MODE_AUTO)
        // One thread per preview; closeCamera quits it.
        val thread = HandlerThread("CameraPreview").also { mPreviewThread = it }
        thread.start()
        val backgroundHandler = Handler(thread.looper)

        try
        {
            mPreviewSession!!.setRepeatingRequest(mPreviewBuilder!!.build(), null, backgroundHandler)
            // Reached only if the request was accepted; on failure the camera is closed and goes
            // back to IDLE.
            setCameraState(CameraState.RUNNING)
        }
        catch (e: CameraAccessException)
        {
            e.printStackTrace()
            showError(e.getMessage())
            closeCamera()
        }
    }

    /**
     * While busy the camera stays open, so that a save or the first initialisation is not cut off.
     */
    override fun onPause()
    {
        super.onPause()
        Log.d(LOG_TAG, "onPause()")
        if (isBusy()) return

        closeCamera()
    }

    override fun onResume()
    {
        super.onResume()
        Log.d(LOG_TAG, "onResume()")
        if (isBusy()) return

        // Closing first makes resume start from IDLE even if the camera was still open.
        closeCamera()
        openCamera()
    }

    override fun onBackPressed()
    {
        Log.d(LOG_TAG, "onBackPressed()")
        if (isBusy()) return

        buttonCloseHandler()
    }

    fun buttonBackClick(view: View)
    {
        Log.d(LOG_TAG, "buttonBackClick()")
        if (isBusy()) return

        buttonCloseHandler()
    }

    /**
     * Closes without the busy check; it is reached from the back handlers and after a successful
     * save.
     */
    fun buttonCloseHandler()
    {
        Log.d(LOG_TAG, "buttonCloseHandler()")
        closeCamera()

        finish()
    }

    fun buttonFlashlightClick(view: View)
    {
        Log.d(LOG_TAG, "buttonFlashlightClick()")
        if (isBusy()) return

        // flashlight.switch calls one of the two lambdas depending on its current state.
        flashlight.switch({ setFlashlight(true) }, { setFlashlight(false) })
    }

    fun buttonSwapCameraClick(view: View)
    {
        Log.d(LOG_TAG, "buttonSwapCameraClick()")
        if (isBusy()) return

        closeCamera()

        // Moves to the neighbour at offset 1 of the current camera; openCamera keeps that choice
        // because mCurrentCamera is no longer null.
        if (mCameras.isNotEmpty()) mCurrentCamera = mCameras.neighborItemOf(mCurrentCamera, 1)

        openCamera()
    }

    fun buttonSaveClick(view: View)
    {
        Log.d(LOG_TAG, "buttonSaveClick()")
        if (isBusy()) return

        takePicture()
    }

    val nameTakePicture = "TakePicture"

    /**
     * Holds the take-picture lock while a progress bar is shown and the frame is saved, then
     * closes the activity if the save succeeded.
     */
    private fun takePicture()
    {
        Log.d(LOG_TAG, "takePicture()")
        val description = nameTakePicture
        val lockItem = LockItem(description)
        mBusyTakePicture.add(lockItem)

        GlobalScope.launch(Dispatchers.Default)
        {
            var progressBarWait: ProgressBarWait? = null
            // ProgressBarWait is a view, so it is created and shown on the main thread.
            withContext(Dispatchers.Main) { progressBarWait = ProgressBarWait(this@CameraCustomActivity); progressBarWait?.show() }
            try
            {
                // takePictureFastShot removes the lock on every path, which ends the 100 ms
                // polling loop that follows.
                withContext(Dispatchers.Main) { takePictureFastShot() }
                // wait...
                while (mBusyTakePicture.isLocked()) delay(100) // 0.1s
            }
            finally
            {
                // In finally, so the progress bar is hidden and the lock released even if the
                // coroutine fails.
                withContext(Dispatchers.Main) { progressBarWait?.hide(); mBusyTakePicture.remove { it.description == description} }
            }

            // mWantClose dalayed until camera is ready
            GlobalScope.launch(Dispatchers.Main)
            {
                // Checked only after the lock is gone, so closing never interrupts a save.
                if (mWantClose.actual) buttonCloseHandler()
            }
        }
    }

    /**
     * Saves the TextureView's current frame, not a separate still capture; each early return
     * releases the take-picture lock.
     */
    fun takePictureFastShot()
    {
        val description = nameTakePicture
        Log.d(LOG_TAG, "takePictureFastShot()")

        val input = InputValue.intender.getIt(inputIntent)
        val targetUriName = input?.imageUri

        // Without a target URI from the caller there is nowhere to write, so the shot is skipped.
        if (targetUriName.isNullOrEmpty())
        {
            mBusyTakePicture.remove() { it.description == description}
            return
        }
        val targetUri = Uri.parse(targetUriName)

        if (mCameraDevice == null)
        {
            mBusyTakePicture.remove() { it.description == description}
            return
        }

        val textureView = findViewById<TextureView>(R.id.texture_image)

        // Copies the frame currently shown; it is null if the view has no frame.
        val bitmap = textureView.bitmap
        if (bitmap == null)
        {
            mBusyTakePicture.remove() { it.description == description}
            return
        }

        try
        {
            //play sound
            mShutterSound.play(MediaActionSound.SHUTTER_CLICK)

            saveFastShot(bitmap, targetUri)

            ReturnValue.intender.setIt(resultIntent, ReturnValue(targetUriName))
            setResult(RESULT_OK, resultIntent)
            // Closing is deferred to takePicture, which closes once the lock below is released.
            mWantClose.actual = true
            mBusyTakePicture.remove() { it.description == description}
            return
        }
        catch (e: CameraAccessException)
        {
            e.printStackTrace()
            showError(e.getMessage())
        }
        catch (e: Exception)
        {
            e.printStackTrace()
            showError(e.getMessage())
        }
        // Reached only after an exception was shown, so mWantClose stays false and the screen
        // stays open.
        mBusyTakePicture.remove() { it.description == description}
    }

    /**
     * Writes the bitmap to the URI, then replaces the live preview with the saved image.
     */
    private fun saveFastShot(bitmap: Bitmap, imageUri: Uri)
    {
        Log.d(LOG_TAG, "saveFastShot(\"$imageUri\")")
        val os = ImageTools.getOutputStream(imageUri)
        if(os != null)
            // JPEG quality 95 on the 0 to 100 scale; a null stream means nothing is written, and
            // only the check below notices.
            os.use { bitmap.compress(Bitmap.CompressFormat.JPEG, 0x5f, it) }

        // Only logs; the caller still receives the URI.
        if (!ImageTools.fileExists(imageUri)) Log.w(LOG_TAG, "saveFastShot().imageuri \"$imageUri\" missed.")

        // The preview TextureView is hidden and the ImageView shown, so the saved frame stays on
        // screen until the activity closes.
        runOnUiThread()
        {
            findViewById<ImageView>(R.id.image_image).setImageBitmap(bitmap)
            findViewById<ImageView>(R.id.image_image).setVisibility(View.VISIBLE)
            findViewById<TextureView>(R.id.texture_image).setVisibility(View.GONE)
        }

    }

    override fun onDestroy()
    {
        // The shutter sound player is released before the activity is destroyed.
        mShutterSound.release()
        super.onDestroy()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)
    {
        super.onActivityResult(requestCode, resultCode, data)
        Request.Result(this, windowHandler, requestCode, resultCode, data).removeBusy()
    }
}
