/*
 * Launches SplashActivity with a launcher intent and checks where it goes next. launch builds the
 * activity with setup, then drains the main looper so work posted during start-up runs before any
 * assertion; assertGameStarted requires that the next started intent targets BaseGameActivity and
 * that the splash is finishing. The cases are a tapped splash ad, a launch where the splash is not
 * the task root, and a config whose splash platforms have no slot id, which is swapped in and
 * restored in finally.
 */
package com.pi.webview_app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.gson.Gson;
import com.pi.game.BaseGameActivity;
import com.pi.plugin.interfaces.bean.SdkPlatformListBean;
import com.pi.plugin.interfaces.constant.SdkPlatform;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    private static SplashActivity launch() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        // Idling the main looper runs the work the activity posted during setup.
        shadowOf(Looper.getMainLooper()).idle();
        return splash;
    }

    private static void assertGameStarted(SplashActivity splash) {
        // Robolectric's getNextStartedActivity removes the intent it returns, so a second read
        // gets null.
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(BaseGameActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void splashAdIsShownOverTheDecorViewAndATapGoesOnToTheGame() {
        SplashActivity splash = launch();
        ViewGroup decor = (ViewGroup) splash.getWindow().getDecorView();
        // The ad container is the last child of the decor view, a FrameLayout whose first child is
        // the ad.
        View last = decor.getChildAt(decor.getChildCount() - 1);
        assertTrue(last instanceof FrameLayout);
        View ad = ((ViewGroup) last).getChildAt(0);
        // Before the tap, no activity has been started.
        assertEquals(null, shadowOf(splash).getNextStartedActivity());

        ad.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // After the tap the container has been removed from the decor view.
        assertEquals(-1, decor.indexOfChild(last));
        assertGameStarted(splash);
    }

    @Test
    public void aLauncherTapOverTheRunningTaskOnlyClosesThisSplash() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class, launcher);
        // Marks the splash as not the task root, as when the launcher icon is tapped while the
        // app's task already exists.
        shadowOf(controller.get()).setIsTaskRoot(false);
        // Only onCreate runs here; the splash must finish without starting the game.
        SplashActivity splash = controller.create().get();
        // what the framework checks after onCreate (else SuperNotCalledException)
        assertTrue(ReflectionHelpers.<Boolean>getField(splash, "mCalled"));
        assertTrue(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void whenNoSplashPluginCanLoadTheSplashStillGoesOnToTheGame() {
        // Kept so the finally block can restore it, since SdkPlatform holds the config statically.
        SdkPlatformListBean config = SdkPlatform.getSdkPlatformListBean();
        // both splash platforms are configured without a slot id, so every load answers an error
        SdkPlatform.setSdkPlatformListBean(new Gson().fromJson("{\"list\":["
                + "{\"name\":\"csj\",\"features\":[{\"name\":\"splash\",\"config\":[]}]},"
                + "{\"name\":\"ohy\",\"features\":[{\"name\":\"splash\",\"config\":[]}]}]}", SdkPlatformListBean.class));
        try {
            assertGameStarted(launch());
        } finally {
            SdkPlatform.setSdkPlatformListBean(config);
        }
    }
}
