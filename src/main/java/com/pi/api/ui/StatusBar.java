package com.pi.api.ui;

public class StatusBar {

    /**
     * 设置状态栏的样式
     *
     * @param style 状态栏的样式，有效值为：1.dark 2.light
     */
    public void setStyle(String style) {
        // do nothing，当前引擎只支持 light
    }
}
