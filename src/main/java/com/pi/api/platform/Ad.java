package com.pi.api.platform;

import com.pi.jsvm.IApiContext;
import com.pi.plugin_manager.AdManager;
import com.pi.util.PiCallback;

public class Ad {

    /**
     * Created per Ad instance, so each Ad has its own manager.
     */
    private final AdManager mManager;

    public Ad(IApiContext apiContext) {
        mManager = new AdManager(apiContext);
    }

    /**
     * 加载一个广告
     *
     * @param cb       是否加载成功的回调
     *                 入参 res.code - 0-加载成功 | 1-加载失败
     * @param unitInfo 广告配置参数
     *                 入参 unitInfo.type - 广告类型，如 interstitial（全屏）
     *                 入参 unitInfo.unitId - 广告单元 ID
     */
    public void load(PiCallback<Object> cb, String unitInfo) {
        // Result codes documented above: 0 loaded, 1 failed.
        mManager.load(cb, unitInfo);
    }

    /**
     * 展示广告（仅插屏广告才能被调用）
     */
    public void show(PiCallback<Object> cb, String unitInfo) {
        mManager.show(cb, unitInfo);
    }

    /**
     * 销毁广告实例
     */
    public void destroy(String id) {
        mManager.destroy(id);
    }

    /**
     * 监听广告关闭事件（仅插屏广告才能被调用）
     * <p>
     * 入参 res.isEnded - 广告是否被看完
     */
    public void onClose(PiCallback<Boolean> cb, String id) {
        // The id passed here must be the one later given to offClose to stop listening.
        mManager.onClose(cb, id);
    }

    /**
     * 取消监听关闭事件
     *
     * @param id
     */
    public void offClose(String id) {
        mManager.offClose(id);
    }
}
