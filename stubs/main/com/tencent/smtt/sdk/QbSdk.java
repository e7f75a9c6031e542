// Stand-in for the Tencent X5 SDK's QbSdk: the renderer is the system WebView, which is always
// there, so init answers at once that the core is ready and there is nothing to download.
package com.tencent.smtt.sdk;

import android.content.Context;

import java.util.Map;

public class QbSdk {
    public interface PreInitCallback {
        void onCoreInitFinished();

        void onViewInitFinished(boolean isX5Core);
    }

    public static void initTbsSettings(Map<String, Object> settings) {
        // No core loading to tune.
    }

    public static void setDownloadWithoutWifi(boolean enable) {
        // No core download.
    }

    public static void setTbsListener(TbsListener listener) {
        // No download or install happens, so the listener is never called.
    }

    public static void initX5Environment(Context context, PreInitCallback callback) {
        callback.onCoreInitFinished();
        // Always reports an X5 core here; the real X5 SDK reports false when it falls back to the
        // system core.
        callback.onViewInitFinished(true);
    }
}
