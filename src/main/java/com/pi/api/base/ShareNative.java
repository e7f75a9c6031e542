/*
 * Shares text or an image through an Android chooser limited to five whitelisted package and
 * activity pairs, and reports which target the user picked. shareText and shareImage build an
 * ACTION_SEND intent and store the callback in the static sShareCb. filterIntent then narrows the
 * installed handlers to the whitelist and wraps them in a chooser. On API 22 and above, the
 * chooser's IntentSender triggers MyBroadcastReceiverQ, which maps the chosen class to a label and
 * completes the stored callback; below that, the callback completes right after the chooser
 * starts, without a platform. Every path that completes the callback also clears it, so each
 * stored callback fires at most once.
 */
package com.pi.api.base;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Parcelable;

import com.blankj.utilcode.util.LogUtils;
import com.pi.jsvm.IApiContext;
import com.pi.util.FileProvider7;
import com.pi.util.PiCallback;
import com.pi.util.PiResult;

import java.util.ArrayList;
import java.util.List;

public class ShareNative {
    /**
     * Static so that MyBroadcastReceiverQ, a separate static class, can reach it. One slot serves
     * every instance, so a new share request replaces a callback still waiting from an earlier
     * one.
     */
    private static PiCallback<String> sShareCb;
    private final IApiContext mApiContext;

    private final String MIME_TYPE_IMAGE = "image/*";
    private final String MIME_TYPE_TEXT = "text/plain";
    /**
     * These codes select which extra filterIntent copies and serve as the PendingIntent request
     * code, keeping the text and image broadcasts as separate PendingIntents.
     */
    private final int REQUEST_TEXT = 100;
    private final int REQUEST_IMAGE = 101;

    private static final String WX_PY = "com.tencent.mm.ui.tools.ShareImgUI";
    private static final String WX_PYQ = "com.tencent.mm.ui.tools.ShareToTimeLineUI";
    private static final String QQ_HY = "com.tencent.mobileqq.activity.JumpActivity";
    private static final String WB_HY = "com.sina.weibo.weiyou.share.WeiyouShareDispatcher";
    private static final String WB = "com.sina.weibo.composerinde.ComposerDispatchActivity";

    /**
     * Each row is a package and an activity class. isInFilterList accepts a handler only if its
     * package name contains the first value and its class name contains the second.
     */
    private final String[][] SHARE_APPS_LIST = {
            {"com.tencent.mm", WX_PY},
            {"com.tencent.mm", WX_PYQ},
            {"com.tencent.mobileqq", QQ_HY},
            {"com.sina.weibo", WB_HY},
            {"com.sina.weibo", WB}
    };

    public ShareNative(IApiContext apiContext) {
        this.mApiContext = apiContext;
    }

    /**
     * 分享文本
     *
     * @param cb
     * @param message 分享的文本
     */
    public void shareText(PiCallback<String> cb, String message) {
        sShareCb = cb;

        Activity activity = mApiContext.getActivity();
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setType(MIME_TYPE_TEXT);
        intent.putExtra(Intent.EXTRA_TEXT, message);
        Intent chooserIntent = filterIntent(activity, intent, REQUEST_TEXT);
        // A null chooser means no installed handler matched the whitelist, so the failure is
        // reported and the slot cleared.
        if (chooserIntent == null) {
            if (sShareCb != null) {
                sShareCb.on(new PiResult<String>(PiResult.PI_FAIL, "没有对应分享的界面", null));
                sShareCb = null;
            }
            return;
        }
        activity.startActivity(chooserIntent);

        // On older versions no chooser broadcast is wired up, so success is reported at once with
        // a fixed message instead of a platform label.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) {
            if (sShareCb != null) {
                sShareCb.on(new PiResult<String>(PiResult.PI_OK, null, "Android版本低于6.0,无法识别分享平台"));
                sShareCb = null;
            }
        }
    }

    /**
     * 分享图片
     *
     * @param cb
     * @param pathOrUri 图片路径或Uri
     */
    public void shareImage(PiCallback<String> cb, String pathOrUri) {
        sShareCb = cb;

        Activity activity = mApiContext.getActivity();
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(MIME_TYPE_IMAGE);
        Uri imageUri;
        //如果是Uri，直接使用
        if (pathOrUri.startsWith("content:")) {
            imageUri = Uri.parse(pathOrUri);
        } else {
            java.io.File file = new java.io.File(pathOrUri);
            if (!file.exists()) {
                if (sShareCb != null) {
                    sShareCb.on(new PiResult<String>(PiResult.PI_FAIL, "要分享的图片路径有误", null));
                    sShareCb = null;
                }
                return;
            }
            imageUri = FileProvider7.getUriByFile(file);
        }
        intent.putExtra(Intent.EXTRA_STREAM, imageUri);

        // From API 24 on, the receiving app needs this grant to read the content Uri.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }

        Intent chooserIntent = filterIntent(activity, intent, REQUEST_IMAGE);
        if (chooserIntent == null) {
            if (sShareCb != null) {
                sShareCb.on(new PiResult<String>(PiResult.PI_FAIL, "没有对应分享的界面", null));
                sShareCb = null;
            }
            return;
        }
        activity.startActivity(chooserIntent);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) {
            if (sShareCb != null) {
                sShareCb.on(new PiResult<String>(PiResult.PI_OK, null, "Android版本低于6.0,无法识别分享平台"));
                sShareCb = null;
            }
        }
    }

    /**
     * 根据intent过滤，并创建分享图标界面
     *
     * @param intent
     * @return
     */
    private Intent filterIntent(Activity activity, Intent intent, int requestCode) {
        // Flags 0 asks for every activity that can handle the send intent, and each one is logged
        // before the whitelist check.
        List<ResolveInfo> resInfo = activity.getPackageManager().queryIntentActivities(intent, 0);
        if (!resInfo.isEmpty()) {
            List<Intent> targetIntents = new ArrayList<Intent>();
            for (ResolveInfo resolveInfo : resInfo) {
                ActivityInfo activityInfo = resolveInfo.activityInfo;
                String packageName = activityInfo.packageName;
                String className = activityInfo.name;
                LogUtils.d("分享目标意图===>packageName: " + packageName +
                        " name: " + className);

                if (isInFilterList(packageName, className)) {
                    // A fresh explicit intent per match copies only the type and the one extra
                    // chosen by requestCode, so any other extras on the input are dropped.
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType(intent.getType());
                    switch (requestCode) {
                        case REQUEST_TEXT:
                            shareIntent.putExtra(Intent.EXTRA_TEXT, intent.getStringExtra(Intent.EXTRA_TEXT));
                            break;
                        case REQUEST_IMAGE:
                            shareIntent.putExtra(Intent.EXTRA_STREAM, (Parcelable) intent.getParcelableExtra(Intent.EXTRA_STREAM));
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            }
                            break;
                    }
                    shareIntent.setPackage(packageName);
                    shareIntent.setClassName(packageName, className);
                    targetIntents.add(shareIntent);
                }
            }

            if (targetIntents.size() != 0) {
                Intent result;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                    Intent broadcastIntent = new Intent(activity, MyBroadcastReceiverQ.class);
                    // FLAG_UPDATE_CURRENT reuses the PendingIntent for this request code with the
                    // latest intent. Android sends it with EXTRA_CHOSEN_COMPONENT once the user
                    // picks a target.
                    PendingIntent pi = PendingIntent.getBroadcast(activity, requestCode, broadcastIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                    // The first match becomes the chooser's main intent and is removed from the
                    // list so it is not offered twice; the rest go in EXTRA_INITIAL_INTENTS. With
                    // a single match that extra holds an empty array.
                    result = Intent.createChooser(targetIntents.remove(0), null, pi.getIntentSender());
                } else {
                    result = Intent.createChooser(targetIntents.remove(0), null);
                }
                // 将其他合法的意图添加到结果中
                result.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetIntents.toArray(new Parcelable[]{}));
                return result;
            }
        }
        return null;
    }

    /**
     * 是否是分享白名单列表
     *
     * @param packageName
     * @param className
     * @return
     */
    private boolean isInFilterList(String packageName, String className) {
        if (packageName == null || className == null) {
            return false;
        }
        for (String[] strings : SHARE_APPS_LIST) {
            // The check is containment, not equality, so a class name that only adds a suffix to a
            // whitelisted one, in a matching package, still passes.
            if (packageName.contains(strings[0]) && className.contains(strings[1])) {
                return true;
            }
        }
        return false;
    }

    public static class MyBroadcastReceiverQ extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The chosen component identifies the picked target; its class name alone decides the
            // label.
            ComponentName component = intent.getParcelableExtra(Intent.EXTRA_CHOSEN_COMPONENT);
            String packageName = component.getPackageName();
            String className = component.getClassName();
            LogUtils.d("分享回调=>包名: " + packageName + " 类名: " + className);
            if (sShareCb != null) {
                String platform = null;
                // Class names outside the five cases leave platform null, which is still delivered
                // as PI_OK.
                switch (className) {
                    case "com.tencent.mm.ui.tools.ShareImgUI":
                        platform = "微信朋友";
                        break;
                    case "com.tencent.mm.ui.tools.ShareToTimeLineUI":
                        platform = "微信朋友圈";
                        break;
                    case "com.tencent.mobileqq.activity.JumpActivity":
                        platform = "QQ好友";
                        break;
                    case "com.sina.weibo.weiyou.share.WeiyouShareDispatcher":
                        platform = "微博好友";
                        break;
                    case "com.sina.weibo.composerinde.ComposerDispatchActivity":
                        platform = "微博";
                        break;
                }
                sShareCb.on(new PiResult<String>(PiResult.PI_OK, null, platform));
                // Clearing here means a later broadcast without a new share request does nothing.
                sShareCb = null;
            }
        }
    }
}
