/*
 * Robolectric tests of BaseGameActivity, the screen that loads a page in a WebView. They cover the
 * first load with a Referer header, the failure dialog with retry and exit, the configured load
 * timeout, popup windows and the exit question on back. Each test points the run config's upload
 * address at a local HttpServer so uploads can be seen. AppUtils.exitApp is shadowed to count
 * exits. Every auto-test report is recorded with the code the real AutoTestManager returns. The
 * config map is restored after each test.
 */
package com.pi.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.LogUtils;
import com.pi.plugin_manager.AutoTestManager;
import com.pi.util.AppUtil;
import com.pi.util.PiCallback;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * instrumentedPackages makes Robolectric instrument these packages so the AppUtils and
 * AutoTestManager shadows take effect.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {GameScreenTest.Exits.class, GameScreenTest.ReportedProblems.class},
        instrumentedPackages = {"com.blankj.utilcode.util", "com.pi.plugin_manager"})
public class GameScreenTest {
    private HttpServer logServer;
    // A copy-on-write list, because the server thread adds uploads while waitFor reads them on the
    // test thread.
    private final List<String> uploads = new CopyOnWriteArrayList<>();
    // The live static map from AppUtil, edited in place; savedConfig is its copy from before each
    // test.
    private Map<String, String> config;
    private Map<String, String> savedConfig;

    /** AppUtils.exitApp ends the process (System.exit); here it is only counted. */
    @Implements(AppUtils.class)
    public static class Exits {
        public static int exits;

        @Implementation
        protected static void exitApp() {
            exits++;
        }
    }

    /** Records each auto-test report and what the real AutoTestManager answers it. */
    @Implements(AutoTestManager.class)
    public static class ReportedProblems {
        static final List<String> reports = new ArrayList<>();
        @RealObject AutoTestManager real;

        @Implementation
        protected void apiAction(PiCallback<JSONObject> cb, String sdkName, String webBack, String selenium,
                String service, String apiJson, int tag) {
            // Calls the real apiAction through the reflector with a callback that stores the
            // arguments and result code joined by "|", for example
            // testweiyan|problem|网页加载失败||致命|0|0. The caller's own callback is not passed on.
            reflector(Real.class, real).apiAction(result -> reports.add(String.join("|", sdkName, webBack, selenium,
                    service, apiJson, "" + tag, "" + result.code)), sdkName, webBack, selenium, service, apiJson, tag);
        }

        @ForType(AutoTestManager.class)
        interface Real {
            @Direct
            void apiAction(PiCallback<JSONObject> cb, String sdkName, String webBack, String selenium, String service,
                    String apiJson, int tag);
        }
    }

    @Before
    public void logServerInConfig() throws Exception {
        Exits.exits = 0;
        ReportedProblems.reports.clear();
        // Port 0 lets the system pick a free port, which is read back below for the config URL.
        logServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        logServer.createContext("/log", ex -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            // Each request is stored as its method, a space and its body, for example "POST "
            // followed by the uploaded text.
            ex.getRequestBody().transferTo(body);
            uploads.add(ex.getRequestMethod() + " " + body.toString(StandardCharsets.UTF_8));
            // Status 200 with length -1 sends no body; close ends the exchange so the client's
            // call completes.
            ex.sendResponseHeaders(200, -1);
            ex.close();
        });
        logServer.start();
        // Reads the private static field by reflection, so changes go straight into the map the
        // app reads.
        config = ReflectionHelpers.getStaticField(AppUtil.class, "sRunConfigMap");
        savedConfig = new HashMap<>(config);
        // Points the upload address at the local server's /log/ context on the chosen port.
        config.put("key4104", "http://127.0.0.1:" + logServer.getAddress().getPort() + "/log/");
    }

    @After
    public void restore() {
        // Refilling in place keeps the same map object that AppUtil's field refers to.
        config.clear();
        config.putAll(savedConfig);
        // stop(0) shuts the server down without waiting for open exchanges.
        logServer.stop(0);
    }

    private static BaseGameActivity start(Intent intent) {
        // setup drives the activity through create, start, resume and visible. idle then runs the
        // main-looper tasks posted during those steps.
        BaseGameActivity game = Robolectric.buildActivity(BaseGameActivity.class, intent).setup().get();
        idle();
        return game;
    }

    private static Intent asSplashStartsIt() {
        return new Intent(RuntimeEnvironment.getApplication(), BaseGameActivity.class);
    }

    private static WebView inner(BaseGameActivity game) {
        ViewGroup frame = game.findViewById(com.pi.webview.R.id.fl_web_view);
        // The game's WebView is the first child of the first container in fl_web_view; popups add
        // further containers.
        return (WebView) ((ViewGroup) frame.getChildAt(0)).getChildAt(0);
    }

    private static ProgressBar progress(BaseGameActivity game) {
        return game.findViewById(com.pi.webview.R.id.pb_progress);
    }

    private static void idle() {
        // Runs every main-looper task that is due now, without moving the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void later(long millis) {
        // Moves the main looper's clock forward and runs the tasks that come due. For example, a
        // task posted for 3000 ms runs once 3000 ms have passed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static String text(AlertDialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static void fail(WebView web) {
        String url = shadowOf(web).getLastLoadedUrl();
        // Replays a failed load as the WebView reports it: the error with code -2 and its
        // description, then onPageFinished for the same URL.
        shadowOf(web).getWebViewClient().onReceivedError(web, -2, "net::ERR_NAME_NOT_RESOLVED", url);
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls for up to 5 seconds and idles the main looper between checks so posted callbacks
        // can run. A slower condition fails with "timed out".
        long end = System.currentTimeMillis() + 5000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            idle();
        }
    }

    @Test
    public void firstUrlLoadsWithRefererProgressAndShowsTheGameFullScreenPortrait() {
        BaseGameActivity game = start(asSplashStartsIt());
        WebView web = inner(game);
        // With no EXTRA_LOAD_URL the default address loads, sent with itself as the Referer.
        assertEquals("https://example.com/", shadowOf(web).getLastLoadedUrl());
        assertEquals(Map.of("Referer", "https://example.com/"), shadowOf(web).getLastAdditionalHttpHeaders());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, game.getRequestedOrientation());
        assertTrue((game.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        // an https page's http scripts stay blocked
        assertEquals(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE, web.getSettings().getMixedContentMode());

        // Progress from the chrome client drives the bar. A finished page hides the bar and shows
        // the web frame.
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 40);
        assertEquals(40, progress(game).getProgress());
        shadowOf(web).getWebViewClient().onPageFinished(web, "https://example.com/");
        assertEquals(View.GONE, progress(game).getVisibility());
        assertEquals(View.VISIBLE, game.findViewById(com.pi.webview.R.id.fl_web_view).getVisibility());
        // the finished load cancelled the timeout
        later(20000);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void failedLoadOffersRetryOrExitUploadsTheLogAndReportsTheProblem() throws Exception {
        String url = "http://127.0.0.1/game/index.html";
        // EXTRA_LOAD_URL replaces the default address and is also sent as the Referer.
        BaseGameActivity game = start(asSplashStartsIt().putExtra(BaseGameActivity.EXTRA_LOAD_URL, url));
        WebView web = inner(game);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        Map<String, String> firstHeaders = shadowOf(web).getLastAdditionalHttpHeaders();
        assertEquals(Map.of("Referer", url), firstHeaders);

        waitFor(() -> !LogUtils.getLogFiles().isEmpty()); // the app's log file, written in the background
        fail(web);
        AlertDialog failure = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(failure.isShowing());
        // The dialog text joins the error code, description and URL as they were given to
        // onReceivedError.
        assertEquals("服务器连接失败:错误:-2 net::ERR_NAME_NOT_RESOLVED " + url, text(failure, com.pi.util.R.id.tv_dialog_content));
        assertEquals("退出", text(failure, com.pi.util.R.id.bt_dialog_cancel));
        assertEquals("重试", text(failure, com.pi.util.R.id.bt_dialog_sure));
        waitFor(() -> !uploads.isEmpty());
        // The upload is a POST whose body names the log client and a device. contains keeps the
        // check independent of the actual device id.
        assertTrue(uploads.get(0), uploads.get(0).startsWith("POST ") && uploads.get(0).contains("LogClientAndroid/DeviceID_"));
        // Exactly one report for the failure: the fields in apiAction order, tag 0, and result
        // code 0 from the real manager.
        assertEquals(List.of("testweiyan|problem|网页加载失败||致命|0|0"), ReportedProblems.reports);
        // the failure cancelled the timeout: no second dialog later
        later(20000);
        assertSame(failure, ShadowAlertDialog.getLatestAlertDialog());

        // Retry hides the dialog, shows the progress bar again and reloads the same URL, without
        // exiting.
        failure.findViewById(com.pi.util.R.id.bt_dialog_sure).performClick();
        assertFalse(failure.isShowing());
        assertEquals(View.VISIBLE, progress(game).getVisibility());
        // A different headers object shows that loadUrl was called again, even though the URL is
        // the same.
        assertNotSame(firstHeaders, shadowOf(web).getLastAdditionalHttpHeaders());
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        assertEquals(0, Exits.exits);

        // A second failure builds a new dialog, and its exit button calls AppUtils.exitApp once.
        fail(web);
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        assertNotSame(failure, again);
        again.findViewById(com.pi.util.R.id.bt_dialog_cancel).performClick();
        assertEquals(1, Exits.exits);
    }

    @Test
    public void timeoutFromConfigShowsTheFailureAndLaterCallbacksWaitForTheRetry() {
        // The value is in milliseconds: no dialog at 2900 ms, and the timeout dialog at 3000 ms.
        config.put("connect_url_time_out_value", "3000");
        BaseGameActivity game = start(asSplashStartsIt());
        WebView web = inner(game);
        later(2900);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        later(100);
        AlertDialog timeout = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("服务器连接失败:加载超时", text(timeout, com.pi.util.R.id.tv_dialog_content));

        // While the timeout dialog is open, progress and finish callbacks are ignored. The bar
        // stays visible at 0, and no further dialog appears.
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 80);
        shadowOf(web).getWebViewClient().onPageFinished(web, "https://example.com/");
        assertEquals(View.VISIBLE, progress(game).getVisibility());
        assertEquals(0, progress(game).getProgress());
        assertSame(timeout, ShadowAlertDialog.getLatestAlertDialog());

        // After retry, the next onPageFinished is handled again and hides the bar.
        timeout.findViewById(com.pi.util.R.id.bt_dialog_sure).performClick();
        shadowOf(web).getWebViewClient().onPageFinished(web, "https://example.com/");
        assertEquals(View.GONE, progress(game).getVisibility());
    }

    @Test
    public void closingTheScreenDropsItsPendingTimeout() {
        ActivityController<BaseGameActivity> screen = Robolectric.buildActivity(BaseGameActivity.class, asSplashStartsIt()).setup();
        idle();
        // Destroying the screen removes the pending timeout, so neither a dialog nor a report
        // appears 20 s later.
        screen.pause().stop().destroy();
        later(20000);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(List.of(), ReportedProblems.reports);
    }

    @Test
    public void aNewWindowTheGameOpensGetsAFreshViewOverTheGame() {
        BaseGameActivity game = start(asSplashStartsIt());
        WebView web = inner(game);
        // The transport in the message receives the WebView the chrome client creates; returning
        // true accepts the new window.
        WebView.WebViewTransport transport = web.new WebViewTransport();
        assertTrue(shadowOf(web).getWebChromeClient().onCreateWindow(web, false, true,
                Message.obtain(new Handler(Looper.getMainLooper()), 0, transport)));
        idle();
        WebView popup = transport.getWebView();
        ViewGroup frame = game.findViewById(com.pi.webview.R.id.fl_web_view);
        // The popup gets its own container as the frame's second child, after the game's
        // container.
        assertEquals(2, frame.getChildCount());
        assertSame(popup, ((ViewGroup) frame.getChildAt(1)).getChildAt(0));
        // the engine loads the address asked for into it
        assertNull(shadowOf(popup).getLastLoadedUrl());
    }

    @Test
    public void backAsksBeforeExiting() {
        BaseGameActivity game = start(asSplashStartsIt());
        game.onBackPressed();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("是否立即退出游戏?", text(ask, com.pi.util.R.id.tv_dialog_content));
        // Cancel keeps the game open; confirming on the second back finishes the activity and
        // calls exitApp once.
        ask.findViewById(com.pi.util.R.id.bt_dialog_cancel).performClick();
        assertFalse(game.isFinishing());

        game.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(com.pi.util.R.id.bt_dialog_sure).performClick();
        assertTrue(game.isFinishing());
        assertEquals(1, Exits.exits);
    }
}
