// Stand-in for the Ohayoo LG SDK's app download callback; the placeholder ads download nothing, so
// it is never called.
package com.ss.union.sdk.ad.callback;

public interface LGAppDownloadCallback {
    void onIdle();

    void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName);

    void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName);

    void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName);

    void onDownloadFinished(long totalBytes, String fileName, String appName);

    void onInstalled(String fileName, String appName);
}
