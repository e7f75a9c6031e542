/*
 * Builds the app's modal dialogs and popup windows over the current activity and shows each one at
 * once, returning it so the caller can dismiss or adjust it. The AlertDialog builders share one
 * sequence: set FLAG_NOT_FOCUSABLE, call show(), clear focus flags, then install a custom layout,
 * place it, wrap its size and clear the window background. Button clicks dismiss the dialog first
 * and then report through DialogClickListener or InputDialogClickListener. The popup helpers
 * inflate layouts with the application context, and showToast uses a lazily created shared Handler
 * to close itself after a delay.
 */
package com.pi.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.blankj.utilcode.util.LogUtils;

import java.io.File;
import java.util.List;

public final class DialogUtils {

    /**
     * Created on the first showToast call and reused by every later toast to post its delayed
     * dismiss.
     */
    private static Handler handler;

    /**
     * 创建自定义Dialog
     * 不需要背景,基座属性也给你设置了
     */
    public static AlertDialog createCustomDialog(Activity activity, int layoutRes, int gravity) {
        // A null activity falls back to AppUtil.getCurrentActivity(), which then becomes the
        // dialog's context.
        if (activity == null) activity = AppUtil.getCurrentActivity();
        // Only plain TOP, BOTTOM and CENTER are kept; any other value, including a combination
        // such as Gravity.TOP | Gravity.CENTER_HORIZONTAL (48 | 1 = 49), falls to default and
        // becomes CENTER.
        switch (gravity) {
            case Gravity.TOP:
                gravity = Gravity.TOP;
                break;
            case Gravity.BOTTOM:
                gravity = Gravity.BOTTOM;
                break;
            case Gravity.CENTER:
                gravity = Gravity.CENTER;
                break;
            default:
                gravity = Gravity.CENTER;
                break;
        }
        // Only FLAG_ALT_FOCUSABLE_IM is cleared after show() here, so FLAG_NOT_FOCUSABLE remains
        // set on the shown window.
        AlertDialog dialog = new AlertDialog.Builder(activity).create();
        //显示前先设为不可聚焦
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        //关键代码显示
        dialog.show();
        //关键代码只能在show()后面
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        //点击其他界面不消失
        dialog.setCancelable(false);
        // With setCancelable(false) also blocking the back key, the dialog closes only when code
        // calls dismiss(), for example from a view in the supplied layout.
        dialog.setCanceledOnTouchOutside(false);
        // 关键代码，外部的一堆设置写在show()下面
        Window window = dialog.getWindow();
        //设置自定义布局
        window.setContentView(layoutRes);
        //设置位置
        window.setGravity(gravity);
        //切换动画
        window.setWindowAnimations(R.style.AnimationTop);
        //宽高
        WindowManager.LayoutParams lp = window.getAttributes();
        // WRAP_CONTENT sizes the window to the layout; with the background made transparent below,
        // any visible frame must come from the layout's own background.
        lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        //在xml设置背景
        window.setAttributes(lp);
        window.setBackgroundDrawableResource(android.R.color.transparent);

        return dialog;
    }

    /**
     * 通用点击事件
     */
    public interface DialogClickListener {
        /**
         * view is the clicked button; isRight is true for the confirm button and false for cancel,
         * and the call comes after the dialog is already dismissed.
         */
        void onClick(View view, boolean isRight);
    }

    /**
     * Null texts keep the layout's own button labels; colours are strings for Color.parseColor
     * such as "#FF0000", and unparsable ones leave the layout colour unchanged.
     */
    public static AlertDialog createAlertDialog(String title, String content, boolean isContainCancel, String cancelText, String cancelcolor, String sureText, String surecolor, DialogClickListener listener) {
        // The dialog always uses the current activity; there is no activity parameter as in
        // createCustomDialog.
        Activity activity = AppUtil.getCurrentActivity();

        AlertDialog dialog = new AlertDialog.Builder(activity).create();
        //显示前先设为不可聚焦
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        //关键代码显示
        dialog.show();
        //关键代码只能在show()后面
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        //点击其他界面不消失
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        // 关键代码，外部的一堆设置写在show()下面
        Window window = dialog.getWindow();
        //根据是否有取消加载不同的布局文件
        TextView tv_content;
        // Stays null on the confirm-only branch; only the two-button layout is searched for a
        // cancel button.
        Button btn_cancel = null;
        Button btn_sure;
        if (isContainCancel) {
            window.setContentView(R.layout.dialog_base_alert2);
            btn_cancel = window.findViewById(R.id.bt_dialog_cancel);
            // Non-null text is cut to its first 4 characters, so "Cancel now" becomes "Canc"; an
            // empty string is still set and blanks the label.
            if (null != cancelText) {
                //控制文字长度4个
                cancelText = cancelText.length() > 4 ? cancelText.substring(0, 4) : cancelText;
                btn_cancel.setText(cancelText);
            }
            if (!TextUtils.isEmpty(cancelcolor)) {
                // A bad colour string throws IllegalArgumentException, which is swallowed so the
                // dialog still shows with the default colour.
                try {
                    btn_cancel.setTextColor(Color.parseColor(cancelcolor));
                } catch (IllegalArgumentException e) {
                }
            }
            btn_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing before the callback means the dialog closes even when listener is
                    // null.
                    dialog.dismiss();
                    if (listener != null) {
                        listener.onClick(v, false);
                    }
                }
            });
        } else {
            // The single-button layout; no cancel listener is attached on this branch.
            window.setContentView(R.layout.dialog_base_alert1);
        }
        //设置位置center
        window.setGravity(Gravity.CENTER);
        //宽高
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        //在xml设置背景
        window.setAttributes(lp);
        window.setBackgroundDrawableResource(android.R.color.transparent);

        // Both layouts must define these ids, otherwise findViewById returns null and the calls
        // below throw.
        TextView tv_title = window.findViewById(R.id.tv_dialog_title);
        tv_content = window.findViewById(R.id.tv_dialog_content);
        btn_sure = window.findViewById(R.id.bt_dialog_sure);
        //动态设置弹窗标题
        if (!TextUtils.isEmpty(title)) {
            // TextUtils.isEmpty treats null and "" alike, so either one hides the title instead of
            // showing a blank line.
            tv_title.setVisibility(View.VISIBLE);
            tv_title.setText(title);
        } else {
            tv_title.setVisibility(View.GONE);
        }
        //动态设置弹窗内容
        if (!TextUtils.isEmpty(content)) {
            tv_content.setVisibility(View.VISIBLE);
            tv_content.setText(content);
        } else {
            tv_content.setVisibility(View.GONE);
        }
        // The same 4-character cut applies to the confirm label.
        if (null != sureText) {
            //控制文字长度4个
            sureText = sureText.length() > 4 ? sureText.substring(0, 4) : sureText;
            btn_sure.setText(sureText);
        }
        if (!TextUtils.isEmpty(surecolor)) {
            try {
                btn_sure.setTextColor(Color.parseColor(surecolor));
            } catch (IllegalArgumentException e) {
            }
        }
        btn_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (listener != null) {
                    listener.onClick(v, true);
                }
            }
        });
        return dialog;
    }

    /**
     * 带确定
     */
    public static AlertDialog createAlertDialog1(String title, String content, DialogClickListener listener) {
        // Null texts and colours keep the layout defaults, and the false flag selects the
        // confirm-only layout.
        return createAlertDialog(title, content, false, null, null, null, null, listener);
    }

    /**
     * 带取消确定
     */
    public static AlertDialog createAlertDialog2(String title, String content, DialogClickListener listener) {
        // Same as createAlertDialog1 but with the true flag, giving a cancel button that reports
        // isRight false.
        return createAlertDialog(title, content, true, null, null, null, null, listener);
    }

    /**
     * 输入弹窗
     */
    public interface InputDialogClickListener {
        /**
         * content is the EditText text at the moment of the click, passed for both buttons.
         */
        void onClick(View view, boolean isRight, String content);
    }

    public static AlertDialog createInputDialog(String title, InputDialogClickListener listener) {
        Activity activity = AppUtil.getCurrentActivity();

        // Unlike the other dialogs, this one clears both FLAG_NOT_FOCUSABLE and
        // FLAG_ALT_FOCUSABLE_IM after show(), which lets the EditText take focus and the soft
        // keyboard appear.
        AlertDialog dialog = new AlertDialog.Builder(activity).create();
        //显示前先设为不可聚焦
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        //关键代码显示
        dialog.show();
        //关键代码只能在show()后面
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        //点击其他界面不消失
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        // 关键代码，外部的一堆设置写在show()下面
        Window window = dialog.getWindow();
        TextView tv_content;

        // Reuses the two-button alert layout, which must also contain et_dialog_content.
        window.setContentView(R.layout.dialog_base_alert2);

        //设置位置center
        window.setGravity(Gravity.CENTER);
        //宽高
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        //在xml设置背景
        window.setAttributes(lp);
        window.setBackgroundDrawableResource(android.R.color.transparent);

        TextView tv_title = window.findViewById(R.id.tv_dialog_title);
        tv_content = window.findViewById(R.id.tv_dialog_content);

        EditText et_content = window.findViewById(R.id.et_dialog_content);
        Button sureButton = window.findViewById(R.id.bt_dialog_sure);
        Button cancelButton = window.findViewById(R.id.bt_dialog_cancel);
        //动态设置弹窗标题
        if (!TextUtils.isEmpty(title)) {
            tv_title.setVisibility(View.VISIBLE);
            tv_title.setText(title);
        } else {
            tv_title.setVisibility(View.GONE);
        }
        // The message view is hidden and the input field shown in its place.
        tv_content.setVisibility(View.GONE);
        et_content.setVisibility(View.VISIBLE);
        sureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (listener != null) {
                    // The text is read when the button is pressed, so the cancel path also
                    // receives whatever was typed.
                    listener.onClick(v, true, et_content.getText().toString());
                }
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (listener != null) {
                    listener.onClick(v, false, et_content.getText().toString());
                }
            }
        });
        return dialog;
    }

    /**
     * icon=none时候，就不显示右侧图标
     */
    public static PopupWindow showToast(String message, String icon, File iconFile, int duration, boolean isLine) {
        // The toast popup is shown at once, not focusable, filling the screen when isLine is true.
        PopupWindow popupWindow = createPopupWindowCentre(R.layout.dialog_base_toast, isLine, false);
        View contentView = popupWindow.getContentView();
        TextView tv = contentView.findViewById(R.id.tv_toast);
        ImageView iv = contentView.findViewById(R.id.iv_toast);
        tv.setText(message);
        // An existing iconFile takes priority over icon; icon "none" hides the image, and anything
        // else, null included, shows svg_yes_white, with svg_error_white as placeholder and error
        // image.
        if (iconFile != null && iconFile.exists()) {//自定义
            LogUtils.d("自定义图标");
            ImageUtils.showImage(iv, R.drawable.svg_error_white, iconFile);
        } else if (TextUtils.equals(icon, "none")) {//空
            LogUtils.d("空图标");
            iv.setVisibility(View.GONE);
        } else {//默认
            LogUtils.d("默认图标");
            ImageUtils.showImage(iv, R.drawable.svg_error_white, R.drawable.svg_yes_white);
        }

        if (null == handler) {
            // The no-argument Handler binds to the Looper of the thread making the first call, so
            // every later toast's dismiss runs on that thread.
            handler = new Handler();
        }
        Runnable runnable = new Runnable() {
            public void run() {
                popupWindow.dismiss();
            }
        };
        // duration is in milliseconds; the popup is returned so the caller can also close it
        // earlier.
        handler.postDelayed(runnable, duration);
        return popupWindow;
    }

    /**
     * 加载弹窗，返回PopupWindow是为了可以手动dismiss
     *
     * @param message
     * @param isLine  true 宽高铺满
     */
    public static PopupWindow createLoading(String message, boolean isLine) {
        // Nothing dismisses the loading popup automatically; the caller must keep the returned
        // window and dismiss it.
        PopupWindow popupWindow = createPopupWindowCentre(R.layout.dialog_base_load, isLine, false);
        View contentView = popupWindow.getContentView();
        TextView tv = contentView.findViewById(R.id.tv_load);
        tv.setText(message);
        return popupWindow;
    }

    /**
     * 居中toast,resid对应的布局
     */
    public static PopupWindow createPopupWindowCentre(int contentView, boolean isLine, boolean touchable) {
        // Inflating with a null parent drops the root view's XML layout params, so the popup's
        // size comes only from the constructor below.
        View popupWindowLayout = LayoutInflater.from(AppUtil.getApp()).inflate(contentView, null);
        // isLine true makes width and height MATCH_PARENT, otherwise both WRAP_CONTENT; the
        // touchable argument is passed as the PopupWindow focusable flag.
        PopupWindow window = new PopupWindow(popupWindowLayout,
                isLine ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT,
                isLine ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT,
                touchable);//设置是否聚焦
        // Shown immediately at the centre of the current activity's decor view, which must already
        // be attached to a window.
        window.showAtLocation(AppUtil.getCurrentActivity().getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        return window;
    }

    /**
     * 用于加载子页面
     */
    public static PopupWindow createPopupWindow(View anchor, int contentView, boolean touchable) {
        //创建视图
        View popupWindowLayout = LayoutInflater.from(AppUtil.getApp()).inflate(contentView, null);
        PopupWindow window = new PopupWindow(popupWindowLayout,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                touchable);//设置是否聚焦
        window.setAnimationStyle(R.style.AnimationTop);
        // Drops below the anchor's bottom-left corner with no offset, using the AnimationTop style
        // set just before.
        window.showAsDropDown(anchor, 0, 0);
        return window;
    }

    //*************************************************************** 系统权限

    /**
     * 弹出提示，点击确定跳转到应用详情设置页
     */
    public static AlertDialog showSystemPermissionDialog(Activity activity, String title, String content) {
        // A null activity falls back to the current one, as in createCustomDialog.
        if (activity == null) activity = AppUtil.getCurrentActivity();
        AlertDialog dialog = new AlertDialog.Builder(activity).create();
        //显示前先设为不可聚焦
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        //关键代码显示
        dialog.show();
        //关键代码只能在show()后面
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

        //点击其他界面不消失
        dialog.setCanceledOnTouchOutside(false);
        // Neither the back key nor an outside touch closes it; the confirm button is the only way
        // out.
        dialog.setCancelable(false);
        // 关键代码，外部的一堆设置写在show()下面
        Window window = dialog.getWindow();
        window.setContentView(R.layout.dialog_base_alert1);

        //设置位置center
        window.setGravity(Gravity.CENTER);

        //宽高
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        //在xml设置背景
        window.setAttributes(lp);
        window.setBackgroundDrawableResource(android.R.color.transparent);

        TextView tv_title = window.findViewById(R.id.tv_dialog_title);
        TextView tv_content = window.findViewById(R.id.tv_dialog_content);
        Button btn_sure = window.findViewById(R.id.bt_dialog_sure);

        // Title and content are set directly without visibility changes, so a null value leaves an
        // empty but visible line.
        tv_title.setText(title);
        tv_content.setText(content);

        btn_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Context context = AppUtil.getApp();
                // The settings page is addressed by a "package:" URI holding this app's own
                // package name.
                Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.parse("package:" + context.getPackageName()));
                boolean hasIntent = false;
                PackageManager packageManager = context.getPackageManager();
                // Querying first makes sure some activity can handle the intent before it is
                // started.
                List<ResolveInfo> activities = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                if (activities.size() > 0) {
                    hasIntent = true;
                }
                if (hasIntent) {
                    // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from the
                    // application context, not an Activity.
                    context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                }
                // The dialog is dismissed whether or not the settings page could be opened.
                dialog.dismiss();
            }
        });
        return dialog;
    }

}
