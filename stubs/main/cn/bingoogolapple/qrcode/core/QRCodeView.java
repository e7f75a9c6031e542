// Stand-in for the BGAQRCode SDK's QRCodeView: camera preview (android.hardware.Camera) with a scan box, frame
// scanning, torch and decoding of an image file; the decoding itself is the subclass's (ZXingView).
package cn.bingoogolapple.qrcode.core;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;

import java.util.List;

public abstract class QRCodeView extends FrameLayout implements SurfaceHolder.Callback, Camera.PreviewCallback {
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final SurfaceView mSurfaceView;
    private final View mScanRect;
    private Delegate mDelegate;
    private Camera mCamera;
    private boolean mSurfaceReady;
    private boolean mSpotting;
    private boolean mIsDark;

    public QRCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mSurfaceView = new SurfaceView(context);
        mSurfaceView.getHolder().addCallback(this);
        addView(mSurfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // The SDK's QRCodeView draws its scan box through a ScanBoxView styled by XML attributes.
        // This stub ignores attrs beyond passing them to FrameLayout and draws a plain green
        // square, 240 dp on a side.
        GradientDrawable box = new GradientDrawable();
        box.setStroke(4, Color.GREEN);
        mScanRect = new View(context);
        mScanRect.setBackground(box);
        mScanRect.setVisibility(GONE);
        int size = (int) (240 * getResources().getDisplayMetrics().density);
        addView(mScanRect, new LayoutParams(size, size, Gravity.CENTER));
    }

    public void setDelegate(Delegate delegate) {
        mDelegate = delegate;
    }

    /**
     * Opens the back camera and shows its preview (no scanning yet); no camera -> onScanQRCodeOpenCameraError.
     */
    public void startCamera() {
        try {
            mCamera = Camera.open();
        } catch (RuntimeException e) {
            mCamera = null;
        }
        if (mCamera == null) {
            mDelegate.onScanQRCodeOpenCameraError();
            return;
        }
        mCamera.setDisplayOrientation(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? 90 : 0);
        startPreview();
    }

    private void startPreview() {
        if (mCamera == null || !mSurfaceReady) {
            return;
        }
        try {
            mCamera.setPreviewDisplay(mSurfaceView.getHolder());
            mCamera.startPreview();
        } catch (Exception e) {
            mDelegate.onScanQRCodeOpenCameraError();
        }
    }

    /**
     * Closes the camera and hides the scan box.
     */
    public void stopCamera() {
        mSpotting = false;
        mScanRect.setVisibility(GONE);
        if (mCamera != null) {
            mCamera.setOneShotPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    public void showScanRect() {
        mScanRect.setVisibility(VISIBLE);
    }

    /**
     * Starts decoding preview frames, one at a time, until one holds a code.
     */
    public void startSpot() {
        mSpotting = true;
        if (mCamera != null) {
            mCamera.setOneShotPreviewCallback(this);
        }
    }

    public void openFlashlight() {
        setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
    }

    public void closeFlashlight() {
        setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
    }

    private void setFlashMode(String mode) {
        if (mCamera == null) {
            return;
        }
        Camera.Parameters parameters = mCamera.getParameters();
        List<String> modes = parameters.getSupportedFlashModes();
        if (modes != null && modes.contains(mode)) {
            parameters.setFlashMode(mode);
            mCamera.setParameters(parameters);
        }
    }

    public void onDestroy() {
        stopCamera();
    }

    /**
     * Decodes the image file off the main thread and answers onScanQRCodeSuccess with its text (null when none).
     */
    public void decodeQRCode(final String path) {
        new Thread(() -> {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            options.inSampleSize = Math.max(1, Math.max(options.outWidth, options.outHeight) / 1500);
            options.inJustDecodeBounds = false;
            Bitmap bitmap = BitmapFactory.decodeFile(path, options);
            final String text = bitmap == null ? null : processBitmapData(bitmap);
            mHandler.post(() -> mDelegate.onScanQRCodeSuccess(text));
        }).start();
    }

    @Override
    public void onPreviewFrame(final byte[] data, final Camera camera) {
        final Camera.Size size = camera.getParameters().getPreviewSize();
        checkBrightness(data, size.width * size.height);
        new Thread(() -> {
            final String text = processData(data, size.width, size.height);
            mHandler.post(() -> {
                if (!mSpotting || mCamera != camera) {
                    return;
                }
                if (text != null) {
                    mSpotting = false;
                    mDelegate.onScanQRCodeSuccess(text);
                } else {
                    camera.setOneShotPreviewCallback(this);
                }
            });
        }).start();
    }

    /**
     * Mean of the frame's luminance (Y) bytes, sampled; tells the delegate when it crosses dark / light.
     */
    private void checkBrightness(byte[] data, int pixels) {
        long sum = 0;
        for (int i = 0; i < pixels; i += 10) {
            sum += data[i] & 0xff;
        }
        boolean dark = sum * 10 / pixels < 60;
        if (dark != mIsDark) {
            mIsDark = dark;
            mDelegate.onCameraAmbientBrightnessChanged(dark);
        }
    }

    /**
     * Text of the code in an NV21 preview frame, null when there is none.
     */
    protected abstract String processData(byte[] data, int width, int height);

    /**
     * Text of the code in the bitmap, null when there is none.
     */
    protected abstract String processBitmapData(Bitmap bitmap);

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mSurfaceReady = true;
        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mSurfaceReady = false;
        if (mCamera != null) {
            mCamera.stopPreview();
        }
    }

    public interface Delegate {

        void onScanQRCodeSuccess(String result);

        void onCameraAmbientBrightnessChanged(boolean isDark);

        void onScanQRCodeOpenCameraError();
    }
}
