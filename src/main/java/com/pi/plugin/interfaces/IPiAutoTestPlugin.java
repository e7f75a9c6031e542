/*
 * Auto-test contract: registerAndStart reports JSONObject results, and testCallback hands the
 * plugin a code and a message.
 */
package com.pi.plugin.interfaces;

import com.pi.plugin.interfaces.base.IPlugin;
import com.pi.util.PiCallback;

import org.json.JSONObject;

public interface IPiAutoTestPlugin extends IPlugin{

    void registerAndStart(PiCallback<JSONObject> cb);

    void testCallback(int code, String msg);
}
