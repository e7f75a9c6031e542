/*
 * Result holder with public, mutable code, msg and data. Non-negative codes give the outcome (0
 * ok, 1 cancelled, 2 failed). Negative codes name a specific error, with -99 for a caught
 * exception.
 */
package com.pi.util;

/**
 * 返回回调
 */
public class PiResult<T> {

    public static final int PI_OK = 0;
    public static final int PI_CANCEL = 1;
    public static final int PI_FAIL = 2;


    public static final int PI_ERROR_PERMISSION_REJECT = -1;
    public static final int PI_ERROR_FILE_NO_EXIST = -2;
    public static final int PI_ERROR_PLUGIN_NO_FOUND = -3;
    public static final int PI_ERROR_PLUGIN_FAILED = -4;
    public static final int PI_ERROR_AD_NO_LOAD = -5;
    public static final int PI_ERROR_CATCH_EXCEPTION = -99;

    public int code; // 结果码
    public String msg; // 消息
    public T data; // 数据

    public PiResult(int resultCode, String msg) {
        this.code = resultCode;
        this.msg = msg;
    }

    /**
     * Leaves msg null; the other two-argument constructor leaves data null.
     */
    public PiResult(int code, T data) {
        this.code = code;
        this.data = data;
    }

    public PiResult(int resultCode, String msg, T data) {
        this.code = resultCode;
        this.msg = msg;
        this.data = data;
    }
}
