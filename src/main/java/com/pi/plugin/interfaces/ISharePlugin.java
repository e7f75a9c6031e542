/*
 * Share plugin contract: one method shares an image given by its path, the other a text message,
 * and both report a JSONObject.
 */
package com.pi.plugin.interfaces;

import com.pi.plugin.interfaces.base.IPlugin;
import com.pi.util.PiCallback;

import org.json.JSONObject;

public interface ISharePlugin extends IPlugin {


    void shareImage(PiCallback<JSONObject> cb, String imagePath);

    void shareText(PiCallback<JSONObject> cb, String message);
}
