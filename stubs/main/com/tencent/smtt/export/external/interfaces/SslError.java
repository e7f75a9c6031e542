// Stand-in for the Tencent X5 SDK's SslError: carries the system android.net.http.SslError.
package com.tencent.smtt.export.external.interfaces;

public class SslError {
    private final android.net.http.SslError mError;

    public SslError(android.net.http.SslError error) {
        mError = error;
    }
}
