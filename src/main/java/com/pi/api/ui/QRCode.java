/*
 * Scans a QR code after asking for camera permission. On grant it registers the callback with
 * ScanQRCodeActivity and launches that activity from the context's current activity; on denial it
 * reports a failure. The scan result itself reaches the callback from ScanQRCodeActivity, not from
 * this class.
 */
package com.pi.api.ui;

import android.app.Activity;
import android.content.Intent;

import com.blankj.utilcode.constant.PermissionConstants;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.PermissionUtils;
import com.pi.jsvm.IApiContext;
import com.pi.util.PiCallback;
import com.pi.util.PiResult;
import com.pi.util.ScanQRCodeActivity;

import java.util.List;

public class QRCode {
    
    private final IApiContext mApiContext;

    public QRCode(IApiContext apiContext){
        mApiContext = apiContext;
    }

    /**
     * 扫描二维码
     *
     * @param cb 回调结果 -> res：扫码内容 ｜ err：错误回调
     */
    public void scan(PiCallback<String> cb) {
        PermissionUtils.permission(PermissionConstants.CAMERA)
                .callback(new PermissionUtils.FullCallback() {
                    @Override
                    public void onGranted(List<String> granted) {
                        LogUtils.d("权限授予");
                        // The listener is set before the activity starts, so it is in place when
                        // the scan completes.
                        ScanQRCodeActivity.setOnScanQRCodeSuccessListener(cb);
                        Activity activity = mApiContext.getActivity();
                        Intent intent = new Intent(activity, ScanQRCodeActivity.class);
                        activity.startActivity(intent);
                    }

                    @Override
                    public void onDenied(List<String> deniedForever, List<String> denied) {
                        LogUtils.d("权限拒绝");
                        // Permanently and temporarily denied cases both take this path and get the
                        // same failure result.
                        cb.on(new PiResult<>(PiResult.PI_FAIL, "扫描需要相机权限,权限被拒绝", null));
                    }
                })
                .request();

    }
}
