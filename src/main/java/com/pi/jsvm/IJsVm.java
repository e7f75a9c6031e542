package com.pi.jsvm;

public interface IJsVm extends IApiContext {
    void callJS(int id, int errorId, String val);
    void throwJS(int id, String className, String methodName, String errMsg);
}
