package com.pi.plugin.interfaces;

import com.pi.plugin.interfaces.base.IPlugin;
import com.pi.util.PiCallback;

/**
 * Ad plugin contract; show relies on state left by a successful load, and close callbacks are
 * delivered through onClose.
 */
public interface IAdPlugin extends IPlugin {

    /**
     * 加载广告
     */
    void load(PiCallback<Object> cb);

    /**
     * 显示广告,需先调用load
     * @param cb
     */
    void show(PiCallback<Object> cb);

    /**
     * 销毁广告
     */
    void destroy();

    /**
     * 广告关闭回调
     * @param cb
     */
    void onClose(PiCallback<Boolean> cb);


    /**
     * 关闭广告监听
     */
    void offClose();

    /**
     * 显示优先级
     *
     * @return 显示优先级
     */
    int getPriority();


    /**
     * Sets the value getPriority returns; these classes store it without range checks.
     */
    void setPriority(int priority);



}
