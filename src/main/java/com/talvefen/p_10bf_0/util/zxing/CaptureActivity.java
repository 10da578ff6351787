/*
 * The camera is open only while the activity is resumed and its preview surface exists.
 * surfaceCreated and onResume each try to open it, and onPause and surfaceDestroyed close it.
 * Every preview frame reaches onPreviewFrame, which passes at most one frame at a time to a single
 * decode thread. The answer returns on the UI thread: found text ends the activity with a result,
 * and a miss frees the way for the next frame.
 */
package com.talvefen.p_10bf_0.util.zxing;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.talvefen.app.R;
import com.talvefen.sdk.util.LogUtil;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.androidannotations.annotations.EActivity;

/**
 * Bar code scanner: decodes camera preview frames with zxing and returns the text as the result
 * extra "BAR_CODE" with RESULT_OK.
 * The layout is set here rather than in @EActivity, because GprsConfigActivity starts this class
 * itself while DevicesFragment starts CaptureActivity_.
 */
@EActivity
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    private static final String BAR_CODE = "BAR_CODE";

    private SurfaceHolder mSurfaceHolder;
    /**
     * Set by the surface callbacks. onResume checks it because the preview needs a surface, and
     * surfaceCreated may arrive after onResume.
     */
    private boolean hasSurface;
    private Camera mCamera;
    /**
     * A single reader is reused for every frame and only the decode thread touches it.
     */
    private final MultiFormatReader mReader = new MultiFormatReader();
    /**
     * A single thread means the reader is never used by two decodes at once.
     */
    private final ExecutorService mDecodeExecutor = Executors.newSingleThreadExecutor();
    /** A frame is being decoded; frames arriving meanwhile are skipped. */
    private volatile boolean mDecoding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.capture);
        mSurfaceHolder = ((SurfaceView) findViewById(R.id.preview_view)).getHolder();
        mSurfaceHolder.addCallback(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (hasSurface) {
            openCamera();
        }
    }

    @Override
    protected void onPause() {
        // Closing before super.onPause releases the camera while the activity is in the
        // background.
        closeCamera();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Stops the decode thread once the activity is gone. Tasks still queued are dropped.
        mDecodeExecutor.shutdownNow();
        super.onDestroy();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        hasSurface = true;
        openCamera();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        hasSurface = false;
        closeCamera();
    }

    private void openCamera() {
        // onResume and surfaceCreated can both call this, so a second call leaves the already open
        // camera alone.
        if (mCamera != null) {
            return;
        }
        try {
            mCamera = Camera.open();
            Camera.Parameters parameters = mCamera.getParameters();
            // getSupportedFocusModes is checked for null before contains. Without
            // continuous-picture support, the camera's default focus mode stays in effect.
            if (parameters.getSupportedFocusModes() != null && parameters.getSupportedFocusModes()
                    .contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                mCamera.setParameters(parameters);
            }
            // 竖屏显示预览
            mCamera.setDisplayOrientation(90);
            // The preview surface must be set before startPreview.
            mCamera.setPreviewDisplay(mSurfaceHolder);
            mCamera.setPreviewCallback(this);
            mCamera.startPreview();
        } catch (Exception e) {
            // No camera, or it is in use or not permitted.
            LogUtil.d("CaptureActivity open camera fail " + e);
            // Releases a camera that was opened before the failing step, so it is not left held
            // after finish.
            closeCamera();
            Toast.makeText(this, R.string.msg_camera_framework_bug, Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    private void closeCamera() {
        if (mCamera != null) {
            // The callback is cleared first, so no frame reaches onPreviewFrame after the camera
            // is stopped and released.
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    @Override
    public void onPreviewFrame(final byte[] data, Camera camera) {
        // The flag is cleared on the UI thread and read here, which is why it is volatile.
        // Skipping frames while busy keeps the executor queue from growing.
        if (mDecoding || data == null) {
            return;
        }
        // The size is read for each frame. For a 1280x720 preview, the luminance plane is the
        // first 921600 bytes of data.
        Camera.Size size = camera.getParameters().getPreviewSize();
        final int width = size.width;
        final int height = size.height;
        mDecoding = true;
        mDecodeExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final String text = decode(data, width, height);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // isFinishing prevents setting a result after the activity has already
                        // finished, for example after a camera failure. A miss clears mDecoding so
                        // the next frame is taken.
                        if (text != null && !isFinishing()) {
                            Intent intent = new Intent();
                            intent.putExtra(BAR_CODE, text);
                            setResult(RESULT_OK, intent);
                            finish();
                        } else {
                            mDecoding = false;
                        }
                    }
                });
            }
        });
    }

    /**
     * Decodes one NV21 preview frame (its luminance plane); null when no code is found.
     */
    private String decode(byte[] data, int width, int height) {
        // A buffer shorter than width * height bytes cannot hold the luminance plane, so it is
        // treated as no code.
        if (data.length < width * height) {
            return null;
        }
        // The crop starts at (0, 0) and covers the whole frame; false means no horizontal
        // mirroring.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
        try {
            // decodeWithState sets the reader up with default hints on first use and reuses that
            // setup afterwards, which suits a stream of frames.
            Result result = mReader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
            return result.getText();
        } catch (ReaderException e) {
            return null;
        } finally {
            // Runs after every frame, found or not, clearing state the readers keep between calls.
            mReader.reset();
        }
    }
}
