/*
 * Checks a remote JSON document for a newer app version and, on confirmation, downloads and
 * installs the APK. checkUpdate fetches the JSON, and the handler compares its versionName with
 * the installed one and shows a notice dialog. Choosing update opens a progress dialog and starts
 * a background thread that streams the file into mSavePath. The thread reports through mHandler:
 * NET_DOWNLOAD_ING refreshes the dialog's views from shared fields, and NET_DOWNLOAD_FINISH
 * launches the package installer. One shared instance holds all this state, and checkUpdateCustom
 * skips the check for a day after the user postpones.
 */
package com.pi.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.blankj.utilcode.util.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * app更新管理器
 */
public class UpdateManager {

    /**
     * getInstance overwrites mContext on every call, so dialogs and the installer use the most
     * recently passed context.
     */
    private static UpdateManager sUpdateManager;
    /**
     * apk文件下载地址
     */
    private String mDownloadUrl;

    private static final int NET_FAIL = -1; // 网络错误

    private static final int NET_CHECK_OK = 1;  // 网络请求检查ok

    private static final int NET_DOWNLOAD_ING = 2; // 文件下载中

    private static final int NET_DOWNLOAD_FINISH = 3; // 文件下载完成

    private static final String LAST_CANCEL_UPDATE_TIME = "lastCancelUpdateTime"; // 上次取消升级的时间

    /**
     * 24*60*60*1000 = 86,400,000 ms, one day. The int product fits before it widens to long.
     */
    private static final long NO_REMINDER_DURATION = 24 * 60 * 60 * 1000; // 本次取消更新后一天内不提示

    /**
     * mProgress, mDownloadCount and mDownloadLength are written by the download thread and read by
     * the handler when NET_DOWNLOAD_ING arrives.
     */
    private int mProgress;

    /**
     * 是否已经取消更新
     */
    private boolean mIsCancelUpdate = false;

    private Context mContext;

    /**
     * 下载进度对话框
     */
    private Dialog mDownloadDialog;

    /**
     * 保存apk文件的地址
     */
    private String mSavePath = PathUtils.getInnerFilesDir().getAbsolutePath(); // 设置为应用默认的文件夹

    /**
     * apk文件名
     */
    private String mApkName;

    private ProgressBar mPbDownloadProgress;
    private TextView mTvCurrentNum, mTvCurrentBili;

    private double mDownloadCount;
    private double mDownloadLength;

    /**
     * Results are posted here so that dialogs and views are touched on the thread that created the
     * manager, not on the thread that produced the result.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case NET_FAIL:
                    // obj holds the exception message, which can be null, so a fallback text is
                    // shown instead.
                    ToastUtils.showShort(msg.obj == null ? "网络错误" : msg.obj.toString());
                    break;

                case NET_CHECK_OK:
                    String response = msg.obj.toString();
                    if (!TextUtils.isEmpty(response)) {
                        String curVer = getVerName();
                        try {
                            JSONObject json = new JSONObject(response);
                            String newVer = json.getString("versionName");
                            LogUtils.d("最新版本:" + newVer + " 本地版本:" + curVer);
                            if (!TextUtils.isEmpty(newVer)) {
                                // Any difference in versionName, not only a higher one, counts as
                                // an update. The JSON must also hold updateContent and
                                // downloadUrl, or getString throws and the catch only logs, so no
                                // dialog appears.
                                if (!TextUtils.equals(curVer, newVer)) {
                                    // 有新版本
                                    String updateContent = json.getString("updateContent");
                                    mDownloadUrl = json.getString("downloadUrl");
                                    mApkName = getFileNameByUrl(mDownloadUrl);
                                    showNoticeDialog("软件更新", "当前版本为:" + curVer + "\n"
                                            + "最新版本为:" + newVer + "\n" + "更新内容:" + "\n" + updateContent);
                                }
                            }
                        } catch (JSONException e) {
                            LogUtils.e("检查APK更新的接口出错:数据结构出错!");
                            e.printStackTrace();
                        }
                    } else {
                        LogUtils.e("检查APK更新的接口出错:获取到的数据结构为空!");
                    }
                    break;

                case NET_DOWNLOAD_ING:
                    // The values come from fields the thread updated just before posting. For
                    // example, 512,000 of 1,024,000 bytes shows 50%.
                    mPbDownloadProgress.setProgress(mProgress);

                    String currentNum = DataFormatUtils.getFormatSize(mDownloadCount) + "/" + DataFormatUtils.getFormatSize(mDownloadLength);
                    mTvCurrentNum.setText(currentNum);
                    mTvCurrentBili.setText(mProgress + "%");
                    break;

                case NET_DOWNLOAD_FINISH:
                    installApk(); // 安装APK文件
                    break;
            }
        }
    };

    /**
     * 单例
     */
    private UpdateManager(Context context) {

        mContext = context;
    }

    public static UpdateManager getInstance(Context context) {
        if (sUpdateManager == null) sUpdateManager = new UpdateManager(context);
        sUpdateManager.mContext = context;
        return sUpdateManager;
    }

    /**
     * 检查软件是否有版本更新 防止用户一直更新 根据时间适当过滤
     */
    public void checkUpdateCustom(String checkUpUrl) {
        // This defaults to 0 when the user never postponed, so the first check always runs.
        // Postponing at T and calling again at T+3 h gives 10,800,000 < 86,400,000, so the check
        // is skipped.
        long lastCancelUpdateTime = SPUtils.getParam(LAST_CANCEL_UPDATE_TIME, 0L);
        long checkDuration = System.currentTimeMillis() - lastCancelUpdateTime;
        if (checkDuration >= NO_REMINDER_DURATION) checkUpdate(checkUpUrl);
    }

    /**
     * 检查软件是否有版本更新
     */
    public void checkUpdate(String checkUpUrl) {

        // Only the fetch happens here; parsing and the dialog wait for NET_CHECK_OK on the
        // handler.
        OkHttpUtils.getInstance().getForString(checkUpUrl, new OkHttpUtils.HttpCallback() {
            @Override
            public void onSuccess(String response) {
                Message msg = mHandler.obtainMessage();
                msg.what = NET_CHECK_OK;
                msg.obj = response;
                mHandler.sendMessage(msg);
            }

            @Override
            public void onFail(Exception e) {
                Message msg = mHandler.obtainMessage();
                msg.what = NET_FAIL;
                msg.obj = e.getMessage();
                mHandler.sendMessage(msg);
            }
        });
    }


    /**
     * 获取文件名
     *
     * @param fileUrl 文件路径
     * @return 文件名
     */
    private String getFileNameByUrl(String fileUrl) {
        // Returned when the URL is null or empty.
        String name = "noName.apk";
        if (fileUrl != null && !TextUtils.isEmpty(fileUrl)) {
            int index = fileUrl.lastIndexOf("/");
            name = fileUrl.substring(index);
        }
        return name;
    }

    /**
     * 获取软件版本号
     *
     * @return 当前应用的版本号
     */
    private int getVerCode() {
        // Stays 0 if the package lookup fails.
        int verCode = 0;
        try {
            verCode = mContext.getPackageManager().getPackageInfo(
                    mContext.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            Log.e("WWW获取已安装软件版本号出错:", e.getMessage());
        }
        return verCode;
    }

    /**
     * 获取软件版本名
     *
     * @return verName
     */
    private String getVerName() {
        // Stays null on lookup failure. TextUtils.equals(null, newVer) is then false, so any
        // non-empty server version triggers the prompt.
        String verName = null;
        try {
            verName = mContext.getPackageManager().getPackageInfo(
                    mContext.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            Log.e("WWW获取已安装软件版本名出错:", e.getMessage());
        }
        return verName;
    }

    /**
     * 弹出提示对话框
     */
    private void showNoticeDialog(String title, String content) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext,
                AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        builder.setTitle(title);
        builder.setMessage(content);
        // 更新
        builder.setPositiveButton("更新", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // 显示下载对话框
                showDownloadDialog();
            }
        });
        // 稍后更新
        builder.setNegativeButton("下次再说",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // checkUpdateCustom reads this time to suppress prompts for a day;
                        // checkUpdate itself ignores it.
                        SPUtils.setParam(LAST_CANCEL_UPDATE_TIME, System.currentTimeMillis());
                    }
                });
        Dialog noticeDialog = builder.create();
        noticeDialog.setCanceledOnTouchOutside(false); // 防止点击屏幕外使对话框消失
        noticeDialog.show();
    }

    /**
     * 显示软件下载对话框
     */
    private void showDownloadDialog() {
        // 构造软件下载对话框
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext,
                AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        builder.setTitle("更新下载");
        // 给下载对话框增加进度条
        final LayoutInflater inflater = LayoutInflater.from(mContext);
        View v = inflater.inflate(R.layout.softupdate_progress, null);
        // Kept in fields because the handler updates them on each NET_DOWNLOAD_ING. Each new
        // download dialog replaces them.
        mPbDownloadProgress = v.findViewById(R.id.update_progress);
        mTvCurrentNum = v.findViewById(R.id.tv_current_progress);
        mTvCurrentBili = v.findViewById(R.id.tv_current_bili);
        builder.setView(v);
        // 取消更新
        builder.setNegativeButton("取消更新", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // This only sets the flag. The thread sees it after its current read and leaves
                // the loop without sending NET_DOWNLOAD_FINISH, so nothing is installed.
                dialog.dismiss();
                // 设置取消状态
                mIsCancelUpdate = true;
            }
        });
        mDownloadDialog = builder.create();
        mDownloadDialog.show();
        // 下载文件
        downloadApk();
    }

    /**
     * 下载apk文件
     */
    private void downloadApk() {
        // 清除上次的取消状态
        mIsCancelUpdate = false;
        // 启动新线程下载软件
        new DownloadApkThread().start();
    }

    /**
     * 下载文件的线程
     */
    private class DownloadApkThread extends Thread {
        @Override
        public void run() {
            InputStream is = null;
            FileOutputStream fos = null;
            // The whole download is skipped unless external storage reports MEDIA_MOUNTED. The
            // dialog is still dismissed at the end of run.
            try {
                // 判断sd卡是否存在
                if (Environment.getExternalStorageState().equals(
                        Environment.MEDIA_MOUNTED)) {
                    URL url = new URL(mDownloadUrl);

                    HttpURLConnection conn = (HttpURLConnection) url
                            .openConnection();
                    conn.connect();

                    // getContentLength gives -1 when the server sends no length, and progress then
                    // stays at 0%.
                    mDownloadLength = conn.getContentLength();

                    is = conn.getInputStream();
                    File file = new File(mSavePath);

                    // 判断文件目录是否存在
                    if (!file.exists()) file.mkdir();

                    File apkFile = new File(mSavePath, mApkName);
                    fos = new FileOutputStream(apkFile);
                    mDownloadCount = 0;
                    byte[] buf = new byte[1024];
                    int ch;
                    // Each pass reads up to 1024 bytes and posts progress before writing. A read
                    // of -1 at end of stream posts NET_DOWNLOAD_FINISH and breaks, so install
                    // follows only a complete read.
                    do {
                        ch = is.read(buf);
                        mDownloadCount += ch;
                        // 更新进度
                        mProgress = mDownloadLength > 0 ? (int) ((mDownloadCount / mDownloadLength) * 100) : 0;
                        mHandler.sendEmptyMessage(NET_DOWNLOAD_ING);
                        if (ch <= 0) {
                            // 下载完成
                            mHandler.sendEmptyMessage(NET_DOWNLOAD_FINISH);
                            break;
                        }
                        fos.write(buf, 0, ch);
                    } while (!mIsCancelUpdate);// 点击取消就停止下载.
                    fos.close();
                    is.close();
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
                // Failures post the exception message as NET_FAIL. The partly written file stays
                // in mSavePath.
                mHandler.obtainMessage(NET_FAIL, e.getMessage()).sendToTarget();
            } catch (IOException e) {
                e.printStackTrace();
                mHandler.obtainMessage(NET_FAIL, e.getMessage()).sendToTarget();
            } finally {
                try {
                    // This covers the exception paths, where the closes after the loop were
                    // skipped.
                    if (fos != null) fos.close();
                    if (is != null) is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // 取消下载对话框显示
            mDownloadDialog.dismiss();
        }
    }

    /**
     * 安装APK文件
     */
    private void installApk() {
        // Rebuilds the path the thread wrote from mSavePath and mApkName, so both must stay
        // unchanged between download and install.
        File apkfile = new File(mSavePath, mApkName);
        if (!apkfile.exists()) {
            ToastUtils.showShort("安装包未找到");
            return;
        }
        Intent i = new Intent(Intent.ACTION_VIEW);
        Uri data = FileProvider7.getUriByFile(apkfile);
        // From Android N the installer is given read access to the Uri. Older versions get
        // FLAG_ACTIVITY_NEW_TASK instead, since setFlags replaces the flags rather than adding to
        // them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            i.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        i.setDataAndType(data, "application/vnd.android.package-archive");
        mContext.startActivity(i);
    }

}
