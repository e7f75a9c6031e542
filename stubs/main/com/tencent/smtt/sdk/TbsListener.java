// Stand-in for the Tencent X5 SDK's TbsListener: core download/install events (the stand-in has
// no core to download, so none are reported).
package com.tencent.smtt.sdk;

public interface TbsListener {
    void onDownloadFinish(int code);

    void onInstallFinish(int code);

    void onDownloadProgress(int progress);
}
