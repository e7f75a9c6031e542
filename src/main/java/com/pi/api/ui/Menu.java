/*
 * Models the top-right menu button: a style setter and a bounds query whose Rect is returned as
 * null here, so callers must check before reading its fields.
 */
package com.pi.api.ui;

public class Menu {

    public class Rect{
        public int left;
        public int right;
        public int top;
        public int bottom;
        public int width;
        public int height;
    }

    public void setStyle(String style) {
        // TODO 未实现，设置右上角按钮的样式
    }

    public Rect getButtonBoundingClientRect() {
        // TODO 未实现，获取右上角菜单等按钮的尺寸状态
        return null;
    }
}
