/*
 * Upload plugin contract: upload takes a JSON string and reports an untyped result.
 */
package com.pi.plugin.interfaces;

import com.pi.plugin.interfaces.base.IPlugin;
import com.pi.util.PiCallback;

public interface IUploadPlugin extends IPlugin {


    void upload(PiCallback<Object> cb, String json);
}
