/*
 * Checks what the application has set up once Robolectric starts it: its class, a config value,
 * the platform list, the SDK state left by the csj, ohy and tapdb initialisation, the device id in
 * run_config.txt, and the default crash handler. SDK state is read from private static fields
 * through ReflectionHelpers, and the private recordDeviceId is called on a new AppApplication to
 * show what a later start does to the file. The crash test replaces the handler's saved
 * mDefaultHandler with a recorder, and the last test checks that AppUtil tracks the resumed
 * activity.
 */
package com.pi.webview_app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.blankj.utilcode.util.DeviceUtils;
import com.blankj.utilcode.util.FileIOUtils;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.pi.plugin.interfaces.bean.SdkPlatformListBean;
import com.pi.plugin.interfaces.constant.SdkPlatform;
import com.pi.util.AppUtil;
import com.pi.webview_app.app.AppApplication;
import com.pi.webview_app.app.TrueApplication;
import com.pi.webview_app.crash.CrashHandler;
import com.tds.tapdb.sdk.TapDB;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void applicationStartsConfigPluginsDeviceIdAndCrashHandler() throws Exception {
        // Robolectric created the application as TrueApplication before the test began.
        assertTrue(RuntimeEnvironment.getApplication() instanceof TrueApplication);
        assertEquals("com.pi.webview_app", AppUtil.getApp().getPackageName());
        assertEquals("https://example.com/", AppUtil.getConfigStr("first_url"));

        List<String> names = new ArrayList<>();
        for (SdkPlatformListBean.SdkPlatformBean bean : SdkPlatform.getSdkPlatformListBean().list) {
            names.add(bean.name);
        }
        // The shipped config lists eight platforms in this order, the order PluginUtilsTest
        // expects the init plugins in.
        assertEquals(List.of("csj", "ohy", "tapdb", "quicksdk", "aliyunpush", "qq", "testweiyan", "testpi"), names);
        Object csj = ReflectionHelpers.getStaticField(com.pi.plugin_ad_bytedance.SdkInstance.class, "sSdkInstance");
        assertNotNull(((com.pi.plugin_ad_bytedance.SdkInstance) csj).getSDKInstance());
        // The bytedance SDK config holds the app id 5000001.
        assertEquals("5000001", ReflectionHelpers.getField(ReflectionHelpers.getStaticField(TTAdSdk.class, "sConfig"), "appId"));
        Object ohy = ReflectionHelpers.getStaticField(com.pi.plugin_ad_ohy.SdkInstance.class, "sSdkInstance");
        assertTrue(((com.pi.plugin_ad_ohy.SdkInstance) ohy).initSuccess);
        assertEquals("tapdb_app_id", ReflectionHelpers.getStaticField(TapDB.class, "sAppId"));
        assertEquals("default", ReflectionHelpers.getStaticField(TapDB.class, "sChannel"));

        // run_config.txt sits in the parent of the external cache directory.
        File runConfig = new File(AppUtil.getApp().getExternalCacheDir().getParentFile(), "run_config.txt");
        assertEquals(DeviceUtils.getUniqueDeviceId(), new JSONObject(FileIOUtils.readFile2String(runConfig)).getString("device_id"));
        // a later start keeps the file's other keys and writes the device id again
        FileIOUtils.writeFileFromString(runConfig, "{\"key5927\":\"16835\",\"device_id\":\"old\"}");
        // recordDeviceId is private, so it is reached by reflection on a fresh instance.
        ReflectionHelpers.callInstanceMethod(new AppApplication(), "recordDeviceId");
        JSONObject rewritten = new JSONObject(FileIOUtils.readFile2String(runConfig));
        assertEquals("16835", rewritten.getString("key5927"));
        assertEquals(DeviceUtils.getUniqueDeviceId(), rewritten.getString("device_id"));

        // The installed default handler is the CrashHandler singleton itself.
        assertSame(CrashHandler.getInstance(), Thread.getDefaultUncaughtExceptionHandler());
    }

    @Test
    public void crashIsWrittenToFileThenHandedToThePreviousHandler() {
        List<Throwable> handedOn = new ArrayList<>();
        CrashHandler handler = CrashHandler.getInstance();
        // Replacing the saved previous handler lets the test see what the crash handler passes on.
        ReflectionHelpers.setField(handler, "mDefaultHandler", (Thread.UncaughtExceptionHandler) (t, e) -> handedOn.add(e));
        RuntimeException crash = new RuntimeException("boom in game");
        handler.uncaughtException(new Thread("worker-7"), crash);

        // Crash reports go under files/crash; one file is expected, holding the thread name and
        // the exception message.
        File[] files = new File(AppUtil.getApp().getFilesDir(), "crash").listFiles();
        assertEquals(1, files.length);
        String text = FileIOUtils.readFile2String(files[0]);
        assertTrue(text, text.contains("thread: worker-7") && text.contains("boom in game"));
        // The previous handler receives the same exception object exactly once.
        assertEquals(List.of(crash), handedOn);
    }

    @Test
    public void resumedActivityBecomesTheCurrentOneThroughTheSharedCallbacks() {
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).create().start();
        // A created and started but not yet resumed activity is not the current one.
        assertNotSame(controller.get(), AppUtil.getCurrentActivity());
        controller.resume();
        // Resuming is what makes it the current activity.
        assertSame(controller.get(), AppUtil.getCurrentActivity());
    }
}
