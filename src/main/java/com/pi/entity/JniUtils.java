/*
 * Wraps a native library that the static block loads when the class is first initialized, so a
 * missing lame_mp3 library fails right then with an UnsatisfiedLinkError. getInstance lazily
 * creates one shared instance under a class lock, and the five native methods run inside that
 * library.
 */
package com.pi.entity;

public final class JniUtils {
    private static JniUtils sJniUtils;

    private JniUtils(){

    }

    public static JniUtils getInstance(){
        if (sJniUtils == null){
            synchronized (JniUtils.class){
                if (sJniUtils == null){
                    sJniUtils = new JniUtils();
                }
            }
        }
        return sJniUtils;
    }

    /**
     * 由java层加载
     */
    static {
        System.loadLibrary("lame_mp3");
    }

    public native String stringFromJNI();

    public native void init(int inChannel, int outChannel, int outSampleRate, int outBitRate, int quality);

    public native int encode(short[] buffer_l, short[] buffer_r, int samples, byte[] mp3Buffer);

    public native int flush(byte[] mp3Buffer);

    public native void close();
}
