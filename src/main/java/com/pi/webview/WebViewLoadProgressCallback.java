/*
 * Callback interface for a load that either finishes or times out.
 */
package com.pi.webview;

public interface WebViewLoadProgressCallback {
    void onLoadFinished();

    void onLoadTimeOut();
}
