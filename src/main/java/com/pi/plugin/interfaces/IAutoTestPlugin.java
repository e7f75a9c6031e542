/*
 * Contract for an auto-test plugin; each call reports back through a PiCallback carrying a
 * JSONObject, and the plugin name comes from IPlugin.
 */
package com.pi.plugin.interfaces;

import com.pi.plugin.interfaces.base.IPlugin;
import com.pi.util.PiCallback;

import org.json.JSONObject;

public interface IAutoTestPlugin extends IPlugin {

    void registerRunScript(PiCallback<JSONObject> cb,String script);

    void testAttrCallback(PiCallback<JSONObject> cb, String key,Integer type);

    void apiAction(PiCallback<JSONObject> cb, String targetInfoJson,String offsetXJson,String offsetYJson,String longClickJson,int times);
}
