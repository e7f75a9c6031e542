/*
 * Static helpers that set an activity's requested orientation and hide system bars. They use
 * window flags or system UI visibility flags. Each call acts only on the activity passed in.
 */
package com.pi.util;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.view.WindowManager;

/**
 * 屏幕方向与全屏/沉浸式设置
 */
public final class ScreenUtils {

    public static void setOrientationPortrait(Activity activity) {
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * @param type 0:横屏(随传感器翻转) 1:向右横屏 2:向左横屏
     */
    public static void setOrientationLandscape(Activity activity, int type) {
        switch (type) {
            case 1:
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                break;
            case 2:
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                break;
            default:
                // Any type other than 1 or 2, such as 0 or -1, lets the sensor choose either
                // landscape side.
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                break;
        }
    }

    /**
     * 全屏:隐藏状态栏
     */
    public static void setFullScreen(Activity activity) {
        // The flag is given as both value and mask, so only FLAG_FULLSCREEN changes and the
        // window's other flags stay.
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * 沉浸式:内容铺满屏幕,隐藏状态栏,hideNavigation为true时也隐藏导航栏;从边缘滑动可临时唤出
     */
    public static void setImmersive(Activity activity, boolean hideNavigation) {
        // LAYOUT_STABLE and LAYOUT_FULLSCREEN lay content under the status bar. IMMERSIVE_STICKY
        // makes bars that are swiped in hide again by themselves.
        int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        if (hideNavigation) {
            // The navigation layout and hide flags are added together, so content also extends
            // under the hidden navigation bar.
            flags |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        }
        activity.getWindow().getDecorView().setSystemUiVisibility(flags);
    }
}
