/*
 * Wraps real-time audio/video room calls behind callback-taking methods and holds the API context
 * given at construction. join is the one method that inspects its input: it checks that the room
 * ID string is numeric and reports a failure result through the callback when it is not.
 */
package com.pi.api.media;

import com.pi.jsvm.IApiContext;
import com.pi.util.PiCallback;
import com.pi.util.PiResult;

/**
 * 实时音视频
 */
public class VoIPChat {
    /**
     * Set once in the constructor and never reassigned.
     */
    private final IApiContext mApiContext;

    public VoIPChat(IApiContext apiContext){
        mApiContext = apiContext;
    }

    public void login(PiCallback<Object> cb, int sdkAppID, String userID, String userSig) {
        // TODO 登录腾讯实时音视频登录

    }

    public void logout(PiCallback<Object> cb) {
        // TODO 腾讯实时音视频登出
    }

    public void registerMembersChanged() {
        // TODO 腾讯实时音视频注册成员变化回调
    }

    public void unregisterMembersChanged() {
        // TODO 腾讯实时音视频取消注册成员变化回调
    }

    public void registerSpeakersChanged() {
        // TODO 腾讯实时音视频注册发言者变化回调
    }

    public void unregisterSpeakersChanged() {
        // TODO 腾讯实时音视频取消注册发言者变化回调
    }

    public void joinVideoRoom(PiCallback<Object> cb, int roomID, String userID, String userSig, boolean muteMic,
                              boolean muteCamera, int role) {
        // TODO 腾讯实时音视频加入视频房间
    }

    public void join(PiCallback<Object> cb, String roomID, boolean muteMic, boolean muteCamera) {
        // The check runs only when a callback is given, because its sole outcome is a failure
        // report through that callback; a parsable room ID produces no callback here.
        if (cb != null){
            try{
                // The parse serves only as validation and its number is discarded. For example
                // "1234" passes, while "12a", an out-of-range "99999999999" or a null room ID
                // throws and lands in the catch.
                Integer.parseInt(roomID);
            }catch (Exception e){
                cb.on(new PiResult<>(PiResult.PI_FAIL,"房间号格式错误"));
            }
        }
    }

    public void exit(PiCallback<Object> cb) {
        // TODO 腾讯实时音视频退出
    }

    public void updateMuteConfig(PiCallback<Object> cb, boolean muteMic, boolean muteCamera) {
        // TODO 腾讯实时音视频更新 mute 状态
    }

}
