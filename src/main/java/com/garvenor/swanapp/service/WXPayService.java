/*
 * Wraps the WeChat Open SDK. The constructor creates an API handle for the app id and registers
 * it, isWeiXinSupportPay checks the installed client, and wxPay copies server-prepared fields into
 * a PayReq and sends it. The payment result does not come back through this class.
 */
package com.garvenor.swanapp.service;

import android.content.Context;

import com.garvenor.swanapp.constant.WXPayConstants;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.Map;

/**
 * 微信支付：用服务端给的参数调起支付
 */
public class WXPayService {

    private final IWXAPI api;

    public WXPayService(Context context) {
        api = WXAPIFactory.createWXAPI(context, WXPayConstants.APP_ID);
        api.registerApp(WXPayConstants.APP_ID);
    }

    /**
     * 已安装微信且版本支持支付
     */
    public boolean isWeiXinSupportPay() {
        // The client must be installed and report an API level at or above the SDK's pay
        // threshold.
        return api.isWXAppInstalled() && api.getWXAppSupportAPI() >= Build.PAY_SUPPORTED_SDK_INT;
    }

    public void wxPay(Map<String, String> content) {
        PayReq req = new PayReq();
        req.appId = WXPayConstants.APP_ID;
        // The map must use these lowercase keys; a missing key leaves that request field null.
        req.partnerId = content.get("partnerid");
        req.prepayId = content.get("prepayid");
        req.packageValue = content.get("package");
        req.nonceStr = content.get("noncestr");
        req.timeStamp = content.get("timestamp");
        req.sign = content.get("sign");
        api.sendReq(req);
    }
}
