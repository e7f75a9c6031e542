/*
 * Checks for a newer app version and, if the user accepts, downloads and installs its APK.
 * checkUpdate reads a JSON config from the asset named "cfg", fetches a remote JSON record with
 * OkHttp and compares the installed version name with the remote one. Results from network threads
 * reach mHandler as messages, and mHandler shows dialogs or calls the listener on the thread that
 * built this object. The download dialog calls download, which tries each APK URL in order, saves
 * the file to the external app cache and posts progress and finish messages. mIsCancelUpdate and
 * the progress fields are written on network threads and read by the handler.
 */
package com.pi.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.PathUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 更新安装包
 */
public final class UpdateManagerForPi {

    /**
     * Used for the asset lookup and as the parent of every dialog, so it must be able to show
     * dialogs when the handler runs.
     */
    private Context mContext;
    private final OkHttpClient mOkHttpClient;
    /**
     * Values of Message.what that mHandler switches on; each worker result is turned into one of
     * these messages.
     */
    private final int NET_FAIL = -1;
    private final int NET_CHECK_OK = 1;
    private final int NET_DOWNLOAD_ING = 2;
    private final int NET_DOWNLOAD_FINISH = 3;

    /**
     * Set only by the download dialog's exit button; the download loop stops writing once it is
     * true, and the finish message then calls exitApp instead of installing.
     */
    private boolean mIsCancelUpdate = false;

    private String mNewVersion;
    private String mCurrentVersion;
    /**
     * Points at the file being written, assigned before writing starts, so the finish message
     * installs whatever was saved.
     */
    private File mApkFile;
    /**
     * Percent 0 to 100 from mSum / mTotal, e.g. 512000 of 1024000 bytes gives 50; written on the
     * download thread and shown by the handler.
     */
    private int mProgress;
    private long mSum;
    private long mTotal;

    /**
     * Filled only for Small or Big results, the only cases that can open the download dialog,
     * which reads it.
     */
    private ArrayList<String> mApkUrlList;

    /**
     * Less means the remote version is older or a version could not be parsed, Small means only
     * the third part is higher, and Big means the first or second part is higher.
     */
    private enum VersionCompare {Less, Equal, Small, Big}

    /**
     * Bound in showDownloadDialog before the download starts, so progress messages always find
     * them set.
     */
    private ProgressBar mPbDownloadProgress;
    private TextView mTvCurrentNum;
    private TextView mTvCurrentBili;

    private UpdateListener mListener;

    public interface UpdateListener {
        void onCanIntoGame();
    }

    /**
     * The no-argument Handler binds to the Looper of the creating thread, so the constructor must
     * run on a thread with a Looper, normally the UI thread.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Object payload = msg.obj;
            switch (msg.what) {
                case NET_FAIL:
                    String errorDesc = payload.toString();
                    showErrorDialog(mContext, "更新出错", errorDesc);
                    break;
                case NET_CHECK_OK:
                    // Equal skips any dialog and calls the listener; Small and Big show the same
                    // notice but Big makes it forced, so declining exits.
                    switch ((VersionCompare) payload) {
                        case Equal:
                            if (null != mListener) {
                                mListener.onCanIntoGame();
                            }
                            break;
                        case Small:
                            showNoticeDialog(mContext, "新版本提示", "当前版本为:" + mCurrentVersion + "\n" + "最新版本为:" + mNewVersion, false);
                            break;
                        case Big:
                            showNoticeDialog(mContext, "新版本提示", "当前版本为:" + mCurrentVersion + "\n" + "最新版本为:" + mNewVersion, true);
                            break;
                    }
                    break;
                case NET_DOWNLOAD_ING:
                    // Reads the shared fields at handling time, so several queued progress
                    // messages can all show the latest values.
                    mPbDownloadProgress.setProgress(mProgress);
                    mTvCurrentNum.setText(DataFormatUtils.getFormatSize(mSum) + "/" + DataFormatUtils.getFormatSize(mTotal));
                    mTvCurrentBili.setText(mProgress + "%");
                    break;
                case NET_DOWNLOAD_FINISH:
                    if (!mIsCancelUpdate) {
                        AppUtils.installApp(mApkFile);
                    } else {
                        AppUtil.exitApp();
                    }
                    break;
            }
        }
    };

    /**
     * Creates one OkHttpClient that is shared by the config request and every download attempt.
     */
    public UpdateManagerForPi(Context context) {
        mContext = context;
        mOkHttpClient = new OkHttpClient();
    }

    /**
     * Lists the asset root and compares each name with the trimmed target; an IOException is
     * logged and counted as not found.
     */
    private boolean isFileExists(Context context, String fileName) {
        try {
            String[] fileNames = context.getAssets().list("");
            for (int i = 0; i < fileNames.length; i++) {
                if (fileNames[i].equals(fileName.trim())) {//判断文件名是否相同
                    return true;
                }
            }
        } catch (IOException e) {
            LogUtils.d("判断assets中是否存在文件" + fileName + "时报错:" + e.getMessage());
            e.printStackTrace();
        }
        return false;
    }

    public void checkUpdate(final UpdateListener listener) {
        mIsCancelUpdate = false;
        mListener = listener;
        // Without a cfg asset, no check is made and the result is Equal, so the listener is told
        // to continue.
        if (!isFileExists(mContext, "cfg")) {
            sendNetCheckOk(VersionCompare.Equal);
            return;
        }
        //从assets中读取cfg文件里面的网络地址
        String url = null;
        try {
            InputStream inputStream = mContext.getAssets().open("cfg");
            String updateCfgContent = getStringByStream(inputStream);
            JSONArray updateCfgArr = new JSONArray(updateCfgContent);
            // The config must be a JSON array whose first object has a "cfg" array; index 3 of it
            // holds the server URL or URLs, and only the first is used.
            JSONObject updateCfgObj = updateCfgArr.getJSONObject(0);//Cfg 是 { }
            JSONArray updateUrlArr = updateCfgObj.getJSONArray("cfg");
            url = updateUnitUrlList(updateUrlArr).get(0);
        } catch (Exception e) {
            sendNetFail("读取更新配置的后台地址时出错:" + e.getMessage());
            e.printStackTrace();
            return;
        }
        //获取后台更新数据
        try {
            // A malformed URL throws while the request is built, and the outer catch turns that
            // into an error dialog that includes the URL.
            final Request request = new Request.Builder().url(url).build();
            mOkHttpClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    sendNetFail("读取后台更新配置的请求失败");
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    try {
                        // Runs on an OkHttp thread; results leave it only as handler messages.
                        InputStream inputStream = response.body().byteStream();
                        String content = getStringByStream(inputStream);
                        JSONArray updateArr = new JSONArray(content);
                        JSONObject updateObj = updateArr.getJSONObject(0);//Apk 是 { }
                        JSONArray updateUrlArr = updateObj.getJSONArray("apk");
                        //对比是否有新的版本更新
                        mNewVersion = updateUrlArr.getString(0);
                        mCurrentVersion = AppUtils.getAppVersionName();
                        VersionCompare versionCompare = compareVersion(mCurrentVersion, mNewVersion);
                        switch (versionCompare) {
                            case Equal:
                                break;
                            case Big:
                            case Small:
                                //获取更新APK的URL list
                                mApkUrlList = updateUnitUrlList(updateUrlArr);
                                break;
                            case Less:
                                sendNetFail("比较本地和远端版本时出现版本降低错误");
                                return;
                        }
                        sendNetCheckOk(versionCompare);
                    } catch (Exception e) {
                        sendNetFail("读取后台更新配置的数据格式有误");
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            sendNetFail("读取更新配置的后台地址时出错:" + e.getMessage() + " url = " + url);
        }
    }

    /**
     * Joins lines with no separators, which is harmless for JSON; on a read error it posts an
     * error message and returns what was read so far.
     */
    private String getStringByStream(InputStream inputStream) {
        StringBuilder resultString = new StringBuilder();
        InputStreamReader inputStreamReader = null;
        BufferedReader reader = null;
        try {
            inputStreamReader = new InputStreamReader(inputStream);
            reader = new BufferedReader(inputStreamReader);
            String oneLine;
            while ((oneLine = reader.readLine()) != null) {
                resultString.append(oneLine);
            }
        } catch (Exception e) {
            // Runs on whichever thread called this method, so a failure reading the asset config
            // and one reading the HTTP body both surface as the error dialog.
            sendNetFail("读取后台更新配置的数据失败");
            e.printStackTrace();
        } finally {
            try {
                // Closes the stream and both readers separately so that a failure closing one does
                // not stop the others from closing.
                if (null != inputStream) {
                    inputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                if (null != inputStreamReader) {
                    inputStreamReader.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                if (null != reader) {
                    reader.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return resultString.toString();
    }

    private void download(final ArrayList<String> apkUrlList, final int indexOfUrl, final String saveDir) {
        // Guards the first call and the retries; an index past the end cannot be reached from the
        // retry paths, because they stop at the last index.
        if (null == apkUrlList || apkUrlList.size() == 0 || indexOfUrl >= apkUrlList.size()) {
            sendNetFail("获取APK下载路径错误");
            return;
        }
        final int urlCount = apkUrlList.size();
        // The request asks for identity encoding, so the body is not transparently decompressed
        // and contentLength gives the real file size instead of -1.
        final String url = apkUrlList.get(indexOfUrl);
        //构建下载请求
        final Request request = new Request.Builder().addHeader("Accept-Encoding", "identity").url(url).build();
        //通过request创建一个call对象
        Call call = mOkHttpClient.newCall(request);
        //异步执行call对象
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Tries the next URL after a connection failure, and reports an error only after
                // the last URL has failed.
                if (indexOfUrl >= urlCount - 1) {
                    sendNetFail("下载APK的请求失败");
                } else {
                    download(apkUrlList, indexOfUrl + 1, saveDir);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                InputStream is = null;
                byte[] buf = new byte[2048];
                int len;
                FileOutputStream fos = null;
                // Makes sure the cache directory exists before any file is opened there.
                FileUtils.createOrExistsDir(saveDir);
                try {
                    is = response.body().byteStream();
                    mTotal = response.body().contentLength();
                    LogUtils.d("下载内容body总大小:" + mTotal);
                    // An error status, or a length that is unknown (-1) or zero, moves on to the
                    // next URL instead of saving the body.
                    if (response.isSuccessful() && mTotal > 0) {
                        File file = new File(saveDir, getNameFromUrl(url));
                        // Deletes any earlier file with the same name, taken from the text after
                        // the last slash of the URL, so the new download does not mix with old
                        // bytes.
                        FileUtils.delete(file);
                        mApkFile = file;
                        fos = new FileOutputStream(file);
                        mSum = 0;
                        while ((len = is.read(buf)) != -1) {
                            // Checks the cancel flag before each 2048-byte chunk, so cancelling
                            // stops the download within one read.
                            if (!mIsCancelUpdate) {
                                fos.write(buf, 0, len);
                                mSum += len;
                                // The float division avoids integer truncation before scaling; for
                                // example 300 of 1200 bytes gives 0.25 and then 25.
                                mProgress = (int) ((mSum * 1.0f / mTotal) * 100);
                                mHandler.sendEmptyMessage(NET_DOWNLOAD_ING);
                            } else {
                                //取消更新下载
                                break;
                            }
                        }
                        // Reached also after a cancel break, so the finish message is always sent;
                        // the handler then picks install or exit from the flag.
                        fos.flush();
                        mHandler.sendEmptyMessage(NET_DOWNLOAD_FINISH);
                    } else {
                        if (indexOfUrl >= urlCount - 1) {
                            sendNetFail("下载的安装包错误");
                        } else {
                            download(apkUrlList, indexOfUrl + 1, saveDir);
                        }
                    }
                } catch (Exception e) {
                    // A mid-stream error also retries the next URL, and that retry deletes and
                    // rewrites the same file name only if the new URL has the same last segment.
                    if (indexOfUrl >= urlCount - 1) {
                        sendNetFail("下载安装包过程中出错");
                    } else {
                        download(apkUrlList, indexOfUrl + 1, saveDir);
                    }
                    e.printStackTrace();

                } finally {
                    try {
                        if (is != null) {
                            is.close();
                        }
                    } catch (IOException e) {
                    }
                    try {
                        if (fos != null) {
                            fos.close();
                        }
                    } catch (IOException e) {
                    }
                }
            }
        });
    }

    private void showNoticeDialog(final Context context, String title, String content, final boolean isForceUpdate) {
        // The notice cannot be dismissed by touching outside it or by the back button, so the user
        // must choose one of its two buttons.
        AlertDialog.Builder builder = new AlertDialog.Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        builder.setTitle(title);
        builder.setMessage(content);
        builder.setPositiveButton("更新", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                showDownloadDialog(context);
            }
        });
        builder.setNegativeButton(isForceUpdate ? "退出" : "取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // For a forced update the negative button exits; otherwise it lets the caller
                // continue on the current version.
                if (isForceUpdate) {
                    AppUtil.exitApp();
                } else {
                    if (null != mListener) {
                        mListener.onCanIntoGame();
                    }
                }
            }
        });
        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);//触摸外面不消失
        dialog.setCancelable(false);//点返回按钮不消失
        dialog.show();
    }

    private void showDownloadDialog(final Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        builder.setTitle("更新下载");
        final LayoutInflater inflater = LayoutInflater.from(context);
        // The layout must contain update_progress, tv_current_progress and tv_current_bili,
        // because progress messages write to all three views.
        View progressView = inflater.inflate(R.layout.softupdate_progress, null);
        mPbDownloadProgress = progressView.findViewById(R.id.update_progress);
        mTvCurrentNum = progressView.findViewById(R.id.tv_current_progress);
        mTvCurrentBili = progressView.findViewById(R.id.tv_current_bili);
        builder.setView(progressView);
        builder.setNegativeButton("退出应用", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Sets the flag before calling exitApp so that a download still running stops
                // writing and does not install.
                mIsCancelUpdate = true;
                AppUtil.exitApp();
            }
        });
        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);//触摸外面不消失
        dialog.setCancelable(false);//点返回按钮不消失
        dialog.show();
        //下载文件
        LogUtils.d("更新apk的地址数量:" + mApkUrlList.size());
        // Starts with the first URL, saving into the external app cache path.
        download(mApkUrlList, 0, PathUtils.getExternalAppCachePath());
    }

    private void showErrorDialog(Context context, String title, String content) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        builder.setTitle(title);
        builder.setMessage(content);
        builder.setPositiveButton("退出应用", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AppUtil.exitApp();
            }
        });
        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);//触摸外面不消失
        dialog.setCancelable(false);//点返回按钮不消失
        dialog.show();
    }

    /**
     * Sends the comparison result through the handler so the dialog or listener call runs on the
     * handler's thread.
     */
    private void sendNetCheckOk(VersionCompare type) {
        Message msg = mHandler.obtainMessage();
        msg.what = NET_CHECK_OK;
        msg.obj = type;
        mHandler.sendMessage(msg);
    }

    /**
     * Every failure path uses this to reach the handler, and the error dialog it leads to offers
     * only an exit button.
     */
    private void sendNetFail(String errorDesc) {
        Message msg = mHandler.obtainMessage();
        msg.what = NET_FAIL;
        msg.obj = errorDesc;
        mHandler.sendMessage(msg);
    }

    private ArrayList<String> updateUnitUrlList(JSONArray updateArrWithUrlStr) throws JSONException {
        ArrayList<String> updateUrlList = new ArrayList<>();
        // Index 3 may hold a single URL string or an array of URLs, and both forms become a list;
        // any other type makes the cast throw.
        Object obj = updateArrWithUrlStr.get(3);
        if (obj instanceof JSONArray) {
            //存放多个序号文件的地址
            JSONArray updateUrlArr = (JSONArray) obj;
            int len = updateUrlArr.length();
            for (int j = 0; j < len; ++j) {
                updateUrlList.add(updateUrlArr.getString(j));
            }
        } else {
            updateUrlList.add((String) obj);
        }
        return updateUrlList;
    }

    private String getNameFromUrl(String url) {
        return url.substring(url.lastIndexOf("/") + 1);
    }

    private VersionCompare compareVersion(String curVersion, String newVersion) {
        // TextUtils.equals treats two nulls as equal; one null makes split throw below, and the
        // catch returns Less.
        if (TextUtils.equals(curVersion, newVersion)) {
            return VersionCompare.Equal;
        }
        try {
            String[] currentVersionArr = curVersion.split("\\.");
            String[] newVersionArr = newVersion.split("\\.");
            final int currentVersionNumber[] = new int[Math.max(3, currentVersionArr.length)]; // 缺少的部分按0
            final int newVersionNumber[] = new int[Math.max(3, newVersionArr.length)];
            for (int i = 0; i < currentVersionArr.length; ++i) {
                currentVersionNumber[i] = Integer.parseInt(currentVersionArr[i]);
            }
            for (int i = 0; i < newVersionArr.length; ++i) {
                newVersionNumber[i] = Integer.parseInt(newVersionArr[i]);
            }
            // Compares the parts in order, e.g. 1.2.3 against 1.2.5 gives Small, against 1.3.0
            // gives Big, and 2.0 against 1.9.9 gives Less.
            if (currentVersionNumber[0] == newVersionNumber[0]) { //主版本号相等
                if (currentVersionNumber[1] == newVersionNumber[1]) { //副版本号相等
                    if (currentVersionNumber[2] == newVersionNumber[2]) { //补丁版本号相等
                        return VersionCompare.Equal;
                    } else if (currentVersionNumber[2] < newVersionNumber[2]) { //补丁版本号小于，小更新
                        return VersionCompare.Small;
                    } else {
                        return VersionCompare.Less;
                    }
                } else if (currentVersionNumber[1] < newVersionNumber[1]) { //副版本号小于，大更新
                    return VersionCompare.Big;
                } else {
                    return VersionCompare.Less;
                }
            } else if (currentVersionNumber[0] < newVersionNumber[0]) { //主版本号小于，大更新
                return VersionCompare.Big;
            } else {
                return VersionCompare.Less;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A part that is not a number, such as "1.2.3-beta", lands here as Less, which
            // checkUpdate reports as an error.
            return VersionCompare.Less;
        }
    }
}
