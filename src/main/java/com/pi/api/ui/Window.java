/*
 * Declares window-resize listening with a Callback that receives width and height on success or a
 * PiResult on failure.
 */
package com.pi.api.ui;

import com.pi.util.PiResult;

public class Window {
    public interface Callback {
        void success(int width, int height);

        void fail(PiResult res);
    }

    /**
     * 监听窗口尺寸变化
     */
    public void registerResize(Callback cb) {
        // todo 暂时不实现
    }

    /**
     * 取消监听窗口尺寸变化事件的方法
     */
    public void unregisterResize() {
        // todo 暂时不实现
    }
}
