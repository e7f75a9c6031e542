/*
 * Chooses between the system WebView and the X5 (TBS) WebView, builds one of them, and sends every
 * later call (attach, load, evaluate, snapshot, destroy) to whichever one mIsX5 selects.
 * initWebView starts the choice: emulator property checks and the WebViewUtils version/blacklist
 * check lead either to createWebView(false) or to initX5, which sets up the X5 environment with
 * automatic retries before createWebView(true). The proxy itself is registered as the page's JS
 * interface object, so page messages enter through postMessage into JSBridge. Results go back
 * through callJS/throwJS, which build window.handle_native_* scripts and run them on the UI
 * thread. View calls need createWebView to have run first; otherwise they only log, and loadUrl
 * and snapShotInWebView also report PI_FAIL.
 */
package com.pi.webview;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Picture;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.blankj.utilcode.util.FileIOUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.PathUtils;
import com.pi.jsvm.IJsVm;
import com.pi.jsvm.JSBridge;
import com.pi.util.AppUtil;
import com.pi.util.DialogUtils;
import com.pi.util.JsonUtils;
import com.pi.util.PiCallback;
import com.pi.util.PiResult;
import com.tencent.smtt.sdk.QbSdk;
import com.tencent.smtt.sdk.TbsListener;

import java.io.File;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * webView代理类
 * 在X5内核与系统自带的webView(下面简称AndroidWebView)内核之间选择其一并统一对外调用.
 * <p>
 */
public class WebViewProxy implements IJsVm {
    private AndroidWebView mAndroidWebView;     //原生Android的webView实例
    private X5WebView mX5WebView;               //基于腾讯X5内核的webView
    private boolean mIsX5;                      //当前是否使用X5内核(在createWebView中设置)
    /**
     * Dispatcher for every postMessage call from the page, constructed with this proxy as its
     * IJsVm.
     */
    private JSBridge mJSBridge;
    private int mTryNum;                        //记录初始化X5内核失败后已重试的次数(最多重试两次)
    /**
     * Static, so it is shared by every proxy in the process: after one X5 init succeeds, later
     * initX5 calls go straight to createWebView(true).
     */
    private static boolean hasInitX5;           //X5内核是否已经初始化成功
    private Activity mActivity;

    public WebViewProxy(Activity mActivity) {
        this.mActivity = mActivity;
        mJSBridge = new JSBridge(this);
    }

    @Override public Activity getActivity() {return mActivity;}

    /**
     * 创建webView
     * 需要判断当前手机应该使用哪个webView,使用X5内核还是系统自带的webView内核
     */
    public void initWebView(final PiCallback<Integer> cb) {
        //模拟器特判
        if ("Android".equals(getSystemProperty("ro.product.brand")) || "ubuntu".equals(getSystemProperty("ro.build.host"))) {
            // Reached when ro.product.brand is exactly "Android" or ro.build.host is "ubuntu"; X5
            // is skipped and the system WebView is created directly. An unreadable property comes
            // back as "get fail", which matches neither value.
            LogUtils.d("WebViewProxy:夜深模拟器不能使用X5内核");
            createWebView(false, cb);
            return;
        }

        //尝试获取当前手机系统webView信息
        WebViewUtils.shouldUseAndroidWebView(new PiCallback<Boolean>() {
            @Override public void on(PiResult<Boolean> result) {
                // The throwaway WebView passed below is used only to read its user agent. Only a
                // PI_OK result continues; true means the system WebView passed the version and
                // blacklist checks, and false sends the flow to X5 initialization.
                if (result == null || result.code != PiResult.PI_OK) return;
                if (result.data) createWebView(false, cb);
                else initX5(cb);
            }
        }, new WebView(mActivity));
    }

    /**
     * 初始化X5内核
     */
    private void initX5(final PiCallback<Integer> cb) {
        LogUtils.d("X5内核是否已经初始化:" + hasInitX5);
        if (!hasInitX5) {
            //X5 快速加载设置
            HashMap<String, Object> map = new HashMap<>();
            map.put("use_speedy_classloader", true);
            map.put("use_dexloader_service", true);
            QbSdk.initTbsSettings(map);

            //X5 下载、安装加载情况回调
            QbSdk.setDownloadWithoutWifi(true);
            QbSdk.setTbsListener(new TbsListener() {
                @Override public void onDownloadProgress(int progress) {
                    LogUtils.d("X5内核正在下载:" + progress);
                    // Download progress goes to the same cb that later gets the creation result,
                    // so callers tell the two apart by the data value (createWebView sends 101 on
                    // success and 0 on failure).
                    if (cb != null) cb.on(new PiResult<>(PiResult.PI_OK, progress));
                }
                @Override public void onDownloadFinish(int code) {LogUtils.d("X5内核下载成功:" + code);}
                @Override public void onInstallFinish(int code) {LogUtils.d("X5内核安装成功:" + code);}
            });

            //X5环境初始化回调
            QbSdk.initX5Environment(mActivity, new QbSdk.PreInitCallback() {
                @Override public void onCoreInitFinished() {LogUtils.d("X5内核:onCoreInitFinished");}
                @Override
                public void onViewInitFinished(boolean isSuccess) {
                    LogUtils.d("X5内核是否加载成功:" + isSuccess);
                    // On failure this stays false, so every retry below runs the full X5 setup
                    // again, including registering a new listener.
                    hasInitX5 = isSuccess;
                    if (isSuccess) createWebView(true, cb);
                    else if (mTryNum < 2) {
                        // With mTryNum starting at 0, failures raise it to 1 and then 2, so X5 is
                        // tried three times in total before the dialog appears. mTryNum is never
                        // reset, so a failed retry from the dialog shows the dialog again at once.
                        mTryNum += 1;
                        initX5(cb);
                    } else {
                        DialogUtils.createAlertDialog("提示", "内核加载失败", true, "退出", null, "重试", null, new DialogUtils.DialogClickListener() {
                            @Override
                            public void onClick(View view, boolean isRight) {
                                // The right button runs initX5 again and the other exits the app;
                                // this path never falls back to the system WebView.
                                if (isRight) initX5(cb);
                                else AppUtil.exitApp();
                            }
                        });
                    }
                }
            });
        } else {
            createWebView(true, cb);
        }
    }

    /**
     * 把webView添加到父布局上
     *
     * @param parentView 父布局,不能为空
     */
    public void attachView(ViewGroup parentView) {
        if (parentView == null) {
            throw new NullPointerException("WebView添加到指定控件时,控件不能为空!");
        }
        // Only the view that matches mIsX5 is checked; createWebView builds just one of the two,
        // so the other field is normally null.
        if (mIsX5) {
            if (mX5WebView != null) {
                //设置透明背景后添加到父布局
                mX5WebView.setBackgroundColor(Color.TRANSPARENT);
                parentView.addView(mX5WebView);
            } else {
                LogUtils.w("X5WebView未成功创建时,不能依附布局!");
            }
        } else {
            if (mAndroidWebView != null) {
                //设置透明背景后添加到父布局
                mAndroidWebView.setBackgroundColor(Color.TRANSPARENT);
                parentView.addView(mAndroidWebView);
            } else {
                LogUtils.w("AndroidWebView未成功创建时,不能依附布局!");
            }
        }
    }

    /**
     * 加载url
     *
     * @param url     要加载的地址
     * @param headers 额外的请求头
     * @param cb      加载结果回调
     */
    public void loadUrl(String url, Map<String, String> headers, PiCallback<Integer> cb) {
        if (mIsX5) {
            // The view's own loadUrl overload receives cb; here cb is called directly only when no
            // view exists.
            if (mX5WebView != null) mX5WebView.loadUrl(url, headers, cb);
            else {
                if (cb != null) cb.on(new PiResult<>(PiResult.PI_FAIL, "X5WebView未成功创建时,不能加载url!"));
                LogUtils.w("X5WebView未成功创建时,不能加载url!");
            }
        } else {
            if (mAndroidWebView != null) mAndroidWebView.loadUrl(url, headers, cb);
            else {
                if (cb != null) cb.on(new PiResult<>(PiResult.PI_FAIL, "AndroidWebView未成功创建时,不能加载url!"));
                LogUtils.w("AndroidWebView未成功创建时,不能加载url!");
            }
        }
    }

    /**
     * 销毁webView
     */
    public void destroyWebView() {
        // Destroys the active view but keeps the reference, so later calls still find a non-null
        // field.
        if (mIsX5) {if (mX5WebView != null) mX5WebView.destroy();} else {if (mAndroidWebView != null) mAndroidWebView.destroy();}
    }

    /**
     * 让原生对象可以被JS调用,并传递参数到这里,这里再分发出去
     *
     * @param className    类的名字
     * @param methodName   方法的名字
     * @param nativeID     JS层创建的对象的ID
     * @param listenerID   JS给进来的回调函数ID
     * @param paramsArrStr 参数列表
     */
    @JavascriptInterface public void postMessage(final String className, final String methodName, final int nativeID, final int listenerID, final String paramsArrStr) {
        // Entry point from page script, exposed under the name JSBridge by createWebView. The
        // arguments are logged and passed on unchanged.
        LogUtils.i("底层<<==高层:postMessage(", "className=" + className, "methodName=" + methodName, "nativeID=" + nativeID, "listenerID=" + listenerID, "jsonArray=" + paramsArrStr, ")");
        mJSBridge.postMessage(className, methodName, nativeID, listenerID, paramsArrStr);
    }

    /**
     * 执行JS层指定方法,将结果反馈给该方法
     *
     * @param listenerID JS层方法的标记
     * @param code       错误code,0代表成功
     * @param resultStr  当前异步操作的结果
     */
    @Override public void callJS(final int listenerID, final int code, final String resultStr) {
        // Results longer than 1024 characters are left out of the log only; the script still
        // carries the full text.
        LogUtils.i("底层==>>高层:callJS(", "listenerId=" + listenerID, "statusCode=" + code, "params=" + (resultStr.length() > 1024 ? "'[传到高层的内容过大,Log不做展示]'" : resultStr), ")");
        // The guard chain makes the script do nothing when the page has not defined
        // handle_native_message. Example: listenerID 3, code 0 and result {"a":1} become
        // handle_native_message(3, 0, "{\"a\":1}"), so JS receives the result as a string.
        final String script = String.format("window && window.handle_native_message && window.handle_native_message(%s, %s, %s)", listenerID, code, toJsString(resultStr));
        callJsOnUi(script);
    }

    /**
     * 执行JS层指定方法,将错误信息反馈给该方法
     *
     * @param listenerID JS层方法的标记
     * @param className  调用的类名
     * @param methodName 调用的方法名
     * @param error      错误信息
     */
    @Override
    public void throwJS(int listenerID, String className, String methodName, String error) {
        // Same guarded pattern as callJS, but all three arguments are quoted strings; listenerID
        // appears only in the log line.
        String s = "window && window.handle_native_throw_error && window.handle_native_throw_error(%s, %s, %s)";
        String script = String.format(s, toJsString(className), toJsString(methodName), toJsString(error));
        LogUtils.i("底层==>>高层(报错):throwJS(", "listenerId=" + listenerID, "className=" + className, "methodName=" + methodName, "message=" + (error.length() > 1024 ? "'[传到高层的内容过大,Log不做展示]'" : error), ")");
        callJsOnUi(script);
    }

    /**
     * 允许在当前页执行指定脚本
     *
     * @param script 要执行的脚本
     */
    public void evaluateJavascript(String script) {
        // The null result callback discards the script's return value. callJsOnUi makes sure this
        // runs on the main thread.
        if (mIsX5) {if (mX5WebView != null) mX5WebView.evaluateJavascript(script, null);} else {if (mAndroidWebView != null) mAndroidWebView.evaluateJavascript(script, null);}
    }

    /**
     * 页面截屏
     *
     * @param callback 截屏结果回调
     */
    public void snapShotInWebView(final PiCallback<Bitmap> callback) {
        if (mIsX5) {
            if (mX5WebView != null) {
                // Posted to the view's queue so the drawing runs on the UI thread after pending
                // layout, which keeps the content size current.
                mX5WebView.post(new Runnable() {
                    @Override
                    public void run() {
                        // Sized to the whole page content, not just the visible area; RGB_565 has
                        // no alpha, so transparent regions come out opaque.
                        Bitmap bitmap = Bitmap.createBitmap(mX5WebView.getContentWidth(), mX5WebView.getContentHeight(), Bitmap.Config.RGB_565);
                        Canvas canvas = new Canvas(bitmap);
                        mX5WebView.getX5WebViewExtension().snapshotWholePage(canvas, false, false);
                        if (callback != null) {callback.on(new PiResult<>(PiResult.PI_OK, null, bitmap));}
                    }
                });
            } else {
                if (callback != null) callback.on(new PiResult<>(PiResult.PI_FAIL, "X5WebView未成功创建时,不能页面截屏!"));
                LogUtils.d("X5WebView未成功创建时,不能页面截屏!");
            }
        } else {
            if (mAndroidWebView != null) {
                mAndroidWebView.post(new Runnable() {
                    @Override
                    public void run() {
                        // capturePicture records the whole page; its size sets an ARGB_8888
                        // bitmap, which keeps transparency.
                        Picture picture = mAndroidWebView.capturePicture();
                        Bitmap bmp = Bitmap.createBitmap(picture.getWidth(), picture.getHeight(), Bitmap.Config.ARGB_8888);
                        Canvas canvas = new Canvas(bmp);
                        picture.draw(canvas);
                        if (callback != null) callback.on(new PiResult<>(PiResult.PI_OK, null, bmp));
                    }
                });
            } else {
                if (callback != null) callback.on(new PiResult<>(PiResult.PI_FAIL, "AndroidWebView未成功创建时,不能页面截屏!"));
                LogUtils.d("AndroidWebView未成功创建时,不能页面截屏!");
            }
        }
    }

    /**
     * 创建webView实例并注册JS桥接对象
     */
    private void createWebView(boolean x5, PiCallback<Integer> cb) {
        LogUtils.i("WebViewProxy决定使用: " + (x5 ? "X5-TBS-WebView内核" : "Android-WebView内核"));
        // Set before construction, so the branch choice holds even if construction throws; the
        // other view field is left as it was.
        mIsX5 = x5;
        try {
            if (mIsX5) {
                mX5WebView = new X5WebView(mActivity);
                // Registering this proxy, not JSBridge, exposes postMessage to page script under
                // the name JSBridge.
                mX5WebView.addJavascriptInterface(this, JSBridge.class.getSimpleName());
            } else {
                mAndroidWebView = new AndroidWebView(mActivity);
                mAndroidWebView.addJavascriptInterface(this, JSBridge.class.getSimpleName());
            }
            if (cb != null) cb.on(new PiResult<>(PiResult.PI_OK, 101));
        } catch (Exception e) {
            LogUtils.e("创建WebView或者X5报错:" + e.getMessage());
            e.printStackTrace();
            if (cb != null) cb.on(new PiResult<>(PiResult.PI_FAIL, 0));
        }
    }

    /**
     * 获取系统属性值
     *
     * @param name 属性名
     * @return 属性值,获取失败时返回"get fail"
     */
    private String getSystemProperty(String name) {
        // Returned when any reflective step throws.
        String value = "get fail";
        Class<?> clzSystemProperties;
        try {
            // android.os.SystemProperties is a hidden platform class, so it is reached by
            // reflection; the static get(String) is invoked with the class as the receiver, which
            // is ignored.
            clzSystemProperties = Class.forName("android.os.SystemProperties");
            Method getter = clzSystemProperties.getMethod("get", String.class);
            value = (String) getter.invoke(clzSystemProperties, name);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * JSONObject.quote returns a double-quoted, escaped literal that works as a JS string; null
     * first becomes the text "null". U+2028 and U+2029 are legal inside JSON strings but end lines
     * in older JS parsers, so they are escaped too.
     */
    private static String toJsString(String value) {
        return JSONObject.quote(String.valueOf(value)).replace("\u2028", "\\u2028").replace("\u2029", "\\u2029");
    }

    public void callJsOnUi(final String script) {
        // Script evaluation must run on the main thread, so calls from other threads are posted
        // through the activity.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            evaluateJavascript(script);
        } else {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    evaluateJavascript(script);
                }
            });
        }
    }

    /**
     * Reads the JSON map stored in run_config.txt under the external app data directory; a missing
     * or empty file gives an empty map.
     */
    public static boolean isDebug() {
        String path = PathUtils.getExternalAppDataPath();
        File txtFile = new File(path, "run_config.txt");
        String txtContent = FileIOUtils.readFile2String(txtFile);
        Map<String, Object> dataMap;
        if (TextUtils.isEmpty(txtContent)) {
            dataMap = new HashMap<>();
        } else {
            dataMap = JsonUtils.jsonToMap(txtContent);
        }

        // The result is true only when the stored value for this key equals this literal.
        String key = "key5927";
        String value = "16835";
        boolean flag;
        String keyValue = (String) dataMap.get(key);
        if (TextUtils.isEmpty(keyValue)) {
            // When the file lacks the key, the app config value is copied into it. Later calls
            // then use the file copy even if the config changes, and editing the file changes the
            // result.
            keyValue = AppUtil.getConfigStr("key5927");
            dataMap.put(key, keyValue);
            FileIOUtils.writeFileFromString(txtFile, JsonUtils.objToJson(dataMap));
            flag = TextUtils.equals(keyValue, value);
        } else {
            flag = TextUtils.equals(keyValue, value);
        }
        LogUtils.i("WebView是否可调式:" + flag);
        return flag;
    }

}
