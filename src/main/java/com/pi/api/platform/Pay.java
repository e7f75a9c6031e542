package com.pi.api.platform;

import com.pi.jsvm.IApiContext;
import com.pi.plugin_manager.PayManager;
import com.pi.util.PiCallback;

import org.json.JSONObject;

public class Pay {

    private final PayManager mManager;

    public Pay(IApiContext apiContext) {
        // apiContext is not used.
        mManager = new PayManager();
    }

    /**
     * @param cb          回调
     * @param orderInfo   支付信息，传值给第三方
     *                    此参数来源于第三方，例如支付宝支付，需要将此参数传递给支付宝
     * @param platform    平台名称，目前支持 alipay-支付宝 wxpay-微信支付
     */
    public void pay(PiCallback<JSONObject> cb, String orderInfo, String platform) {
        // orderInfo is forwarded unchanged.
        mManager.pay(cb, orderInfo, platform);
    }
}
