/*
 * Checks which plugin objects the PluginUtils add methods put into the caller's lists and maps for
 * a given SdkPlatform config. Ad and init plugins go into lists in config order, while upload,
 * login and share plugins go into maps keyed by platform name. The second test installs a config
 * parsed with Gson, and the @After method puts back the shipped config kept in a field, because
 * SdkPlatform holds it statically across tests. Results are compared as class names with the
 * com.pi. prefix cut off.
 */
package com.pi.plugin_manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.google.gson.Gson;
import com.pi.plugin.interfaces.IAdPlugin;
import com.pi.plugin.interfaces.ILoginPlugin;
import com.pi.plugin.interfaces.ISharePlugin;
import com.pi.plugin.interfaces.IUploadPlugin;
import com.pi.plugin.interfaces.base.IInitPlugin;
import com.pi.plugin.interfaces.bean.SdkPlatformListBean;
import com.pi.plugin.interfaces.constant.SdkPlatform;
import com.pi.plugin_manager.utils.PluginUtils;
import com.pi.plugin_taptap.UploadPlugin;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class PluginUtilsTest {
    /**
     * Captured when the test instance is built, before a test replaces the config.
     */
    private final SdkPlatformListBean shipped = SdkPlatform.getSdkPlatformListBean();
    /**
     * A built but not created Activity, which addSplashPlugins takes as an argument.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).get();

    @After
    public void restoreConfig() {
        SdkPlatform.setSdkPlatformListBean(shipped);
    }

    @Test
    public void shippedConfigSelectsCsjAndOhyAdsTapdbUploadAndInitPluginsInConfigOrder() {
        List<IAdPlugin> splash = new ArrayList<>();
        List<IAdPlugin> interstitial = new ArrayList<>();
        List<IAdPlugin> reward = new ArrayList<>();
        List<IAdPlugin> fullscreen = new ArrayList<>();
        List<IInitPlugin> init = new ArrayList<>();
        Map<String, IUploadPlugin> upload = new HashMap<>();
        PluginUtils.addSplashPlugins(splash, activity);
        PluginUtils.addInterstitialPlugins(interstitial);
        PluginUtils.addRewardPlugins(reward);
        PluginUtils.addFullScreenPlugins(fullscreen);
        PluginUtils.addInitPlugins(init);
        PluginUtils.addUploadPlugins(upload);

        // Under the shipped config, csj yields plugin_ad_bytedance classes and ohy yields
        // plugin_ad_ohy classes; ohy gives no interstitial plugin.
        assertEquals("[plugin_ad_bytedance.AdSplashPlugin, plugin_ad_ohy.AdSplashPlugin]", names(splash));
        assertEquals("[plugin_ad_bytedance.AdInterstitialPlugin]", names(interstitial));
        assertEquals("[plugin_ad_bytedance.AdRewardPlugin, plugin_ad_ohy.AdRewardPlugin]", names(reward));
        assertEquals("[plugin_ad_bytedance.AdFullScreenPlugin, plugin_ad_ohy.AdFullScreenPlugin]", names(fullscreen));
        // Init plugins follow the platforms' config order; testweiyan and testpi add none.
        assertEquals("[plugin_ad_bytedance.InitPlugin, plugin_ad_ohy.InitPlugin, plugin_taptap.InitPlugin, plugin_quicksdk.InitPlugin, "
                + "plugin_push.InitPlugin, plugin_qq.InitPlugin]", names(init));
        // Only tapdb offers upload, and the map holds the taptap module's UploadPlugin under that
        // key.
        assertEquals(Set.of("tapdb"), upload.keySet());
        assertTrue(upload.get("tapdb") instanceof UploadPlugin);
    }

    @Test
    public void platformsWithoutTheFeatureOrWithoutThePluginClassAreSkipped() {
        // csj lacks the reward feature; weibo and gdt are mapped but their plugin modules are not in this build
        String json = "{'list':[{'name':'csj','features':[{'name':'splash'}]},"
                + "{'name':'weibo','features':[{'name':'login'},{'name':'share'}]},{'name':'nobody','features':[{'name':'reward'}]},"
                + "{'name':'gdt','features':[{'name':'splash'},{'name':'interstitial'},{'name':'reward'},{'name':'fullscreen'}]},"
                + "{'features':[{'name':'reward'}]}]}";
        // Single quotes are swapped for double ones before Gson parses the literal; the last entry
        // has no name.
        SdkPlatform.setSdkPlatformListBean(new Gson().fromJson(json.replace('\'', '"'), SdkPlatformListBean.class));
        List<IAdPlugin> splash = new ArrayList<>();
        List<IAdPlugin> reward = new ArrayList<>();
        Map<String, ILoginPlugin> login = new HashMap<>();
        Map<String, ISharePlugin> share = new HashMap<>();
        PluginUtils.addSplashPlugins(splash, activity);
        PluginUtils.addLoginPlugins(login);
        PluginUtils.addSharePlugins(share);
        PluginUtils.addRewardPlugins(reward);
        List<IAdPlugin> interstitial = new ArrayList<>();
        List<IAdPlugin> fullscreen = new ArrayList<>();
        List<IInitPlugin> init = new ArrayList<>();
        PluginUtils.addInterstitialPlugins(interstitial);
        PluginUtils.addFullScreenPlugins(fullscreen);
        PluginUtils.addInitPlugins(init);

        // csj yields only the splash plugin its features list.
        assertEquals("[plugin_ad_bytedance.AdSplashPlugin]", names(splash));
        // Neither map gets an entry, and the add methods return without throwing for the unmapped
        // and unnamed platforms.
        assertTrue(login.isEmpty() && share.isEmpty());
        // The reward features of nobody, gdt and the unnamed entry add nothing.
        assertEquals("[]", names(reward));
        assertEquals("[][]", names(interstitial) + names(fullscreen));
        // csj still contributes its init plugin although its features list only splash, while gdt
        // contributes none.
        assertEquals("[plugin_ad_bytedance.InitPlugin]", names(init));
    }

    private static String names(List<?> plugins) {
        // A null entry prints as null, so an empty slot would show up in the comparison.
        return plugins.stream().map(p -> p == null ? "null" : p.getClass().getName().substring("com.pi.".length()))
                .collect(Collectors.toList()).toString();
    }
}
