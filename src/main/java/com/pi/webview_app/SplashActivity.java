/*
 * Launch screen: once the update check allows entry, it builds an Ad for the "splash" type, then
 * loads and shows it. It moves on to a game screen when the ad fails to load, fails to show, or is
 * closed. goNextActivity opens the activity for the first SDK platform entry named yc, my, dw or
 * way, falls back to BaseGameActivity, and finishes the splash. onDestroy unregisters the close
 * listener and destroys the ad.
 */
package com.pi.webview_app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.blankj.utilcode.util.DeviceUtils;
import com.blankj.utilcode.util.LogUtils;
import com.pi.api.platform.Ad;
import com.pi.game.BaseGameActivity;
import com.pi.jsvm.IApiContext;
import com.pi.plugin.interfaces.bean.SdkPlatformListBean;
import com.pi.plugin.interfaces.constant.SdkPlatform;
import com.pi.util.BaseActivity;
import com.pi.util.PiCallback;
import com.pi.util.PiResult;
import com.pi.util.UpdateManagerForPi;

import java.util.List;

public class SplashActivity extends BaseActivity {
    private Ad mAd;
    /**
     * The same type string is passed to load, show, onClose, offClose and destroy.
     */
    private final String mAdType = "splash";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogUtils.i("====================>>应用进度:闪屏Activity初始化<<====================");
        Intent intent = getIntent();
        // A launcher tap while the app's task already exists would start a second splash over the
        // running game, so that instance closes right after super.onCreate.
        if (!isTaskRoot() && intent != null) {
            String action = intent.getAction();
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER)
                    && Intent.ACTION_MAIN.equals(action)) {
                // super.onCreate must still run before finish, because an Activity whose onCreate
                // skips the super call fails at runtime.
                super.onCreate(savedInstanceState);
                finish();
                return;
            }
        }
        super.onCreate(savedInstanceState);

        //检测更新
        UpdateManagerForPi updateManager = new UpdateManagerForPi(this);
        // Nothing after this runs until the update manager calls onCanIntoGame; the ad is created
        // and loaded only there.
        updateManager.checkUpdate(new UpdateManagerForPi.UpdateListener() {
            @Override
            public void onCanIntoGame() {
                String model = DeviceUtils.getModel();
                // For these two models, a title-only dialog is created, shown and dismissed
                // immediately, before the ad starts.
                if ("LYA-AL10".equalsIgnoreCase(model) || "HMA-AL00".equalsIgnoreCase(model)) {
                    LogUtils.d("特殊机型(模型移动卡顿):" + model);
                    AlertDialog.Builder builder = new AlertDialog.Builder(SplashActivity.this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
                    builder.setTitle("特殊机型提示");
                    Dialog d = builder.create();
                    d.show();
                    d.dismiss();
                }
                // The context gives the ad this activity to work with.
                mAd = new Ad(new IApiContext() {
                    @Override
                    public Activity getActivity() {
                        return SplashActivity.this;
                    }
                });
                loadAndShowAd();
            }
        });
    }

    private void loadAndShowAd() {
        mAd.load(new PiCallback<Object>() {
            @Override
            public void on(PiResult<Object> ret) {
                // A null result counts as success here. On success, the close listener is
                // registered before show, so a close is never missed.
                if (ret != null && ret.code != PiResult.PI_OK) {
                    LogUtils.d("开屏广告===================>加载失败: " + ret.code + ret.msg);
                    goNextActivity();
                } else {
                    LogUtils.d("开屏广告加载成功!");
                    mAd.onClose(new PiCallback<Boolean>() {
                        @Override
                        public void on(PiResult<Boolean> ret) {
                            // Either close outcome goes on to the game.
                            if (ret.code == PiResult.PI_OK) {
                                LogUtils.d("广告关闭成功:" + ret.data);
                            } else {
                                LogUtils.d("广告关闭出错:" + ret.msg);
                            }
                            goNextActivity();
                        }
                    }, mAdType);
                    mAd.show(new PiCallback<Object>() {
                        @Override
                        public void on(PiResult<Object> pRet) {
                            // A show failure goes on at once; a successful show waits for the
                            // close callback instead.
                            if (pRet != null && pRet.code != PiResult.PI_OK) {
                                LogUtils.e("开屏广告===================>展示失败: " + pRet.code + pRet.msg);
                                goNextActivity();
                            } else {
                                LogUtils.d("开屏广告===================>展示成功!");
                            }
                        }
                    }, mAdType);
                }
            }
        }, mAdType);
    }

    /**
     * Several paths can reach this, such as show failure and then close; only the first one opens
     * the game, since each ends by finishing this activity.
     */
    private void goNextActivity() {
        if (isFinishing()) {
            return;
        }
        try {
            // For example, a list of "my" then "yc" opens MyGameActivity, because the loop returns
            // on the first matching name. A null list throws into the catch below.
            SdkPlatformListBean sdkPlatformListBean = SdkPlatform.getSdkPlatformListBean();
            List<SdkPlatformListBean.SdkPlatformBean> data = sdkPlatformListBean.list;
            for (SdkPlatformListBean.SdkPlatformBean p : data) {
                if (TextUtils.equals(p.name, "yc")) {
                    LogUtils.d("从Splash界面进入主界面: 煜辰游戏界面");
                    // The plugin class is loaded by name, so if it is absent, the
                    // ClassNotFoundException lands in the catch and the default game opens.
                    Class clazz = Class.forName("com.pi.plugin_yc.YcGameActivity");
                    startActivity(new Intent(SplashActivity.this, clazz));
                    // Passing (0, 0) switches off the activity transition animation.
                    overridePendingTransition(0, 0);
                    finish();
                    return;
                }
                if (TextUtils.equals(p.name, "my")) {
                    LogUtils.d("从Splash界面进入主界面: 萌友游戏界面");
                    Class clazz = Class.forName("com.pi.plugin_my.MyGameActivity");
                    startActivity(new Intent(SplashActivity.this, clazz));
                    overridePendingTransition(0, 0);
                    finish();
                    return;
                }
                if (TextUtils.equals(p.name, "dw")) {
                    LogUtils.d("从Splash界面进入主界面: 动玩游戏界面");
                    Class clazz = Class.forName("com.pi.plugin_dw.DwGameActivity");
                    startActivity(new Intent(SplashActivity.this, clazz));
                    overridePendingTransition(0, 0);
                    finish();
                    return;
                }
                if (TextUtils.equals(p.name, "way")) {
                    LogUtils.d("从Splash界面进入主界面: 我爱游游戏界面");
                    Class clazz = Class.forName("com.pi.plugin_way.WayGameActivity");
                    startActivity(new Intent(SplashActivity.this, clazz));
                    overridePendingTransition(0, 0);
                    finish();
                    return;
                }
            }
        } catch (Exception e) {
            LogUtils.d("从Splash界面进入三方游戏主界面出错:" + e.getMessage());
            e.printStackTrace();
        }
        // Reached when no entry matches, the list is empty, or an exception was caught.
        LogUtils.d("从Splash界面进入主界面: pi_android游戏界面");
        startActivity(new Intent(SplashActivity.this, BaseGameActivity.class));
        overridePendingTransition(0, 0);
        finish();
    }

    @Override
    protected void onDestroy() {
        // the ad is only created once the update check lets the game start
        if (mAd != null) {
            // The close listener is removed before the ad is destroyed.
            mAd.offClose(mAdType);
            mAd.destroy(mAdType);
            mAd = null;
        }
        super.onDestroy();
    }
}
