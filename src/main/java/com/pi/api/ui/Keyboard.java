/*
 * Declares soft-keyboard operations for the script side: showing, updating and hiding the
 * keyboard, plus paired register and unregister methods for input, confirm and completion events.
 * show takes its confirm type as a plain string, and the CONFIRM_TYPE constants give five such
 * strings. Each event has one register method taking a callback and one unregister method taking
 * none.
 */
package com.pi.api.ui;

import com.pi.util.PiCallback;

public class Keyboard {

    public static final String CONFIRM_TYPE_DONE = "done";
    public static final String CONFIRM_TYPE_GO = "go";
    public static final String CONFIRM_TYPE_NEXT = "next";
    public static final String CONFIRM_TYPE_SEARCH = "search";
    public static final String CONFIRM_TYPE_SEND = "send";

    public void update(PiCallback<Object> cb, String value) {
        // TODO 更新键盘的内容
    }

    public void hide(PiCallback<Object> cb) {
        // TODO 隐藏键盘
    }

    public void registerInput(PiCallback<String> cb) {
        // TODO 键盘输入时触发
    }

    public void unregisterInput() {
        // TODO 键盘输入时触发
    }

    public void registerConfirm(PiCallback<String> cb) {
        // TODO 用户点击键盘 confirm 时触发
    }

    public void unregisterConfirm() {
        // TODO 用户点击键盘 confirm 时触发
    }

    public void registerComplete(PiCallback<String> cb) {
        // TODO 键盘收起完毕时触发
    }

    public void unregisterComplete() {
        // TODO 键盘收起完毕时触发
    }

    public void show(PiCallback<Object> cb, String defaultValue, int maxLength, boolean multiple, boolean confirmHold,
                     String confirmType) {
        // TODO 显示键盘
    }
}
