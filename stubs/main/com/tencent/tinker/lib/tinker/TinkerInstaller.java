// Stand-in for Tencent Tinker's TinkerInstaller: sets the log implementation and installs Tinker
// for an ApplicationLike (creates the Tinker object; no patch is loaded).
package com.tencent.tinker.lib.tinker;

import com.tencent.tinker.entry.ApplicationLike;
import com.tencent.tinker.lib.util.TinkerLog;

public class TinkerInstaller {

    public static void setLogIml(TinkerLog.TinkerLogImp imp) {
        TinkerLog.setTinkerLogImp(imp);
    }

    public static Tinker install(ApplicationLike applicationLike) {
        Tinker tinker = Tinker.with(applicationLike.getApplication());
        TinkerLog.i("Tinker.TinkerInstaller", "tinker installed, no patch loaded");
        return tinker;
    }
}
