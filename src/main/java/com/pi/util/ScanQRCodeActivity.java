/*
 * A full-screen QR scanner that reports one outcome through a static PiCallback. The outcome is
 * the decoded text with PI_OK, PI_FAIL when the camera cannot open, or PI_CANCEL on back or close.
 * The callback must be registered with setOnScanQRCodeSuccessListener before the activity starts,
 * and onDestroy clears it. Text comes either from the live camera or from a gallery image decoded
 * by the same ZXingView, and both paths end in the delegate below. That delegate also shows or
 * hides the flashlight button as ambient brightness changes.
 */
package com.pi.util;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import cn.bingoogolapple.qrcode.core.QRCodeView;
import cn.bingoogolapple.qrcode.zxing.ZXingView;

import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;

import java.util.List;

public class ScanQRCodeActivity extends AppCompatActivity implements View.OnClickListener {
    private ZXingView mZXingView;
    private ImageView mIvFlashlight;

    /**
     * mIsDark changes only when the camera reports brightness, and mIsOpenFlashlight changes only
     * when the button is tapped. Together they decide the button's visibility in
     * controlFlashlight.
     */
    private boolean mIsDark; // 环境是否黑暗
    private boolean mIsOpenFlashlight; //是否打开闪光灯

    private QRCodeView.Delegate mDelegate = new QRCodeView.Delegate() {
        @Override
        public void onScanQRCodeSuccess(String result) {
            // Success reports and then closes the activity, so one launch yields one result.
            if (sCallback != null) sCallback.on(new PiResult<>(PiResult.PI_OK, null, result));
            finish();
        }

        @Override
        public void onCameraAmbientBrightnessChanged(boolean isDark) {
            mIsDark = isDark;
            // Passing false marks this as a brightness change rather than a tap, so it only shows
            // or hides the button and never switches the torch.
            controlFlashlight(false);
        }

        @Override
        public void onScanQRCodeOpenCameraError() {
            if (sCallback != null) sCallback.on(new PiResult<>(PiResult.PI_FAIL, "扫描失败", null));
            finish();
        }
    };
    /**
     * Static so the caller can register it before the activity exists. It then lives until
     * onDestroy sets it to null.
     */
    private static PiCallback<String> sCallback;
    private OnResultCallbackListener<LocalMedia> mChoosePicListener = new OnResultCallbackListener<LocalMedia>() {
        @Override
        public void onResult(List<LocalMedia> result) {
            // Only the first picked item is used, and an empty or null pick does nothing.
            // Cancelling is ignored and leaves the scanner running; a decoded image reports
            // through mDelegate like a camera scan.
            if (result != null && result.size() > 0) {
                String path = result.get(0).getPath();
                mZXingView.decodeQRCode(path);
            }
        }

        @Override
        public void onCancel() {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_qrcode);

        initView();
    }

    private void initView() {
        findViewById(R.id.iv_close).setOnClickListener(this);
        findViewById(R.id.iv_album).setOnClickListener(this);
        mIvFlashlight = findViewById(R.id.iv_flashlight);
        mIvFlashlight.setOnClickListener(this);

        mZXingView = findViewById(R.id.zx_scan_qr_code);
        mZXingView.setDelegate(mDelegate);
    }

    @Override
    protected void onStart() {
        // The camera starts here and stops in onStop, so coming back from the gallery picker
        // restarts both preview and recognition.
        super.onStart();
        mZXingView.startCamera(); // 打开后置摄像头开始预览，但是并未开始识别

        mZXingView.showScanRect(); // 显示扫描框

        mZXingView.startSpot(); // 开始识别
    }

    @Override
    protected void onStop() {
        super.onStop();
        mZXingView.stopCamera(); // 关闭摄像头预览，并且隐藏扫描框
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mZXingView.onDestroy(); // 销毁二维码扫描控件
        // Once this is cleared, a later launch without a new registration reports nothing.
        sCallback = null;
    }

    @Override
    public void onBackPressed() {
        // super finishes the activity before the cancel result is sent. The close button reaches
        // this same path.
        super.onBackPressed();
        if (sCallback != null) sCallback.on(new PiResult<>(PiResult.PI_CANCEL, "用户取消扫描", null));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_close) {
            onBackPressed();
        } else if (id == R.id.iv_flashlight) {
            controlFlashlight(true);
        } else if (id == R.id.iv_album) {
            CameraUtils.openGallery(1, false, 0, 0, mChoosePicListener);
        }
    }

    /**
     * 设置二维码扫描结果回调
     *
     * @param cb 回调
     */
    public static void setOnScanQRCodeSuccessListener(PiCallback<String> cb) {
        sCallback = cb;
    }

    /**
     * With userControl true, a tap toggles the torch, and turning it off while the scene is not
     * dark also hides the button. With false, darkness shows the button and brightness hides it
     * unless the torch is on, so a lit torch keeps its switch visible.
     */
    private void controlFlashlight(boolean userControl) {
        if (userControl) {
            if (mIsOpenFlashlight) {
                mZXingView.closeFlashlight(); // 关闭闪光灯
                mIsOpenFlashlight = false;
                if (!mIsDark) {
                    mIvFlashlight.setVisibility(View.INVISIBLE);
                }
            } else {
                mZXingView.openFlashlight(); // 打开闪光灯
                mIsOpenFlashlight = true;
            }
        } else {
            if (mIsDark) {
                mIvFlashlight.setVisibility(View.VISIBLE);
            } else {
                if (!mIsOpenFlashlight) {
                    mIvFlashlight.setVisibility(View.INVISIBLE);
                }
            }
        }
    }
}
