/*
 * Loads the SDK platform list from an asset JSON file into SdkPlatform, then collects init plugins
 * through PluginUtils. It runs those plugins once, in ascending priority order, all from the
 * constructor. The plugin list is static, so it is cleared first and each new instance repeats the
 * whole sequence.
 */
package com.pi.plugin_manager;

import com.blankj.utilcode.util.LogUtils;
import com.google.gson.reflect.TypeToken;
import com.pi.plugin.interfaces.base.IInitPlugin;
import com.pi.plugin.interfaces.bean.SdkPlatformListBean;
import com.pi.plugin.interfaces.constant.SdkPlatform;
import com.pi.plugin_manager.utils.PluginUtils;
import com.pi.util.AssetsUtils;
import com.pi.util.JsonUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class InitManager {
    private static List<IInitPlugin> plugins = new ArrayList<>();

    public InitManager() {
        plugins.clear();
        // Config is loaded before plugins are added and run, so SdkPlatform is already set when
        // any plugin runs.
        initSdkJsonConfig();
        autoAddPlugins();
        sortAndRunPlugins();
    }

    private void initSdkJsonConfig() {
        String sdkJson = AssetsUtils.getStringContent("sdk_config.json");
        TypeToken<SdkPlatformListBean> listType = new TypeToken<SdkPlatformListBean>() {
        };
        SdkPlatformListBean sdkPlatformListBean = JsonUtils.jsonToObj(sdkJson, listType);
        // This is called even when parsing yields null; only the log message below differs between
        // the two cases.
        SdkPlatform.setSdkPlatformListBean(sdkPlatformListBean);
        if (sdkPlatformListBean != null) {
            StringBuilder sb = new StringBuilder();
            sb.append("需要的三方平台插件:");
            for (SdkPlatformListBean.SdkPlatformBean bean : sdkPlatformListBean.list) {
                sb.append(bean.name + " | ");
            }
            LogUtils.d(sb.toString());
        } else {
            LogUtils.w("未读取到三方平台插件配置!");
        }
    }

    private void sortAndRunPlugins() {
        Collections.sort(plugins, new Comparator<IInitPlugin>() {
            @Override
            public int compare(IInitPlugin p1, IInitPlugin p2) {
                // Lower priority runs first. For example, priorities 1 and 5 give 1 - 5 = -4,
                // which places the first plugin ahead.
                return p1.getPriority() - p2.getPriority();
            }
        });
        for (IInitPlugin plugin : plugins) {
            // A throwing plugin is logged and skipped, so the remaining plugins still run.
            try {
                plugin.run();
            } catch (Exception e) {
                LogUtils.e("插件初始化错误:" + e.getMessage());
                e.printStackTrace();
            }
        }
    }

    private void autoAddPlugins() {
        PluginUtils.addInitPlugins(plugins);
    }

}
