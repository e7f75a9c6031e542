/*
 * Push plugin contract: onPush takes a callback that receives JSONObject results.
 */
package com.pi.plugin.interfaces;

import com.pi.plugin.interfaces.base.IPlugin;
import com.pi.util.PiCallback;

import org.json.JSONObject;

public interface IPushPlugin extends IPlugin {

    void onPush(PiCallback<JSONObject> cb);
}
