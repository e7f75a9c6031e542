package com.pi.api.media;

import com.pi.util.PiCallback;

/**
 * Every method here has an empty body, so callbacks are never invoked and registrations have no
 * effect.
 */
public class VideoManager {

    /**
     * Inner (non-static) class, so an instance can only be created through an enclosing
     * VideoManager.
     */
    public class Video {
        public void play(PiCallback<Object> cb) {
        }

        public void registerProgress(PiCallback<ProgressData> cb) {
        }

        public void unregisterProgress() {
        }

        public void registerTimeUpdate(PiCallback<UpdateData> cb) {
        }
        public void unregisterTimeUpdate() {
        }

        public void pause(PiCallback<Object> cb) {
        }

        public void registerPlay(PiCallback<Object> cb) {
        }

        public void unregisterPlay() {
        }

        public void registerPause(PiCallback<Object> cb) {
        }

        public void unregisterPause() {
        }

        /**
         * The position argument comes after the callback, unlike most other methods where the
         * callback is the only parameter.
         */
        public void seek(PiCallback<Object> cb, int position) {
        }

        public void destroy() {
        }

        public void registerWaiting(PiCallback<Object> cb) {
        }

        public void unregisterWaiting() {
        }

        public void registerEnded(PiCallback<Object> cb) {
        }

        public void registerError(PiCallback<String> cb) {
        }

        public void stop(PiCallback<Object> cb) {
        }

        public void unregisterEnded() {
        }

        public void unregisterError() {
        }

        public void exitFullScreen(PiCallback<Object> cb) {
        }

        public void requestFullScreen(PiCallback<Object> cb) {
        }
    }

    /**
     * Inner class; both fields are whole seconds, so fractional buffering or duration is not
     * representable.
     */
    public class ProgressData {
        public int buffered; // 已缓冲的媒体时间，单位 s。
        public int duration; // 媒体的时间长度，单位 s。
    }

    /**
     * Inner class; position and duration are whole seconds.
     */
    public class UpdateData{
        public int duration;//媒体的时间长度，单位 s。
        public int position;//播放位置，单位 s。
    }

    /**
     * These three values are the strings the createVideo documentation lists for objectFit.
     */
    public static final String FIT_CONTAIN = "contain";
    public static final String FIT_COVER = "cover";
    public static final String FIT_FILL = "fill";

    /**
     *
     * @param cb
     * @param x X轴方向上的坐标
     * @param y Y轴方向上的坐标
     * @param width 默认值为 0或空，相当于是 300 容器的宽度，单位为 px
     * @param height 默认值为 0或空，相当于是 150 容器的高度，单位为 px
     * @param url
     * @param poster  视频封面的图片网络资源地址
     * @param currentTime  视频播放起始时间、单位为 s
     * @param objectFit contain：保持长宽比，使能包容在填充框内。fill：拉伸填充，使能填满整个填充框。cover：保持长宽比，使能包容在填充框内，剩余部分进行裁剪。
     * @param loop 是否循环播放
     * @param muted 是否静音播放
     * @param controls 是否显示默认播放控件
     * @param showProgress 是否显示进度条
     * @param fullScreen 控件全屏（非自绘制全屏）
     * @param enableDanmu 是否展示弹幕
     * @param showPlayButton 是否展示播放按钮
     */
    public void createVideo(PiCallback<Video> cb,int x, int y, int width, int height, String url,
                            String poster,
                            int currentTime,
                            int autoplay,
                            boolean loop,
                            String objectFit,
                            boolean muted,
                            boolean controls,
                            boolean showProgress,
                            boolean fullScreen,
                            boolean enableDanmu,
                            boolean showPlayButton,
                            boolean enablePlayGesture) {
    }
}
