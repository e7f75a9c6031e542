/*
 * Uploads one on-disk log file to a configured URL and lets callers tune LogUtils' file and
 * console filters, switch file logging, and read a log's text. notifySendLog reads the URL from
 * config and sorts the files LogUtils reports by name in descending order. It picks one by index
 * and builds the upload name from the platform string and the date parts of the file name. The
 * HTTP outcome reaches the callback from OkHttp's background thread. The setters change LogUtils'
 * global config, so they affect every later log call.
 */
package com.pi.api.base;

import android.text.TextUtils;

import com.blankj.utilcode.util.FileIOUtils;
import com.blankj.utilcode.util.LogUtils;
import com.pi.jsvm.IApiContext;
import com.pi.util.AppUtil;
import com.pi.util.PiCallback;
import com.pi.util.PiResult;

import java.io.IOException;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class Log {
    public Log(IApiContext apiContext) {
        // The field has no initializer, so it is always null here and every Log instance builds
        // its own client with 10-second connect, write and read timeouts.
        if (okHttpClient == null) {
            okHttpClient = new OkHttpClient.Builder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .writeTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(10, TimeUnit.SECONDS)
                    .build();
        }
    }

    private OkHttpClient okHttpClient;

    private static final MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json; charset=utf-8");
    private static final MediaType MEDIA_TYPE_STREAM = MediaType.parse("application/octet-stream");

    /**
     * 通知异步发送日志
     *
     * @param cb
     * @param index 日志文件的索引
     * @param ps    业务平台号
     */
    public void notifySendLog(final PiCallback<Object> cb, int index, final String ps) {
        String url = "";
        String urlConfig = AppUtil.getConfigStr("key4104");
        // An empty or missing config value ends the call with PI_FAIL before any log file is
        // touched.
        if (TextUtils.isEmpty(urlConfig)) {
            if (cb != null) {
                cb.on(new PiResult<>(PiResult.PI_FAIL, "Log上传地址配置为空"));
            }
            return;
        }
        // 不能以 / 结束
        if (urlConfig.endsWith("/")) {
            // Only one trailing slash is dropped: "h/p/" becomes "h/p", while "h/p//" becomes
            // "h/p/".
            url = urlConfig.substring(0, urlConfig.length() - 1);
        } else {
            url = urlConfig;
        }

        //获取日志文件列表
        final List<java.io.File> logFiles = LogUtils.getLogFiles();
        //按照降序进行排序
        Collections.sort(logFiles, new Comparator<java.io.File>() {
            @Override
            public int compare(java.io.File o1, java.io.File o2) {
                // Reversing the operands sorts names from last to first, so index 0 is the file
                // whose name sorts highest.
                return o2.getName().compareTo(o1.getName());
            }
        });

        // Only the upper bound is checked, so callers must pass a non-negative index.
        if (index < logFiles.size()) {
            //一、获取日志文件
            java.io.File logFile = logFiles.get(index);
            //二、获取平台号
            String platform = ps;
            //三、日期
            String date = "";
            try {
                // The date is the 2nd, 3rd and 4th underscore-separated parts joined together:
                // "log_A_B_C" gives "ABC". With fewer parts the exception is swallowed and date
                // keeps what was appended so far, so "log_A" gives "A".
                String fileNames[] = logFile.getName().split("_");
                date += fileNames[1];
                date += fileNames[2];
                date += fileNames[3];
            } catch (Exception e) {
                e.printStackTrace();
            }
            //四、文件名称
            String fileName = "LogClientAndroid/" + platform + "_" + date + ".log";

            //构建请求体
            MultipartBody fileBody = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("content", fileName, RequestBody.create(logFile, MEDIA_TYPE_STREAM))
                    .build();
            Request request = new Request.Builder()
                    .url(url)
                    .post(fileBody)
                    .build();
            // enqueue returns at once; the result reaches cb later on an OkHttp worker thread, not
            // the caller's thread.
            okHttpClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    if (cb != null) {
                        cb.on(new PiResult<>(PiResult.PI_FAIL, e.getMessage()));
                    }
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    int code = response.code();
                    // The body is never read, so the response is closed right after taking the
                    // code, which releases the connection.
                    response.close();
                    // Only 200 counts as success, reported as cb.on(null). Any other code,
                    // including other 2xx codes, gives PI_FAIL with the code in the message.
                    if (code == 200) {
                        if (cb != null) {
                            cb.on(null);
                        }
                    } else {
                        if (cb != null) {
                            cb.on(new PiResult<>(PiResult.PI_FAIL, "响应码:" + code));
                        }
                    }
                }
            });
        } else {
            if (cb != null) {
                cb.on(new PiResult<>(PiResult.PI_FAIL, "无法获取索引为" + index + "的日志文件," +
                        "日志文件总数:" + logFiles.size()));
            }
        }
    }

    /**
     * 设置本地日志写入等级
     *
     * @param level 0:Verbose 1:Debug 2:Info 3:Warn 4:Error
     */
    public void setLocalLogLevel(int level) {
        // Maps 0 through 4 onto Android's VERBOSE through ERROR; any other value leaves the file
        // filter unchanged.
        switch (level) {
            case 0:
                LogUtils.getConfig().setFileFilter(android.util.Log.VERBOSE);
                break;
            case 1:
                LogUtils.getConfig().setFileFilter(android.util.Log.DEBUG);
                break;
            case 2:
                LogUtils.getConfig().setFileFilter(android.util.Log.INFO);
                break;
            case 3:
                LogUtils.getConfig().setFileFilter(android.util.Log.WARN);
                break;
            case 4:
                LogUtils.getConfig().setFileFilter(android.util.Log.ERROR);
                break;
        }
    }

    /**
     * 设置控制台日志写入等级
     *
     * @param level 0:Verbose 1:Debug 2:Info 3:Warn 4:Error
     */
    public void setConsoleLogLevel(int level) {
        // Same mapping as setLocalLogLevel but for console output; out-of-range values change
        // nothing.
        switch (level) {
            case 0:
                LogUtils.getConfig().setConsoleFilter(android.util.Log.VERBOSE);
                break;
            case 1:
                LogUtils.getConfig().setConsoleFilter(android.util.Log.DEBUG);
                break;
            case 2:
                LogUtils.getConfig().setConsoleFilter(android.util.Log.INFO);
                break;
            case 3:
                LogUtils.getConfig().setConsoleFilter(android.util.Log.WARN);
                break;
            case 4:
                LogUtils.getConfig().setConsoleFilter(android.util.Log.ERROR);
                break;
        }
    }

    /**
     * 是否本地打印日志到文件
     *
     * @param isLocal
     */
    public void setLogLocal(boolean isLocal) {
        LogUtils.getConfig().setLog2FileSwitch(isLocal);
    }

    /**
     * 通过日志索引获取日志文件内容
     *
     * @param cb
     * @param index 日志文件索引
     */
    @Deprecated
    public void getLogByIndex(PiCallback<String> cb, int index) {
        //获取日志文件列表
        List<java.io.File> logFiles = LogUtils.getLogFiles();
        // Unlike notifySendLog, the list is not sorted here, so the same index can name a
        // different file in the two methods.
        if (index < logFiles.size()) {
            java.io.File file = logFiles.get(index);
            String str = FileIOUtils.readFile2String(file);
            // Empty or null content is reported as PI_FAIL with "日志内容为空" rather than as an empty
            // success.
            if (!TextUtils.isEmpty(str)) {
                if (cb != null) {
                    cb.on(new PiResult<String>(PiResult.PI_OK, null, str));
                }
            } else {
                if (cb != null) {
                    cb.on(new PiResult<String>(PiResult.PI_FAIL, "日志内容为空", null));
                }
            }
        } else {
            if (cb != null) {
                cb.on(new PiResult<String>(PiResult.PI_FAIL, "无法获取索引为" + index + "的日志文件," +
                        "日志文件总数:" + logFiles.size(), null));
            }
        }
    }
}
