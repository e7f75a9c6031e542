/*
 * Generic plugin entry point: call passes a method name and a params string, and answers with a
 * JSONObject.
 */
package com.pi.plugin.interfaces;

import com.pi.plugin.interfaces.base.IPlugin;
import com.pi.util.PiCallback;

import org.json.JSONObject;

public interface ISpecialCall extends IPlugin {
	void call(final PiCallback<JSONObject> cb,String method,String params);
}
