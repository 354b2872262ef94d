// Stand-in for the me.dm7 barcodescanner ZXingScannerView: shows the back camera (android.hardware.Camera) and decodes its preview frames with zxing core.
package me.dm7.barcodescanner.zxing;

import android.content.Context;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.io.IOException;

public class ZXingScannerView extends FrameLayout implements Camera.PreviewCallback, SurfaceHolder.Callback {
    public interface ResultHandler {
        void handleResult(Result rawResult);
    }

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final MultiFormatReader mReader = new MultiFormatReader();
    private final SurfaceView mPreview;
    private boolean mSurfaceReady;
    private ResultHandler mResultHandler;
    private Camera mCamera;
    private boolean mFlash;
    private boolean mDone;

    public ZXingScannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mReader.setHints(null); // all formats
        mPreview = new SurfaceView(context);
        mPreview.getHolder().addCallback(this);
        addView(mPreview, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setResultHandler(ResultHandler resultHandler) {
        mResultHandler = resultHandler;
    }

    /** Opens the back camera and starts the preview; without a usable back camera it does nothing. */
    public void startCamera() {
        if (mCamera != null) return;
        Camera.CameraInfo info = new Camera.CameraInfo();
        int id = -1;
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                id = i;
                break;
            }
        }
        if (id < 0) return;
        try {
            mCamera = Camera.open(id);
        } catch (RuntimeException e) {
            return; // in use or not available
        }
        int degrees = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation() * 90;
        mCamera.setDisplayOrientation((info.orientation - degrees + 360) % 360);
        applyFlash();
        mDone = false;
        mCamera.setPreviewCallback(this);
        if (mSurfaceReady) setPreviewDisplay();
        mCamera.startPreview();
    }

    /** Stops the preview and releases the camera; does nothing when it is not open. */
    public void stopCamera() {
        if (mCamera == null) return;
        mCamera.setPreviewCallback(null);
        mCamera.stopPreview();
        mCamera.release();
        mCamera = null;
    }

    public boolean getFlash() {
        return mFlash;
    }

    /** Kept while the camera is closed and applied when it opens. */
    public void setFlash(boolean flash) {
        mFlash = flash;
        applyFlash();
    }

    private void applyFlash() {
        if (mCamera == null) return;
        try {
            Camera.Parameters parameters = mCamera.getParameters();
            parameters.setFlashMode(mFlash ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
            mCamera.setParameters(parameters);
        } catch (RuntimeException e) {
            // a camera without a torch refuses the flash mode
        }
    }

    private void setPreviewDisplay() {
        try {
            mCamera.setPreviewDisplay(mPreview.getHolder());
        } catch (IOException e) {
            // no preview on screen; frames still arrive on most devices
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mSurfaceReady = true;
        if (mCamera != null) setPreviewDisplay();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mSurfaceReady = false;
    }

    /** Decodes each NV21 frame until the first hit, which goes once to the handler on the main thread. */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (mDone || data == null) return;
        Camera.Size size = camera.getParameters().getPreviewSize();
        Result result = decode(data, size.width, size.height);
        if (result == null) return;
        mDone = true;
        camera.setPreviewCallback(null);
        final ResultHandler handler = mResultHandler;
        if (handler != null) {
            mMainHandler.post(() -> handler.handleResult(result));
        }
    }

    /** Tries the luminance plane as it is, then turned 90 degrees (1D codes held across a portrait screen). */
    private Result decode(byte[] data, int width, int height) {
        Result result = decode(new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false));
        if (result != null) return result;
        byte[] rotated = new byte[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                rotated[x * height + height - 1 - y] = data[y * width + x];
            }
        }
        return decode(new PlanarYUVLuminanceSource(rotated, height, width, 0, 0, height, width, false));
    }

    private Result decode(PlanarYUVLuminanceSource source) {
        try {
            return mReader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException e) {
            return null;
        } finally {
            mReader.reset();
        }
    }
}
