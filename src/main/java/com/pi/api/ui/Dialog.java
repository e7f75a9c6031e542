/*
 * Shows and hides toast, loading and modal dialogs for the script API, running popup work on the
 * Android main thread. Toasts and loading indicators share one PopupWindow field, so showing
 * either dismisses whatever popup is current, and hideToast and hideLoading both dismiss that same
 * window whichever kind it is. Calls from other threads are posted through the activity's
 * runOnUiThread. The modal dialog instead goes straight to DialogUtils and reports the button
 * choice through its callback.
 */
package com.pi.api.ui;

import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.PopupWindow;

import com.pi.jsvm.IApiContext;
import com.pi.util.DialogUtils;
import com.pi.util.PiCallback;
import com.pi.util.PiResult;

import java.io.File;

public class Dialog {
    private final IApiContext mApiContext;
    /**
     * Holds the most recent toast or loading popup; it is only read or replaced on the main
     * thread, and stays set after it is dismissed.
     */
    private PopupWindow mPw;

    public Dialog(IApiContext apiContext) {
        mApiContext = apiContext;
    }

    public void showToast(String title, String icon, String image, int duration, boolean mask) {
        // Comparing loopers tells whether the caller is already on the main thread; otherwise the
        // work is posted, so showToast can return before the toast appears.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mApiContext.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showToastOnUi(title, icon, image, duration, mask);
                }
            });
        } else {
            showToastOnUi(title, icon, image, duration, mask);
        }

    }

    private void showToastOnUi(String title, String icon, String image, int duration, boolean mask) {
        // Dismissing first keeps only one popup on screen.
        if (mPw != null) {
            mPw.dismiss();
        }
        File file = null;
        // An empty or null image path leaves file null instead of building a File from it.
        if (!TextUtils.isEmpty(image)) {
            file = new File(image);
        }
        mPw = DialogUtils.showToast(title, icon, file, duration, mask);
    }

    /**
     * 隐藏（自定义）消息提示框 只返回code=0成功，不影响功能，不需要回调
     */
    public void hideToast() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mApiContext.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mPw != null) {
                        mPw.dismiss();
                    }
                }
            });
        } else {
            if (mPw != null) {
                mPw.dismiss();
            }
        }
    }

    /**
     * @param cb
     * @param title
     * @param content
     * @param showCancel
     * @param confirmText
     * @param cancelText
     * @param neutralText
     * @param checkboxText
     */
    public void showModel(final PiCallback<Boolean> cb, String title,
                          String content, boolean showCancel, String confirmText,
                          String cancelText, String neutralText, String checkboxText) {
        // The listener passes whatever boolean it receives as a PI_OK result, so a button other
        // than confirm is still reported as success, with false.
        DialogUtils.createAlertDialog(title, content,
                showCancel, confirmText, cancelText, neutralText,
                checkboxText, new DialogUtils.DialogClickListener() {

                    @Override
                    public void onClick(View view, boolean confirm) {
                        if (cb != null) {
                            cb.on(new PiResult<Boolean>(PiResult.PI_OK, confirm));
                        }
                    }
                });
    }

    /**
     * Like hideToast, a call from another thread is posted to the UI thread.
     */
    public void hideLoading() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mApiContext.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Re-entering the method from the posted runnable means the second pass finds
                    // the main looper and falls through to the dismiss below.
                    hideLoading();
                }
            });
            return;
        }
        if (mPw != null) {
            mPw.dismiss();
        }
    }

    /**
     * Posted to the UI thread like showToast; this replaces any toast that is currently shown.
     */
    public void showLoading(String text, boolean mask) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mApiContext.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showLoading(text, mask);
                }
            });
            return;
        }
        if (mPw != null) {
            mPw.dismiss();
        }
        mPw = DialogUtils.createLoading(text, mask);
    }
}
