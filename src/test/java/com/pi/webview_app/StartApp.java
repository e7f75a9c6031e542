/*
 * Walks the launch path from the splash to the game page and prints each screen it reaches. It
 * builds SplashActivity from a launcher intent, taps the ad view at the front of the decor view,
 * then builds BaseGameActivity from the intent the splash started. It then finds the WebView in
 * the game's fl_web_view frame, reads the URL last loaded into it, hands page-finished to that
 * view's client directly and prints whether the frame is visible. It makes no assertions, so it
 * fails only through an exception, such as a missing view or intent.
 */
package com.pi.webview_app;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.pi.game.BaseGameActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's start command: starts the app in its host, Robolectric, as a phone would start it, and does the
 * host's part (a tap on the splash ad, the renderer's page-finished report). Prints each screen reached.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        System.out.println("application: " + RuntimeEnvironment.getApplication().getClass().getName());
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("screen: " + splash.getClass().getName());
        // The ad is the first child of the last view added to the decor view, the same layout
        // SplashTest checks.
        View ad = ((ViewGroup) lastChild((ViewGroup) splash.getWindow().getDecorView())).getChildAt(0);
        System.out.println("splash ad shown: " + ad.getClass().getName() + ", tapping it closed");
        ad.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent next = shadowOf(splash).getNextStartedActivity();
        // The game activity is built from the intent the splash started, as the system would
        // launch it.
        BaseGameActivity game = Robolectric.buildActivity(BaseGameActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("screen: " + game.getClass().getName());
        ViewGroup frame = game.findViewById(com.pi.webview.R.id.fl_web_view);
        View webView = frame.getChildAt(0);
        System.out.println("web view: " + webView.getClass().getName());
        // The frame's first child is either the WebView itself or a wrapper whose first child is
        // one.
        WebView system = webView instanceof WebView ? (WebView) webView : (WebView) ((ViewGroup) webView).getChildAt(0);
        String url = shadowOf(system).getLastLoadedUrl();
        System.out.println("url loaded: " + url);
        // The page-finished report is delivered by hand to the client the game installed; the
        // visibility printed next is read after it.
        shadowOf(system).getWebViewClient().onPageFinished(system, url);
        System.out.println("page finished, web view shown: " + (frame.getVisibility() == View.VISIBLE));
    }

    private static View lastChild(ViewGroup group) {
        return group.getChildAt(group.getChildCount() - 1);
    }
}
