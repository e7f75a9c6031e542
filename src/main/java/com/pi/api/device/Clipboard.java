/*
 * Writes and reads plain text on the system clipboard through the activity's ClipboardManager and
 * reports results through PiCallback.
 */
package com.pi.api.device;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.pi.jsvm.IApiContext;
import com.pi.util.PiCallback;
import com.pi.util.PiResult;
import com.pi.util.ToastUtils;

public class Clipboard {
  private final IApiContext mApiContext;

  public Clipboard(IApiContext apiContext) {
    mApiContext = apiContext;
  }

  /**
   * 设置剪贴板的内容
   *
   * @param cb   callback
   * @param data String 剪贴板的内容
   */
  public void set(PiCallback<Object> cb, String data) {
    ClipboardManager clipboardManager = (ClipboardManager) mApiContext.getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
    // The clip gets a null label. The callback receives null rather than a PiResult, and the toast
    // is shown whether or not a callback was given.
    clipboardManager.setPrimaryClip(ClipData.newPlainText(null, data));
    if (cb != null)
      cb.on(null);

    ToastUtils.showShort("内容已复制");
  }

  /**
   * 获取剪贴板的内容
   */
  public void get(PiCallback<String> cb) {
    if (cb == null) return;

    ClipboardManager clipboardManager = (ClipboardManager) mApiContext.getActivity().getSystemService(Context.CLIPBOARD_SERVICE);

    if (clipboardManager.hasPrimaryClip()) {
      ClipData cd = clipboardManager.getPrimaryClip();
      if (cd != null && cd.getItemCount() > 0) {
        ClipData.Item item = cd.getItemAt(0);
        // Only the first item is read; coerceToText turns a URI or intent item into text, so
        // non-text clips still yield a string.
        String text = item.coerceToText(mApiContext.getActivity()).toString();
        cb.on(new PiResult<>(PiResult.PI_OK, null, text));
        return;
      }
    }
    cb.on(new PiResult<>(PiResult.PI_FAIL, "剪切板无数据", null));
  }
}
