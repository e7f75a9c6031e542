/*
 * Each test builds a Page, creates a bridge instance with create, and posts calls whose parameters
 * are a JSON array. It then reads the answer that arrives for the listener id that post returned.
 * Some tests call FileUtils, AssetsUtils and PathUtils directly instead of through the bridge.
 * Robolectric shadows fake the installed share target, a documents provider and battery
 * broadcasts. The log tests point the static run-config map at a local HTTP server and restore it
 * in finally, because that map outlives each test.
 */
package com.pi.jsvm;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.pm.ProviderInfo;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.util.Base64;

import com.blankj.utilcode.util.LogUtils;
import com.pi.util.AppUtil;
import com.pi.util.AssetsUtils;
import com.pi.util.FileUtils;
import com.pi.util.PathUtils;
import com.pi.util.PiResult;
import com.pi.webview.WebViewProxy;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/** Asset, File, Log, ShareNative and Battery, created through the bridge and called as a page calls them. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ScriptShadowWebView.class)
public class BaseApiTest {
    /**
     * The only share target the tests install; the chooser's inner intent must name exactly this
     * component, and the pick answer gives the label the code maps it to.
     */
    private static final ComponentName WX = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI");

    @Test
    public void assetReadsTextAndBase64() throws Exception {
        Page page = new Page();
        // Read straight from the assets so the expected text and bytes match the file the bridge
        // opens, whatever it holds.
        byte[] bytes = page.activity.getAssets().open("run_config.json").readAllBytes();
        int asset = page.create("Asset");
        Page.Answer text = page.answerFor(page.post("Asset", "getStringFromAsset", asset, "[\"run_config.json\"]"));
        assertEquals(0, text.code());
        // The text answer drops line breaks, so both \n and \r\n are removed from the expected
        // string before comparing.
        assertEquals(new String(bytes, UTF_8).replaceAll("\r?\n", ""), text.data().getString(0));
        Page.Answer base64 = page.answerFor(page.post("Asset", "getBase64FromAsset", asset, "[\"run_config.json\"]"));
        // The Base64 answer keeps every byte, line breaks included, so it is checked after
        // decoding rather than as text.
        assertArrayEquals(bytes, Base64.decode(base64.data().getString(0), Base64.DEFAULT));
    }

    @Test
    public void fileReadsBase64AndDeletesFiles() throws Exception {
        Page page = new Page();
        File a = new File(page.activity.getFilesDir(), "a.bin");
        File dir = new File(page.activity.getFilesDir(), "dir");
        // 0xff is included so that any signed or text decoding of the bytes would change the
        // decoded result.
        Files.write(a.toPath(), new byte[]{1, 2, 3, (byte) 0xff});
        // mkdirs and createNewFile both return true only when they create something, so this also
        // proves the directory starts absent and ends non-empty.
        assertTrue(new File(dir, "b.txt").getParentFile().mkdirs() && new File(dir, "b.txt").createNewFile());
        int file = page.create("File");
        // Built with JSONArray so the path is escaped; the second value, 4, equals the number of
        // bytes written.
        Page.Answer got = page.answerFor(page.post("File", "getBase64FromLocalFile", file, new JSONArray().put(a.getPath()).put(4).toString()));
        assertArrayEquals(new byte[]{1, 2, 3, (byte) 0xff}, Base64.decode(got.data().getString(0), Base64.DEFAULT));

        // deleteMore takes one parameter, an array of paths, hence the nested array; dir still
        // holds b.txt, so a non-empty directory must be removed too.
        send(page, "File", "deleteMore", file, new JSONArray().put(new JSONArray().put(a.getPath()).put(dir.getPath())).toString());
        assertFalse(a.exists());
        assertFalse(dir.exists());
    }

    @Test
    public void fileUtilsEncodeAReadFileAndAssetsUtilsReportAFailedCopy() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File a = new File(app.getFilesDir(), "a.bin");
        Files.write(a.toPath(), new byte[]{1, 2, 3});
        List<PiResult<String>> got = new ArrayList<>();
        // The callback adds each PiResult to the list, and the first one is checked for code 0 and
        // the three encoded bytes.
        FileUtils.getBase64FromLocalFile(got::add, a.getPath(), 100);
        assertEquals(0, got.get(0).code);
        assertArrayEquals(new byte[]{1, 2, 3}, Base64.decode(got.get(0).data, Base64.DEFAULT));
        // Copying an asset that does not exist returns null instead of throwing.
        assertNull(AssetsUtils.copyFromAssets("none.json", app.getFilesDir()));
    }

    @Test
    public void pathUtilsResolvesFileUrisAndDocumentIdsOfNewerVersions() {
        Application app = RuntimeEnvironment.getApplication();
        ProviderInfo downloads = new ProviderInfo(); // the system's Downloads documents provider
        // Registering this authority with the documents-provider intent filter lets
        // DocumentsContract accept uris of it as document uris.
        downloads.authority = downloads.name = "com.android.providers.downloads.documents";
        downloads.packageName = app.getPackageName();
        shadowOf(app.getPackageManager()).addOrUpdateProvider(downloads);
        shadowOf(app.getPackageManager()).addIntentFilterForProvider(new ComponentName(app, downloads.name), new IntentFilter(DocumentsContract.PROVIDER_INTERFACE));
        assertEquals("/sdcard/a.png", PathUtils.getPathByUriPath("file:///sdcard/a.png"));
        String raw = "raw:/storage/emulated/0/Download/a.pdf";
        // A document id of the form raw:<path> resolves to the text after the four-character raw:
        // prefix, here /storage/emulated/0/Download/a.pdf.
        assertEquals(raw.substring(4), PathUtils.getPathByUri(DocumentsContract.buildDocumentUri(downloads.authority, raw)));
    }

    @Test
    public void logUploadsTheChosenLogFileToTheConfiguredServer() throws Exception {
        Page page = new Page();
        // Server threads add entries while the test thread reads them, hence the copy-on-write
        // list.
        List<String> requests = new CopyOnWriteArrayList<>();
        // Lets the test switch the reply from 200 to 500 without restarting the server.
        AtomicInteger status = new AtomicInteger(200);
        // Port 0 takes any free port; the actual port is read back when the upload address is
        // built.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Path and raw body are recorded together so the checks can see the path, the
            // multipart file name and the log text.
            requests.add(exchange.getRequestURI().getPath() + " " + new String(exchange.getRequestBody().readAllBytes(), UTF_8));
            // A length of -1 sends the status with no response body.
            exchange.sendResponseHeaders(status.get(), -1);
            exchange.close();
        });
        server.start();
        // Saved so finally can put the original address back into the static map that later tests
        // share.
        String configured = runConfig().get("key4104");
        try {
            runConfig().put("key4104", "http://127.0.0.1:" + server.getAddress().getPort() + "/log/");
            // The name uses the logger's own directory and prefix plus a date part; that date
            // part, without underscores, reappears after the ps7_ prefix in the uploaded name.
            File log = new File(LogUtils.getConfig().getDir(), LogUtils.getConfig().getFilePrefix() + "_2099_01_02_test.txt");
            assertTrue(log.getParentFile().exists() || log.getParentFile().mkdirs());
            Files.write(log.toPath(), "newest log line".getBytes(UTF_8));
            int id = page.create("Log");

            // The parameters are a log index and a name prefix: index 0 selects the file just
            // written, and ps7 starts the uploaded file name.
            Page.Answer sent = page.answerFor(page.post("Log", "notifySendLog", id, "[0, \"ps7\"]"));
            assertEquals(0, sent.code());
            // A successful upload answers code 0 with an empty data array as the third argument.
            assertEquals("[]", sent.args.get(2));
            String request = requests.get(0);
            // The address is configured with a trailing slash, yet the recorded path is exactly
            // /log.
            assertTrue(request, request.startsWith("/log "));
            assertTrue(request, request.contains("filename=\"LogClientAndroid/ps7_20990102.log\""));
            assertTrue(request, request.contains("newest log line"));

            // With the server now answering 500, the same call answers code 2 and puts the
            // response code in its message.
            status.set(500);
            Page.Answer refused = page.answerFor(page.post("Log", "notifySendLog", id, "[0, \"ps7\"]"));
            assertEquals(2, refused.code());
            assertEquals("响应码:500", refused.data().getString(0));
        } finally {
            // Restored even when an assertion fails, since the map is static.
            runConfig().put("key4104", configured);
            // A delay of 0 stops the server at once.
            server.stop(0);
        }
    }

    @Test
    public void logAnswersAnErrorWithoutUploadAddressOrLogFile() throws Exception {
        Page page = new Page();
        int id = page.create("Log");
        // An index far beyond the available log files answers code 2, and the message names that
        // index.
        Page.Answer tooFar = page.answerFor(page.post("Log", "notifySendLog", id, "[1000, \"ps\"]"));
        assertEquals(2, tooFar.code());
        assertTrue(tooFar.data().getString(0).startsWith("无法获取索引为1000的日志文件"));
        // The key is removed rather than blanked, and it is put back before any assertion, so a
        // failure cannot leave it missing.
        String configured = runConfig().remove("key4104");
        Page.Answer noAddress = page.answerFor(page.post("Log", "notifySendLog", id, "[0, \"ps\"]"));
        runConfig().put("key4104", configured);
        assertEquals(2, noAddress.code());
        assertEquals("Log上传地址配置为空", noAddress.data().getString(0));
    }

    @Test
    public void shareTextOffersTheWhitelistedAppAndAnswersTheOneChosen() throws Exception {
        Page page = new Page();
        // Without an activity handling ACTION_SEND for this type, shareText answers an error
        // instead, as the next test shows.
        installShareTarget(page, "text/plain");
        int share = page.create("ShareNative");
        // The listener id is kept because the answer only comes once the chooser reports a pick.
        int listener = page.post("ShareNative", "shareText", share, "[\"hi there\"]");

        Intent chooser = shadowOf(page.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real share intent in EXTRA_INTENT, aimed directly at the installed
        // component.
        Intent target = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(WX, target.getComponent());
        assertEquals("hi there", target.getStringExtra(Intent.EXTRA_TEXT));
        // The system chooser reports the app the user picked.
        IntentSender picked = chooser.getParcelableExtra(Intent.EXTRA_CHOOSER_RESULT_INTENT_SENDER);
        // The picked component goes back in EXTRA_CHOSEN_COMPONENT, which releases the pending
        // answer for the listener.
        picked.sendIntent(page.activity, 0, new Intent().putExtra(Intent.EXTRA_CHOSEN_COMPONENT, WX), null, null);
        Page.Answer answer = page.answerFor(listener);
        assertEquals(0, answer.code());
        // The answer carries the label the code maps this component to, not its package name.
        assertEquals("微信朋友", answer.data().getString(0));
    }

    @Test
    public void shareImageSendsAProviderUriOrAnswersAnError() throws Exception {
        Page page = new Page();
        int share = page.create("ShareNative");
        // No share target is installed yet, so even text sharing answers code 2.
        Page.Answer noApp = page.answerFor(page.post("ShareNative", "shareText", share, "[\"hi\"]"));
        assertEquals(2, noApp.code());
        assertEquals("没有对应分享的界面", noApp.data().getString(0));
        // A path to a missing file is refused with code 2.
        Page.Answer noImage = page.answerFor(page.post("ShareNative", "shareImage", share, "[\"/no/such.png\"]"));
        assertEquals(2, noImage.code());
        assertEquals("要分享的图片路径有误", noImage.data().getString(0));

        installShareTarget(page, "image/*");
        File image = new File(page.activity.getFilesDir(), "shot.png");
        Files.write(image.toPath(), new byte[]{1});
        // No answer is awaited here; the check is on the intent that was started.
        page.post("ShareNative", "shareImage", share, new JSONArray().put(image.getPath()).toString());
        Intent target = shadowOf(page.activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The image is shared as a content uri from the app's file provider, and reading it back
        // through the resolver must give the byte written.
        Uri stream = target.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.pi.webview_app.android7.pi_file_provider", stream.getAuthority());
        assertArrayEquals(new byte[]{1}, page.activity.getContentResolver().openInputStream(stream).readAllBytes());
    }

    @Test
    public void batteryAnswersLevelAndChargingAndTheirChanges() throws Exception {
        Page page = new Page();
        Application app = page.activity.getApplication();
        // The broadcast is sticky, so the Battery instance created next can read the current state
        // at once: 37 of 50 is 74 percent.
        app.sendStickyBroadcast(battery(37, 50));
        int id = page.create("Battery");
        JSONObject level = page.answerFor(page.post("Battery", "getLevel", id, "[]")).data().getJSONObject(0);
        assertEquals(37, level.getInt("level"));
        assertEquals(50, level.getInt("scale"));
        assertEquals(74, level.getInt("percent"));
        // plugged is 0 in the broadcast, and isCharging answers false.
        assertFalse(page.answerFor(page.post("Battery", "isCharging", id, "[]")).data().getBoolean(0));

        int levels = page.post("Battery", "registerBatteryLevel", id, "[]");
        int charge = page.post("Battery", "registerBatteryCharge", id, "[]");
        // Registering for charge changes answers the current state at once, before any new
        // broadcast.
        assertFalse(page.answerFor(charge).data().getBoolean(0));
        // A plain broadcast now reaches the registered receiver: 40 of 50 answers 80 percent.
        app.sendBroadcast(battery(40, 50));
        assertEquals(80, page.answerFor(levels).data().getJSONObject(0).getInt("percent"));
        // Only a power-connected broadcast is sent, and it alone turns the charge answer to true.
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        assertTrue(page.answerFor(charge).data().getBoolean(0));

        // A Battery receiver stays registered after only the level listener is removed, and is
        // gone once the charge listener is removed too.
        assertTrue(batteryReceiverRegistered(app));
        send(page, "Battery", "unRegisterBatteryLevel", id, "[]");
        assertTrue(batteryReceiverRegistered(app));
        send(page, "Battery", "unRegisterBatteryCharge", id, "[]");
        assertFalse(batteryReceiverRegistered(app));
    }

    /** A call without a callback: the page posts listener id 0 and gets no answer. */
    static void send(Page page, String className, String method, int id, String params) {
        ((WebViewProxy) page.shadow().getJavascriptInterface("JSBridge")).postMessage(className, method, id, 0, params);
        // Callers check side effects, such as deleted files, right after send returns, so idle
        // runs before it does.
        Page.idle();
    }

    private static Map<String, String> runConfig() {
        // The private static run-config map is read by reflection and changed in place, so the
        // code under test sees the change, and each change has to be undone.
        return ReflectionHelpers.getStaticField(AppUtil.class, "sRunConfigMap");
    }

    private static void installShareTarget(Page page, String type) throws Exception {
        ShadowPackageManager pm = shadowOf(page.activity.getPackageManager());
        // The activity is added only if absent, so a second call for another mime type just adds a
        // filter.
        pm.addActivityIfNotPresent(WX);
        pm.addIntentFilterForActivity(WX, new IntentFilter(Intent.ACTION_SEND, type));
    }

    private static boolean batteryReceiverRegistered(Application app) {
        // The check matches a class-name prefix, so nested or anonymous receiver classes under the
        // Battery class count as well.
        return shadowOf(app).getRegisteredReceivers().stream()
                .anyMatch(r -> r.getBroadcastReceiver().getClass().getName().startsWith("com.pi.api.device.Battery"));
    }

    private static Intent battery(int level, int scale) {
        // plugged is always 0 here, so every battery broadcast from this helper reports no
        // charger.
        return new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", level).putExtra("scale", scale).putExtra("plugged", 0);
    }
}
