/*
 * Sets up process-wide services when the application starts. The crash handler is installed in
 * every process. Device-id recording, app utilities, plugin setup and Bugly crash reporting run
 * only in the main process. The device id is written into the run config file before AppUtil is
 * initialized.
 */
package com.pi.webview_app.app;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.blankj.utilcode.util.DeviceUtils;
import com.blankj.utilcode.util.FileIOUtils;
import com.blankj.utilcode.util.PathUtils;
import com.blankj.utilcode.util.ProcessUtils;
import com.pi.api.platform.PluginInit;
import com.pi.constant.RunConfigJsonKey;
import com.pi.util.AppUtil;
import com.pi.util.JsonUtils;
import com.pi.webview_app.crash.CrashHandler;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class AppApplication extends Application {


    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Placed before the main-process check so that crashes in secondary processes are also
        // routed through this handler.
        CrashHandler.getInstance().init(getApplicationContext());
        if (ProcessUtils.isMainProcess()) {
            recordDeviceId();
            AppUtil.initApp(this);
            PluginInit.init();
            String buglyAppId = AppUtil.getConfigStr(RunConfigJsonKey.BUGLY_APP_ID);
            // A null or empty configured id falls back to the fixed literal, so Bugly is always
            // initialized with some id.
            if (TextUtils.isEmpty(buglyAppId)) {
                buglyAppId = "YOUR_BUGLY_APP_ID";
            }
            // The last argument turns off Bugly's debug mode.
            CrashReport.initCrashReport(getApplicationContext(), buglyAppId, false);
        }
    }

    // Stores the device id in run_config.txt under the external app data directory
    private void recordDeviceId() {
        String outFilesDir = PathUtils.getExternalAppDataPath();
        File file = new File(outFilesDir, "run_config.txt");
        String str = FileIOUtils.readFile2String(file);
        Map<String,Object> map;
        // A missing or empty file starts an empty map. Otherwise the existing JSON keys are kept
        // and only device_id is added or overwritten, so the other run config entries survive the
        // rewrite.
        if (TextUtils.isEmpty(str)) {
            map = new HashMap<>();
        } else {
            map = JsonUtils.jsonToMap(str);
        }
        map.put("device_id",DeviceUtils.getUniqueDeviceId());
        FileIOUtils.writeFileFromString(file,JsonUtils.objToJson(map));
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }
}
