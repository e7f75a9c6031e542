// Stand-in for Tencent Tinker's TinkerLog: Tinker's logging, handed to the set TinkerLogImp
// (nothing is logged until one is set).
package com.tencent.tinker.lib.util;

public class TinkerLog {

    private static TinkerLogImp sImp;

    public static void setTinkerLogImp(TinkerLogImp imp) {
        sImp = imp;
    }

    public static void i(String tag, String msg) {
        if (sImp != null) {
            sImp.i(tag, msg);
        }
    }

    public interface TinkerLogImp {
        void i(String tag, String msg);
    }
}
