/*
 * Builds the app's plugin objects from the platform list that SdkPlatform.getSdkPlatformListBean()
 * returns. Each public method walks that list, maps each known platform name to a fully qualified
 * plugin class, and creates it by reflection through getPlugin (public no-arg constructor) or
 * getSplashPlugin (public Activity constructor). Most methods first ask the entry whether it
 * enables a feature such as "login" or "reward". The init, auto-test and Pi auto-test methods only
 * need a known name. The list methods append in platform order and then strip nulls from failed
 * loads. The map methods skip nulls and key each plugin by its own getName().
 */
package com.pi.plugin_manager.utils;

import android.app.Activity;

import com.pi.plugin.interfaces.IAdPlugin;
import com.pi.plugin.interfaces.IAutoTestPlugin;
import com.pi.plugin.interfaces.ILoginPlugin;
import com.pi.plugin.interfaces.IPayPlugin;
import com.pi.plugin.interfaces.IPiAutoTestPlugin;
import com.pi.plugin.interfaces.IPushPlugin;
import com.pi.plugin.interfaces.ISharePlugin;
import com.pi.plugin.interfaces.ISpecialCall;
import com.pi.plugin.interfaces.IUploadPlugin;
import com.pi.plugin.interfaces.base.IInitPlugin;
import com.pi.plugin.interfaces.bean.SdkPlatformListBean;
import com.pi.plugin.interfaces.constant.SdkPlatform;

import java.lang.reflect.InvocationTargetException;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public final class PluginUtils {

    /**
     * 加载splash广告插件
     * 必须通过构造传递参数，这里使用反射的方式构造对应的类
     */
    public static void addSplashPlugins(List<IAdPlugin> list, Activity activity) {
        // The platform list is read again on every call, and none of it is cached here. Each add
        // method works on whatever list SdkPlatform holds at the moment it is called.
        SdkPlatformListBean sdkPlatformListBean = SdkPlatform.getSdkPlatformListBean();
        // On this early return the caller's list is left exactly as passed in. The null-removal
        // step at the end does not run either.
        if (sdkPlatformListBean == null || sdkPlatformListBean.list == null) {
            return;
        }
        for (SdkPlatformListBean.SdkPlatformBean bean : sdkPlatformListBean.list) {
            // A Java switch on a null String throws NullPointerException, so an entry without a
            // name must be skipped before the switch.
            if (bean.name == null) {
                continue;
            }
            // A name that matches no case adds nothing. Plugins are appended in the order their
            // entries appear in the platform list, so that list's order is the order of the
            // result.
            switch (bean.name) {
                case "gdt"://广点通
                    // The entry must hold a "splash" feature, meaning getFeatures returns
                    // non-null. Example: an entry named "csj" with a "splash" feature adds an
                    // instance of com.pi.plugin_ad_bytedance.AdSplashPlugin. The same entry
                    // without that feature adds nothing, even though its name is known.
                    if (bean.getFeatures("splash") != null) {
                        // The cast sits outside getSplashPlugin's try block. A loaded class that
                        // does not implement IAdPlugin therefore throws ClassCastException out of
                        // this method. A null result casts without error and is appended, then
                        // removed after the loop.
                        list.add((IAdPlugin) getSplashPlugin("com.pi.plugin_ad_gdt.AdSplashPlugin", activity));
                    }
                    break;
                case "csj"://穿山甲
                    if (bean.getFeatures("splash") != null) {
                        list.add((IAdPlugin) getSplashPlugin("com.pi.plugin_ad_bytedance.AdSplashPlugin", activity));
                    }
                    break;
                case "bqt":
                    if (bean.getFeatures("splash") != null) {
                        list.add((IAdPlugin) getSplashPlugin("com.pi.plugin_ad_bqt.AdSplashPlugin", activity));
                    }
                    break;
                case "ohy":
                    if (bean.getFeatures("splash") != null) {
                        list.add((IAdPlugin) getSplashPlugin("com.pi.plugin_ad_ohy.AdSplashPlugin", activity));
                    }
            }
        }
        // A plugin that could not be loaded is null; it is left out, as the map methods do.
        list.removeAll(Collections.singleton(null));
    }


    /**
     * Follows the same steps as addSplashPlugins, but checks for the "interstitial" feature and
     * builds each plugin through getPlugin's no-arg constructor, so no Activity is needed. The
     * null removal after the loop covers every null in the list, including any the caller put
     * there before the call.
     */
    public static void addInterstitialPlugins(List<IAdPlugin> list) {
        SdkPlatformListBean sdkPlatformListBean = SdkPlatform.getSdkPlatformListBean();
        if (sdkPlatformListBean == null || sdkPlatformListBean.list == null) {
            return;
        }
        for (SdkPlatformListBean.SdkPlatformBean bean : sdkPlatformListBean.list) {
            if (bean.name == null) {
                continue;
            }
            switch (bean.name) {
                case "gdt":
                    if (bean.getFeatures("interstitial") != null) {
                        list.add((IAdPlugin) getPlugin("com.pi.plugin_ad_gdt.AdInterstitialPlugin"));
                    }
                    break;
                case "csj":
                    if (bean.getFeatures("interstitial") != null) {
                        list.add((IAdPlugin) getPlugin("com.pi.plugin_ad_bytedance.AdInterstitialPlugin"));
                    }
                    break;
                case "bqt":
                    if (bean.getFeatures("interstitial") != null) {
                        list.add((IAdPlugin) getPlugin("com.pi.plugin_ad_bqt.AdInterstitialPlugin"));
                    }
                    break;
                case "ohy":
                    if (bean.getFeatures("interstitial") != null) {
                        list.add((IAdPlugin) getPlugin("com.pi.plugin_ad_ohy.AdInterstitialPlugin"));
                    }
            }
        }
        // A plugin that could not be loaded is null; it is left out, as the map methods do.
        list.removeAll(Collections.singleton(null));
    }

    /**
     * Example: the platform list holds "gdt" and "ohy" entries, both with a "reward" feature, and
     * the ohy class fails to load. The loop appends the gdt AdRewardPlugin and a null, and the
     * final removal leaves the list holding only the gdt plugin.
     */
    public static void addRewardPlugins(List<IAdPlugin> list) {
        SdkPlatformListBean sdkPlatformListBean = SdkPlatform.getSdkPlatformListBean();
        if (sdkPlatformListBean == null || sdkPlatformListBean.list == null) {
            return;
        }
        for (SdkPlatformListBean.SdkPlatformBean bean : sdkPlatformListBean.list) {
            if (bean.name == null) {
                continue;
            }
            switch (bean.name) {
                case "gdt":
                    if (bean.getFeatures("reward") != null) {
                        list.add((IAdPlugin) getPlugin("com.pi.plugin_ad_gdt.AdRewardPlugin"));
                    }
                    break;
                case "csj":
                    if (bean.getFeatures("reward") != null) {
                        list.add((IAdPlugin) getPlugin("com.pi.plugin_ad_bytedance.AdRewardPlugin"));
                    }
                    break;
                case "bqt":
                    if (bean.getFeatures("reward") != null) {
                        list.add((IAdPlugin) getPlugin("com.pi.plugin_ad_bqt.AdRewardPlugin"));
                    }
                    break;
                case "ohy":
                    if (bean.getFeatures("reward") != null) {
                        list.add((IAdPlugin) getPlugin("com.pi.plugin_ad_ohy.AdRewardPlugin"));
                    }
            }
        }
        // A plugin that could not be loaded is null; it is left out, as the map methods do.
        list.removeAll(Collections.singleton(null));
    }

    /**
     * Only "gdt", "csj" and "ohy" are matched for the "fullscreen" feature. A "bqt" entry adds
     * nothing here, even when it carries that feature.
     */
    public static void addFullScreenPlugins(List<IAdPlugin> list) {
        SdkPlatformListBean sdkPlatformListBean = SdkPlatform.getSdkPlatformListBean();
        if (sdkPlatformListBean == null || sdkPlatformListBean.list == null) {
            return;
        }
        for (SdkPlatformListBean.SdkPlatformBean bean : sdkPlatformListBean.list) {
            if (bean.name == null) {
                continue;
            }
            switch (bean.name) {
                case "gdt":
                    if (bean.getFeatures("fullscreen") != null) {
                        list.add((IAdPlugin) getPlugin("com.pi.plugin_ad_gdt.AdFullScreenPlugin"));
                    }
                    break;
                case "csj":
                    if (bean.getFeatures("fullscreen") != null) {
                        list.add((IAdPlugin) getPlugin("com.pi.plugin_ad_bytedance.AdFullScreenPlugin"));
                    }
                    break;
                case "ohy":
                    if (bean.getFeatures("fullscreen") != null) {
                        list.add((IAdPlugin) getPlugin("com.pi.plugin_ad_ohy.AdFullScreenPlugin"));
                    }
            }
        }
        // A plugin that could not be loaded is null; it is left out, as the map methods do.
        list.removeAll(Collections.singleton(null));
    }

    /**
     * No feature is checked here, so every entry whose name matches a case gets an init plugin. A
     * platform that is listed only for ads or pay still has its InitPlugin loaded.
     */
    public static void addInitPlugins(List<IInitPlugin> list) {
        SdkPlatformListBean sdkPlatformListBean = SdkPlatform.getSdkPlatformListBean();
        if (sdkPlatformListBean == null || sdkPlatformListBean.list == null) {
            return;
        }
        for (SdkPlatformListBean.SdkPlatformBean bean : sdkPlatformListBean.list) {
            if (bean.name == null) {
                continue;
            }
            switch (bean.name) {
                case "weibo":
                    // IInitPlugin has no getName used here, so a platform listed twice yields two
                    // separate InitPlugin instances in the list.
                    list.add((IInitPlugin) getPlugin("com.pi.plugin_weibo.InitPlugin"));
                    break;
                case "qq":
                    list.add((IInitPlugin) getPlugin("com.pi.plugin_qq.InitPlugin"));
                    break;
                case "wx":
                    list.add((IInitPlugin) getPlugin("com.pi.plugin_wx.InitPlugin"));
                    break;
                case "zfb":
                    list.add((IInitPlugin) getPlugin("com.pi.zhifubao.InitPlugin"));
                    break;
                case "aliyunpush":
                    list.add((IInitPlugin) getPlugin("com.pi.plugin_push.InitPlugin"));
                    break;
                case "gdt":
                    list.add((IInitPlugin) getPlugin("com.pi.plugin_ad_gdt.InitPlugin"));
                    break;
                case "csj":
                    list.add((IInitPlugin) getPlugin("com.pi.plugin_ad_bytedance.InitPlugin"));
                    break;
                case "bqt":
                    list.add((IInitPlugin) getPlugin("com.pi.plugin_ad_bqt.InitPlugin"));
                    break;
                case "ohy":
                    list.add((IInitPlugin) getPlugin("com.pi.plugin_ad_ohy.InitPlugin"));
                    break;
                case "talkingdata":
                    list.add((IInitPlugin) getPlugin("com.pi.plugin_talkingdata.InitPlugin"));
                    break;
                case "tapdb":
                    list.add((IInitPlugin) getPlugin("com.pi.plugin_taptap.InitPlugin"));
                    break;
                case "quicksdk":
                    list.add((IInitPlugin) getPlugin("com.pi.plugin_quicksdk.InitPlugin"));
                    break;
                case "yc":
                    list.add((IInitPlugin) getPlugin("com.pi.plugin_yc.InitPlugin"));
                    break;
                case "my":
                    list.add((IInitPlugin) getPlugin("com.pi.plugin_my.InitPlugin"));
                    break;
                case "dw":
                    list.add((IInitPlugin) getPlugin("com.pi.plugin_dw.InitPlugin"));
                    break;
                case "way":
                    list.add((IInitPlugin) getPlugin("com.pi.plugin_way.InitPlugin"));
                    break;
            }
        }
        // A plugin that could not be loaded is null; it is left out, as the map methods do.
        list.removeAll(Collections.singleton(null));
    }

    /**
     * Results go into a map keyed by the plugin's own getName(), not by the platform entry's name.
     * If two plugins report the same name, Map.put keeps the one from the later entry in the
     * platform list.
     */
    public static void addLoginPlugins(Map<String, ILoginPlugin> map) {
        SdkPlatformListBean sdkPlatformListBean = SdkPlatform.getSdkPlatformListBean();
        if (sdkPlatformListBean == null || sdkPlatformListBean.list == null) {
            return;
        }
        for (SdkPlatformListBean.SdkPlatformBean bean : sdkPlatformListBean.list) {
            if (bean.name == null) {
                continue;
            }
            // The variable is reset to null for each entry, so an entry that matches no case, or
            // lacks the feature, cannot re-put the plugin from the previous iteration.
            ILoginPlugin plugin = null;
            switch (bean.name) {
                case "weibo":
                    if (bean.getFeatures("login") != null) {
                        plugin = (ILoginPlugin) getPlugin("com.pi.plugin_weibo.LoginPlugin");
                    }
                    break;
                case "qq":
                    if (bean.getFeatures("login") != null) {
                        plugin = (ILoginPlugin) getPlugin("com.pi.plugin_qq.LoginPlugin");
                    }
                    break;
                case "wx":
                    if (bean.getFeatures("login") != null) {
                        plugin = (ILoginPlugin) getPlugin("com.pi.plugin_wx.LoginPlugin");
                    }
                    break;
                case "quicksdk":
                    if (bean.getFeatures("login") != null) {
                        plugin = (ILoginPlugin) getPlugin("com.pi.plugin_quicksdk.LoginPlugin");
                    }
                    break;
                case "yc":
                    if (bean.getFeatures("login") != null) {
                        plugin = (ILoginPlugin) getPlugin("com.pi.plugin_yc.LoginPlugin");
                    }
                    break;
                case "my":
                    if (bean.getFeatures("login") != null) {
                        plugin = (ILoginPlugin) getPlugin("com.pi.plugin_my.LoginPlugin");
                    }
                    break;
                case "dw":
                    if (bean.getFeatures("login") != null) {
                        plugin = (ILoginPlugin) getPlugin("com.pi.plugin_dw.LoginPlugin");
                    }
                    break;
                case "way":
                    if (bean.getFeatures("login") != null) {
                        plugin = (ILoginPlugin) getPlugin("com.pi.plugin_way.LoginPlugin");
                    }
                    break;
            }
            // The null check covers three cases: no matching name, no "login" feature, and
            // getPlugin failing to load the class. Calling getName() on a null would throw.
            if (plugin != null) {
                // Any existing entry the caller already had under the same name is replaced,
                // because the map is not cleared first.
                map.put(plugin.getName(), plugin);
            }
        }
    }

    /**
     * Same lookup as addLoginPlugins, but checks the "pay" feature. "wx" and "zfb" are both
     * matched for pay, while "qq" and "weibo" have no pay case.
     */
    public static void addPayPlugins(Map<String, IPayPlugin> map) {
        SdkPlatformListBean sdkPlatformListBean = SdkPlatform.getSdkPlatformListBean();
        if (sdkPlatformListBean == null || sdkPlatformListBean.list == null) {
            return;
        }
        for (SdkPlatformListBean.SdkPlatformBean bean : sdkPlatformListBean.list) {
            if (bean.name == null) {
                continue;
            }
            IPayPlugin plugin = null;
            switch (bean.name) {
                case "wx":
                    if (bean.getFeatures("pay") != null) {
                        plugin = (IPayPlugin) getPlugin("com.pi.plugin_wx.PayPlugin");
                    }
                    break;
                case "zfb":
                    if (bean.getFeatures("pay") != null) {
                        plugin = (IPayPlugin) getPlugin("com.pi.zhifubao.PayPlugin");
                    }
                    break;
                case "quicksdk":
                    if (bean.getFeatures("pay") != null) {
                        plugin = (IPayPlugin) getPlugin("com.pi.plugin_quicksdk.PayPlugin");
                    }
                    break;
                case "yc":
                    if (bean.getFeatures("pay") != null) {
                        plugin = (IPayPlugin) getPlugin("com.pi.plugin_yc.PayPlugin");
                    }
                    break;
                case "my":
                    if (bean.getFeatures("pay") != null) {
                        plugin = (IPayPlugin) getPlugin("com.pi.plugin_my.PayPlugin");
                    }
                    break;
                case "dw":
                    if (bean.getFeatures("pay") != null) {
                        plugin = (IPayPlugin) getPlugin("com.pi.plugin_dw.PayPlugin");
                    }
                    break;
                case "way":
                    if (bean.getFeatures("pay") != null) {
                        plugin = (IPayPlugin) getPlugin("com.pi.plugin_way.PayPlugin");
                    }
                    break;
            }
            if (plugin != null) {
                map.put(plugin.getName(), plugin);
            }
        }
    }

    /**
     * Only "aliyunpush" with a "push" feature yields a plugin, so this map gets at most one new
     * key per matching entry.
     */
    public static void addPushPlugins(Map<String, IPushPlugin> map) {
        SdkPlatformListBean sdkPlatformListBean = SdkPlatform.getSdkPlatformListBean();
        if (sdkPlatformListBean == null || sdkPlatformListBean.list == null) {
            return;
        }
        for (SdkPlatformListBean.SdkPlatformBean bean : sdkPlatformListBean.list) {
            if (bean.name == null) {
                continue;
            }
            IPushPlugin plugin = null;
            switch (bean.name) {
                case "aliyunpush":
                    if (bean.getFeatures("push") != null) {
                        plugin = (IPushPlugin) getPlugin("com.pi.plugin_push.PushPlugin");
                    }
                    break;
            }
            if (plugin != null) {
                map.put(plugin.getName(), plugin);
            }
        }
    }

    /**
     * Share plugins exist only for "qq", "wx" and "weibo", each gated by the "share" feature.
     */
    public static void addSharePlugins(Map<String, ISharePlugin> map) {
        SdkPlatformListBean sdkPlatformListBean = SdkPlatform.getSdkPlatformListBean();
        if (sdkPlatformListBean == null || sdkPlatformListBean.list == null) {
            return;
        }
        for (SdkPlatformListBean.SdkPlatformBean bean : sdkPlatformListBean.list) {
            if (bean.name == null) {
                continue;
            }
            ISharePlugin plugin = null;
            switch (bean.name) {
                case "qq":
                    if (bean.getFeatures("share") != null) {
                        plugin = (ISharePlugin) getPlugin("com.pi.plugin_qq.SharePlugin");
                    }
                    break;
                case "wx":
                    if (bean.getFeatures("share") != null) {
                        plugin = (ISharePlugin) getPlugin("com.pi.plugin_wx.SharePlugin");
                    }
                    break;
                case "weibo":
                    if (bean.getFeatures("share") != null) {
                        plugin = (ISharePlugin) getPlugin("com.pi.plugin_weibo.SharePlugin");
                    }
                    break;
            }
            if (plugin != null) {
                map.put(plugin.getName(), plugin);
            }
        }
    }

    /**
     * Upload plugins are gated by the "upload" feature. "talkingdata" and "tapdb" appear here as
     * well as in addInitPlugins, so a listed platform can contribute both an init plugin and an
     * upload plugin.
     */
    public static void addUploadPlugins(Map<String, IUploadPlugin> map) {
        SdkPlatformListBean sdkPlatformListBean = SdkPlatform.getSdkPlatformListBean();
        if (sdkPlatformListBean == null || sdkPlatformListBean.list == null) {
            return;
        }
        for (SdkPlatformListBean.SdkPlatformBean bean : sdkPlatformListBean.list) {
            if (bean.name == null) {
                continue;
            }
            IUploadPlugin plugin = null;
            switch (bean.name) {
                case "tapdb":
                    if (bean.getFeatures("upload") != null) {
                        plugin = (IUploadPlugin) getPlugin("com.pi.plugin_taptap.UploadPlugin");
                    }
                    break;
                case "quicksdk":
                    if (bean.getFeatures("upload") != null) {
                        plugin = (IUploadPlugin) getPlugin("com.pi.plugin_quicksdk.UploadPlugin");
                    }
                    break;
                case "yc":
                    if (bean.getFeatures("upload") != null) {
                        plugin = (IUploadPlugin) getPlugin("com.pi.plugin_yc.UploadPlugin");
                    }
                    break;
                case "talkingdata":
                    if (bean.getFeatures("upload") != null) {
                        plugin = (IUploadPlugin) getPlugin("com.pi.plugin_talkingdata.UploadPlugin");
                    }
                    break;
                case "my":
                    if (bean.getFeatures("upload") != null) {
                        plugin = (IUploadPlugin) getPlugin("com.pi.plugin_my.UploadPlugin");
                    }
                    break;
                case "dw":
                    if (bean.getFeatures("upload") != null) {
                        plugin = (IUploadPlugin) getPlugin("com.pi.plugin_dw.UploadPlugin");
                    }
                    break;
            }
            if (plugin != null) {
                map.put(plugin.getName(), plugin);
            }
        }
    }

    /**
     * Platform-specific calls are keyed by getName() like the other maps, so callers look them up
     * by the plugin's reported name rather than by the platform entry name.
     */
    public static void addSpecialCallPlugins(Map<String, ISpecialCall> map) {//第三方sdk特有方法
        SdkPlatformListBean sdkPlatformListBean = SdkPlatform.getSdkPlatformListBean();
        if (sdkPlatformListBean == null || sdkPlatformListBean.list == null) {
            return;
        }
        for (SdkPlatformListBean.SdkPlatformBean bean : sdkPlatformListBean.list) {
            if (bean.name == null) {
                continue;
            }
            ISpecialCall plugin = null;
            switch (bean.name) {
                case "aliyunpush":
                    if (bean.getFeatures("specialcall") != null) {
                        plugin = (ISpecialCall) getPlugin("com.pi.plugin_push.SpecialCall");
                    }
                    break;
                case "quicksdk":
                    if (bean.getFeatures("specialcall") != null) {
                        plugin = (ISpecialCall) getPlugin("com.pi.plugin_quicksdk.SpecialCall");
                    }
                    break;
                case "yc":
                    if (bean.getFeatures("specialcall") != null) {
                        plugin = (ISpecialCall) getPlugin("com.pi.plugin_yc.SpecialCall");
                    }
                    break;
                case "my":
                    if (bean.getFeatures("specialcall") != null) {
                        plugin = (ISpecialCall) getPlugin("com.pi.plugin_my.SpecialCall");
                    }
                    break;
                case "dw":
                    if (bean.getFeatures("specialcall") != null) {
                        plugin = (ISpecialCall) getPlugin("com.pi.plugin_dw.SpecialCall");
                    }
                    break;
            }
            if (plugin != null) {
                map.put(plugin.getName(), plugin);
            }
        }
    }

    /**
     * The "testweiyan" entry is loaded whenever it is listed, without a feature check, unlike the
     * other map methods.
     */
    public static void addAutoTestPlugins(Map<String, IAutoTestPlugin> map) {
        SdkPlatformListBean sdkPlatformListBean = SdkPlatform.getSdkPlatformListBean();
        if (sdkPlatformListBean == null || sdkPlatformListBean.list == null) {
            return;
        }
        for (SdkPlatformListBean.SdkPlatformBean bean : sdkPlatformListBean.list) {
            if (bean.name == null) {
                continue;
            }
            IAutoTestPlugin plugin = null;
            switch (bean.name) {
                case "testweiyan":
                    // If the class is not present in the build, getPlugin returns null and the map
                    // is left unchanged for this entry.
                    plugin = (IAutoTestPlugin) getPlugin("com.pi.plugin_autotest_weiyan.AutoTestPlugin");
                    break;
            }
            if (plugin != null) {
                map.put(plugin.getName(), plugin);
            }
        }
    }

    /**
     * Mirrors addAutoTestPlugins for the "testpi" entry, again without a feature check, and fills
     * a map of IPiAutoTestPlugin.
     */
    public static void addPiAutoTestPlugins(Map<String, IPiAutoTestPlugin> map) {
        SdkPlatformListBean sdkPlatformListBean = SdkPlatform.getSdkPlatformListBean();
        if (sdkPlatformListBean == null || sdkPlatformListBean.list == null) {
            return;
        }
        for (SdkPlatformListBean.SdkPlatformBean bean : sdkPlatformListBean.list) {
            if (bean.name == null) {
                continue;
            }
            IPiAutoTestPlugin plugin = null;
            switch (bean.name) {
                case "testpi":
                    plugin = (IPiAutoTestPlugin) getPlugin("com.pi.plugin_autotest_pi.AutoTestPlugin");
                    break;
            }
            if (plugin != null) {
                map.put(plugin.getName(), plugin);
            }
        }
    }

    /**
     * Loads the class by name and calls its public no-arg constructor. getConstructor() finds only
     * public constructors, so a class whose no-arg constructor is not public lands in
     * NoSuchMethodException and yields null.
     */
    private static Object getPlugin(String className) {
        try {
            // Class.forName uses the caller's class loader and initializes the class. Errors such
            // as ExceptionInInitializerError or NoClassDefFoundError are not among the caught
            // exceptions and propagate to the add method.
            return Class.forName(className).getConstructor().newInstance();
        } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException | InstantiationException | InvocationTargetException e) {
            // The listed failures are only printed, and null is returned. Every caller must
            // tolerate null, which the list methods do by removal and the map methods by their
            // null check.
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Like getPlugin, but getConstructor(Activity.class) needs a public constructor whose single
     * parameter is declared exactly as Activity. A constructor declared with an Activity subclass
     * does not match, and the call yields null.
     */
    private static Object getSplashPlugin(String className, Activity activity) {
        try {
            // The given activity is passed straight to the constructor. An exception thrown inside
            // that constructor arrives wrapped in InvocationTargetException and also ends in a
            // null result.
            return Class.forName(className).getConstructor(Activity.class).newInstance(activity);
        } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException | InstantiationException | InvocationTargetException e) {
            e.printStackTrace();
        }
        return null;
    }
}
