// Stand-in for the Tencent X5 SDK's WebResourceResponse: is a system WebResourceResponse, so it goes
// back to the system WebView as it is.
package com.tencent.smtt.export.external.interfaces;

import java.io.InputStream;

public class WebResourceResponse extends android.webkit.WebResourceResponse {
    public WebResourceResponse(String mimeType, String encoding, InputStream data) {
        super(mimeType, encoding, data);
    }
}
