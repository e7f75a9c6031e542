/*
 * Contract for a login plugin: login and logout take a callback per call, and the register and
 * unRegister pairs set and clear separate callbacks.
 */
package com.pi.plugin.interfaces;

import com.pi.plugin.interfaces.base.IPlugin;
import com.pi.util.PiCallback;

import org.json.JSONObject;

public interface ILoginPlugin extends IPlugin {

    void login(PiCallback<JSONObject> cb);

    void logout(PiCallback<Object> cb);

    void registerLoginCb(PiCallback<JSONObject> cb);

    void registerLogoutCb(PiCallback<Object> cb);

    void unRegisterLoginCb();

    void unRegisterLogoutCb();
}
