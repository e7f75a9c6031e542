/*
 * Hosts the game's web page inside a WebViewActivity. onCreate reads orientation, theme and the
 * first URL from the run config, and an intent extra can replace the URL. The container and URL
 * are handed to the parent through the onWebView* overrides. One progress bar shows both the
 * onWebViewDownloadX5 progress and page loading progress. A failed load shows a retry/exit dialog,
 * uploads a failure log and reports an automation-test problem, with the last two done through
 * reflection so their classes may be absent. Orientation and theme are reapplied on every resume.
 */
package com.pi.game;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.blankj.utilcode.util.DeviceUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.NetworkUtils;
import com.pi.constant.RunConfigJsonKey;
import com.pi.jsvm.IApiContext;
import com.pi.util.AppUtil;
import com.pi.util.DialogUtils;
import com.pi.util.PiCallback;
import com.pi.util.PiResult;
import com.pi.util.ScreenUtils;
import com.pi.webview.R;
import com.pi.webview.WebViewActivity;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class BaseGameActivity extends WebViewActivity {
    //网页加载
    private FrameLayout mFlWebView;
    private ProgressBar mPbProgress;

    //控制
    private long firstTime;
    private String mOrientation;
    private String mFirstUrl;
    private String mTheme;

    public static final String EXTRA_LOAD_URL = "loadUrl";

    /**
     * Fields and views are set before super.onCreate, so mFlWebView and mFirstUrl are already in
     * place if the parent's onCreate calls onWebViewAttach or onWebViewLoadFirstUrl.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogUtils.i("====================>>应用进度:游戏Activity初始化<<====================");
        setContentView(R.layout.activity_base_game);

        mOrientation = AppUtil.getConfigStr(RunConfigJsonKey.ORIENTATION);
        mTheme = AppUtil.getConfigStr(RunConfigJsonKey.THEME);

        mFlWebView = findViewById(R.id.fl_web_view);
        mPbProgress = findViewById(R.id.pb_progress);

        // A non-empty loadUrl extra wins, and a missing or empty extra falls back to the
        // configured first_url.
        String url = getIntent().getStringExtra(EXTRA_LOAD_URL);
        if (!TextUtils.isEmpty(url)) {
            mFirstUrl = url;
        } else {
            mFirstUrl = AppUtil.getConfigStr(RunConfigJsonKey.FIRST_URL);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after super.onResume on every resume, so orientation and theme are applied again,
        // for example after returning from another activity.
        initOrientationAndTheme();
    }

    @Override
    protected ViewGroup onWebViewAttach() {
        return mFlWebView;
    }

    @Override
    protected String onWebViewLoadFirstUrl() {
        return mFirstUrl;
    }

    /**
     * Shares mPbProgress with page loading, so the same bar shows download progress first and then
     * page progress.
     */
    @Override
    protected void onWebViewDownloadX5(int progress) {
        mPbProgress.setProgress(progress);
    }

    @Override
    protected void onProgressChanged(int newProgress) {
        LogUtils.v("url加载中,进度:" + newProgress);
        mPbProgress.setProgress(newProgress);
    }

    @Override
    protected void onPageFinish(boolean result, String info) {
        LogUtils.d("网页加载完成,是否成功:" + result);
        // On success the progress bar is hidden and the web container shown. On failure three
        // steps run in order: the dialog, the log upload, then the test report.
        if (result) {
            LogUtils.i("====================>>应用进度:游戏开始<<====================");
            showWebView();
        } else {
            // The sure button on the right (重试) retries and the cancel button on the left (退出)
            // exits.
            DialogUtils.createAlertDialog("提示", "服务器连接失败:" + info, true,
                    "退出", null,
                    "重试", null,
                    new DialogUtils.DialogClickListener() {
                        @Override
                        public void onClick(View view, boolean isRight) {
                            if (isRight) {
                                mPbProgress.setVisibility(View.VISIBLE);
                                loadUrl();
                            } else {
                                AppUtil.exitApp();
                            }
                        }
                    });

            //上传失败日志
            if (NetworkUtils.isConnected()) {
                try {
                    // The Log API is looked up by name and called by reflection. If the class or
                    // method is absent, the listed exceptions are logged and the rest of the
                    // failure path still runs.
                    final Class<?> api = Class.forName("com.pi.api.base.Log");
                    //noinspection ConstantConditions
                    final Object o = api.getConstructor(new Class<?>[]{IApiContext.class}).newInstance(new IApiContext() {
                        @Override
                        public Activity getActivity() {
                            return BaseGameActivity.this;
                        }
                    });
                    final Method m = api.getMethod("notifySendLog", PiCallback.class, int.class, String.class);
                    m.invoke(o, new PiCallback<Object>() {
                            @Override
                            public void on(PiResult<Object> result) {
                                // A null result is treated the same as PI_OK and logged as a
                                // successful upload.
                                if (result == null || result.code == PiResult.PI_OK) {
                                    LogUtils.d("上传[WebView启动失败原因]日志成功");
                                } else {
                                    LogUtils.d("上传[WebView启动失败原因]日志失败:" + result.msg);
                                }
                            }
                        },
                        0, "DeviceID_" + DeviceUtils.getUniqueDeviceId());
                } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException | InstantiationException | InvocationTargetException e) {
                    LogUtils.e("反射调用上传日志接口错误:" + e.getClass(), e.getMessage());
                    e.printStackTrace();
                }
            }
            //提交自动化测试
            postAutoTestProblem("网页加载失败", "", "致命", 0);
        }

    }

    /**
     * Hides the progress bar and shows the web container, and it is called only after a successful
     * load.
     */
    private void showWebView() {
        mPbProgress.setVisibility(View.GONE);
        mFlWebView.setVisibility(View.VISIBLE);
    }

    /**
     * Reports a problem to the AutoTest API by reflection. It builds an instance with an
     * IApiContext whose activity is null, then calls apiAction with a callback that ignores the
     * result. Any exception, including the class being absent, is printed and swallowed, so
     * callers never see a failure.
     */
    protected void postAutoTestProblem(String title, String detail, String level, int type) {
        try {
            final Class<?> api = Class.forName("com.pi.api.platform.AutoTest");
            //noinspection ConstantConditions
            if (api == null) {
                return;
            }
            final Method apiAction = api.getMethod("apiAction",
                    PiCallback.class, String.class, String.class, String.class,
                    String.class, String.class, int.class);
            //noinspection ConstantConditions
            if (apiAction == null) {
                return;
            }
            PiCallback piCallback = new PiCallback() {
                @Override
                public void on(PiResult result) {
                }
            };
            //noinspection ConstantConditions
            apiAction.invoke(
                    api.getConstructor(
                            new Class<?>[]{IApiContext.class}).newInstance(
                            new IApiContext() {
                                @Override
                                public Activity getActivity() {
                                    return null;
                                }
                            }),
                    piCallback,
                    "testweiyan",
                    "problem",
                    title,
                    detail,
                    level,
                    type);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // Only the right choice exits. It runs the default back handling, finishes this activity
        // and then ends the whole app.
        DialogUtils.createAlertDialog2("退出", "是否立即退出游戏?", new DialogUtils.DialogClickListener() {
            @Override
            public void onClick(View view, boolean isRight) {
                if (isRight) {
                    BaseGameActivity.super.onBackPressed();
                    finish();
                    AppUtil.exitApp();
                }
            }
        });
    }

    /**
     * Maps config strings to ScreenUtils calls: portrait sets portrait, while landscape,
     * landscape_right and landscape_left pass 0, 1 and 2. A null or unknown orientation leaves it
     * unchanged. A null or unknown theme falls back to full screen, so "dark" would take the
     * default branch.
     */
    private void initOrientationAndTheme() {
        if (mOrientation != null) {
            switch (mOrientation) {
                case "portrait":
                    ScreenUtils.setOrientationPortrait(this);
                    break;
                case "landscape":
                    ScreenUtils.setOrientationLandscape(this, 0);
                    break;
                case "landscape_right":
                    ScreenUtils.setOrientationLandscape(this, 1);
                    break;
                case "landscape_left":
                    ScreenUtils.setOrientationLandscape(this, 2);
                    break;
            }
        }
        if (mTheme != null) {
            switch (mTheme) {
                case "fullscreen":
                    ScreenUtils.setFullScreen(this);
                    break;
                case "immersive":
                    ScreenUtils.setImmersive(this, true);
                    break;
                case "immersive_navigation":
                    ScreenUtils.setImmersive(this, false);
                    break;
                default:
                    ScreenUtils.setFullScreen(this);
                    break;
            }
        } else {
            ScreenUtils.setFullScreen(this);
        }
    }
}
