package com.pi.api.platform;

import com.pi.jsvm.IApiContext;
import com.pi.plugin_manager.ShareManager;
import com.pi.util.PiCallback;

import org.json.JSONObject;

public class Share {

    private final ShareManager mManager;

    public Share(IApiContext apiContext) {
        // apiContext is not used.
        mManager = new ShareManager();
    }

    /**
     * 分享文本
     *
     * @param cb      分享是否成功回调
     * @param channel 分享的平台，当前支持 float、QZone(qq空间分享)、QQ
     * @param content 需要分享的内容文本
     */
    public void shareText(PiCallback<JSONObject> cb, String channel, String content) {
        // channel is forwarded as given; supported values are the ones documented above.
        mManager.shareText(cb, channel, content);
    }

    /**
     * 分享图片，获取分享结果
     *
     * @param cb   分享是否成功回调
     * @param platform 分享通道
     * @param imgUrlOrSrc 需要分享图片的路径
     */
    public void shareImage(PiCallback<JSONObject> cb, String platform, String imgUrlOrSrc) {
        mManager.shareImage(cb, platform, imgUrlOrSrc);
    }
}
