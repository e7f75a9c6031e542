/*
 * Runs the app's update check under Robolectric against a local HTTP server. Before each test the
 * server answers /version with a JSON array naming remoteVersion and its APK URL, and /files/ with
 * a fixed byte array. A zip holding a cfg asset that points at /version is added to the
 * application's asset paths, and the saved asset set is put back after each test. Each test sets
 * remoteVersion, starts a check, and then polls the main looper with waitFor until a dialog, a
 * started activity, a toast or a counter shows the expected outcome.
 */
package com.pi.webview_app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ApkAssets;
import android.content.res.AssetManager;
import android.os.Looper;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.blankj.utilcode.util.Utils;
import com.pi.game.GameScreenTest.Exits;
import com.pi.util.UpdateManager;
import com.pi.util.UpdateManagerForPi;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** The update check with a `cfg` asset (added to the app's assets as a one-entry asset zip) and a local server. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Exits.class, instrumentedPackages = "com.blankj.utilcode.util")
public class UpdateTest {
    /**
     * 10000 zero bytes. The download text below expects 10000 / 1024 = 9.765625, which is shown as
     * 9.77KB.
     */
    private static final byte[] APK = new byte[10000];

    private HttpServer server;
    private ApkAssets[] appAssets;
    /**
     * The test thread writes this and the server's handler thread reads it, so volatile makes each
     * new value visible to the next /version request.
     */
    private volatile String remoteVersion;

    @Before
    public void serveVersionAndApk() throws Exception {
        // The exit counter is static and survives from earlier tests, so it starts again from zero
        // here.
        Exits.exits = 0;
        Utils.init(RuntimeEnvironment.getApplication()); // blankj keeps the Application of an earlier test in a static
        // Port 0 lets the system choose a free port, so the base URL is read back from the bound
        // address afterwards.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        // The body is built on each request rather than once. For example, remoteVersion "1.0.1"
        // yields the URL base/files/game-1.0.1.apk.
        server.createContext("/version", ex -> reply(ex,
                ("[{\"apk\":[\"" + remoteVersion + "\",\"\",\"\",\"" + base + "/files/game-" + remoteVersion + ".apk\"]}]")
                        .getBytes(StandardCharsets.UTF_8)));
        // Every path under /files/ gets the same bytes. HttpServer picks the context with the
        // longest matching prefix, so a test can override a single file.
        server.createContext("/files/", ex -> reply(ex, APK));
        server.start();

        File zip = new File(RuntimeEnvironment.getApplication().getCacheDir(), "cfg.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // The entry sits under assets/ in APK layout, so once the zip is added as an asset
            // path it is readable as the asset named cfg.
            out.putNextEntry(new ZipEntry("assets/cfg"));
            out.write(("[{\"cfg\":[\"\",\"\",\"\",\"" + base + "/version\"]}]").getBytes(StandardCharsets.UTF_8));
        }
        AssetManager assets = RuntimeEnvironment.getApplication().getAssets();
        // Saved before the zip is added, so stop() can restore exactly the original set.
        appAssets = assets.getApkAssets();
        assets.addAssetPath(zip.getPath());
    }

    private static void reply(HttpExchange ex, byte[] bytes) throws IOException {
        // The declared length equals the body length, so the client reads the complete reply.
        ex.sendResponseHeaders(200, bytes.length);
        ex.getResponseBody().write(bytes);
        ex.close();
    }

    @After
    public void stop() {
        // Without this restore, the cfg zip would stay on the application's asset paths after this
        // test.
        RuntimeEnvironment.getApplication().getAssets().setApkAssets(appAssets, true);
        server.stop(0);
    }

    /**
     * Each pass idles the main looper so posted work (dialogs, progress updates) runs on the test
     * thread. The 20 ms sleep gives the server and download threads time to work. The loop fails
     * once 5 seconds have passed.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /** Waits for a dialog other than the one given to be shown. */
    private static AlertDialog dialogAfter(AlertDialog previous) throws InterruptedException {
        // The comparison is by identity. Passing null waits for the first dialog of any kind.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != previous);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void newerVersionIsNoticedDownloadedWithProgressAndInstalled() throws Exception {
        remoteVersion = "1.0.1";
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // Launching with the launcher intent starts the check. The expected message shows the
        // installed version as 1.0.0.
        Robolectric.buildActivity(SplashActivity.class, launcher).setup();
        AlertDialog notice = dialogAfter(null);
        assertEquals("当前版本为:1.0.0\n最新版本为:1.0.1", shadowOf(notice).getMessage().toString());
        assertEquals("更新", notice.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());

        notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AlertDialog download = dialogAfter(notice);
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // peek waits without taking the intent, and the next line then takes it.
        waitFor(() -> app.peekNextStartedActivity() != null);
        Intent install = app.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(install.getData().toString().endsWith("/game-1.0.1.apk"));
        File apk = new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), "game-1.0.1.apk");
        // The complete 10000 bytes landed in the external cache dir under the name taken from the
        // URL.
        assertEquals(APK.length, apk.length());
        assertEquals(100, ((ProgressBar) download.findViewById(com.pi.util.R.id.update_progress)).getProgress());
        assertEquals("100%", ((TextView) download.findViewById(com.pi.util.R.id.tv_current_bili)).getText().toString());
        assertEquals("9.77KB/9.77KB", ((TextView) download.findViewById(com.pi.util.R.id.tv_current_progress)).getText().toString());
    }

    @Test
    public void remoteVersionDecidesBetweenGameErrorAndForcedOrOptionalUpdate() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // An array, so the lambdas can increment the count.
        int[] intoGame = {0};
        UpdateManagerForPi update = new UpdateManagerForPi(activity);

        remoteVersion = "1.0.0";
        update.checkUpdate(() -> intoGame[0]++);
        // An equal remote version goes straight into the game and shows no dialog.
        waitFor(() -> intoGame[0] == 1);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        remoteVersion = "0.9.9";
        update.checkUpdate(() -> intoGame[0]++);
        // A lower remote version shows an error dialog, and its positive button exits.
        AlertDialog error = dialogAfter(null);
        assertEquals("比较本地和远端版本时出现版本降低错误", shadowOf(error).getMessage().toString());
        error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> Exits.exits == 1);

        remoteVersion = "1.1.0"; // minor number up: a forced update, whose negative button exits
        update.checkUpdate(() -> intoGame[0]++);
        // The error dialog is still the latest one, so the test waits for a different dialog.
        AlertDialog big = dialogAfter(error);
        assertEquals("退出", big.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        big.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor(() -> Exits.exits == 2);

        remoteVersion = "1.0.2"; // patch number up: optional, cancelling goes on into the game
        update.checkUpdate(() -> intoGame[0]++);
        AlertDialog small = dialogAfter(big);
        assertEquals("取消", small.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        small.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor(() -> intoGame[0] == 2);
        // Still 2, so cancelling the optional update did not exit.
        assertEquals(2, Exits.exits);
    }

    @Test
    public void downloadAnsweredWithAnErrorStatusFailsAndInstallsNothing() throws Exception {
        remoteVersion = "1.0.1";
        // Being longer than /files/, this context wins for this one file and answers with a 404
        // and an HTML body.
        server.createContext("/files/game-1.0.1.apk", ex -> {
            byte[] page = "<html>Not Found</html>".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(404, page.length);
            ex.getResponseBody().write(page);
            ex.close();
        });
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        new UpdateManagerForPi(activity).checkUpdate(() -> { });
        AlertDialog notice = dialogAfter(null);
        notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // String.valueOf turns a null message into "null", so polling does not throw before the
        // message is set.
        waitFor(() -> "下载的安装包错误".equals(
                String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        // Nothing was started, so the failed download leads to no install.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** UpdateManager: its notice goes on the screen that checks, and a failure without a message is still told. */
    @Test
    public void updateManagerUsesTheCheckingScreenAndToastsAFailureWithoutMessage() throws Exception {
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/check", ex -> reply(ex, ("{\"versionName\":\"1.0.1\",\"updateContent\":\"fixes\","
                + "\"downloadUrl\":\"" + base + "/files/game-1.0.1.apk\"}").getBytes(StandardCharsets.UTF_8)));
        server.createContext("/empty", ex -> { // an empty body marked gzip: an EOFException without a message
            ex.getResponseHeaders().add("Content-Encoding", "gzip");
            ex.sendResponseHeaders(200, -1);
            ex.close();
        });
        // The instance is first created for an activity that is then destroyed. The check that
        // follows must still show its dialog on the second activity.
        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
        UpdateManager.getInstance(first.get());
        first.destroy();
        Activity second = Robolectric.buildActivity(Activity.class).setup().get();
        UpdateManager.getInstance(second).checkUpdate(base + "/check");
        Context owner = dialogAfter(null).getContext();
        // A dialog's context can be a wrapper around the activity, so the loop unwraps base
        // contexts until it reaches the Activity.
        while (!(owner instanceof Activity)) {
            owner = ((ContextWrapper) owner).getBaseContext();
        }
        assertSame(second, owner);

        UpdateManager.getInstance(second).checkUpdate(base + "/empty");
        waitFor(() -> ShadowToast.getLatestToast() != null);
        // The failure has no message of its own, yet a toast still appears.
        assertEquals("网络错误", ShadowToast.getTextOfLatestToast());
    }
}
