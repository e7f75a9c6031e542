/*
 * Gives bridged objects a single accessor to the host Activity.
 */
package com.pi.jsvm;

import android.app.Activity;

/**
 * Activity对象包装接口
 */
public interface IApiContext {
    Activity getActivity();
}
