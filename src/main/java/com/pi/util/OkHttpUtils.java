/*
 * Runs asynchronous GET requests on one shared OkHttpClient and delivers every outcome on the main
 * thread. OkHttp calls back on its own worker thread. Each result is then posted through a
 * main-looper Handler to the HttpCallback. Network errors, non-2xx statuses and body read failures
 * all end in onFail.
 */
package com.pi.util;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 网络请求工具,结果在主线程回调
 */
public class OkHttpUtils {

    /**
     * Created eagerly, so all callers share one client and its connection pool.
     */
    private static final OkHttpUtils sInstance = new OkHttpUtils();
    private final OkHttpClient mClient = new OkHttpClient();

    public static OkHttpUtils getInstance() {
        return sInstance;
    }

    /**
     * 异步GET,返回内容为字符串;非2xx的应答也算失败
     */
    public void getForString(String url, final HttpCallback callback) {
        Request request = new Request.Builder().url(url).build();
        mClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                postFail(callback, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                // try-with-resources closes the response on every path, including the status
                // failure thrown just below.
                try (Response r = response) {
                    if (!r.isSuccessful()) {
                        throw new IOException("HTTP请求失败,状态码:" + r.code());
                    }
                    // The body is read here, on the OkHttp thread, so the main thread only
                    // receives the finished string. A read failure falls into the catch and goes
                    // to onFail.
                    final String body = r.body().string();
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(body);
                        }
                    });
                } catch (IOException e) {
                    postFail(callback, e);
                }
            }
        });
    }

    /**
     * The exception is handed to the main thread, so onFail runs there for both network errors and
     * response errors.
     */
    private void postFail(final HttpCallback callback, final Exception e) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onFail(e);
            }
        });
    }

    public interface HttpCallback {
        void onSuccess(String data);

        void onFail(Exception e);
    }
}
