/*
 * Payment plugin contract: pay takes a payData string and answers with a JSONObject.
 */
package com.pi.plugin.interfaces;

import com.pi.plugin.interfaces.base.IPlugin;
import com.pi.util.PiCallback;

import org.json.JSONObject;

public interface IPayPlugin extends IPlugin {

    void pay(PiCallback<JSONObject> cb, String payData);
}
