/*
 * Host VM contract: an Activity plus result and error delivery to JS listeners.
 */
package com.pi.jsvm;

public interface IJsVm extends IApiContext {
    void callJS(int listenerID, int code, String resultStr);
    void throwJS(int listenerID, String className, String methodName, String errMsg);
}
