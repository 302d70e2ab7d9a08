/*
 * Runs an Alipay payment off the main thread and reports the outcome on the UI thread through a
 * three-way callback. The caller builds it with the hosting Activity and a callback, then calls
 * aliPay with the server-prepared order string and signature.
 */
package com.garvenor.swanapp.service;

import android.app.Activity;

import com.alipay.sdk.app.PayTask;

import java.util.Map;

/**
 * 支付宝支付：在子线程调起支付，结果（9000 成功、8000 待确认、其余失败）在主线程回调
 */
public class AliPayService {

    public interface PayCallback {
        void aliPaySuccess();

        void aliPayWaitingConfirm();

        void aliPayFailure();
    }

    private final Activity activity;
    private final PayCallback payCallback;

    public AliPayService(Activity activity, PayCallback payCallback) {
        this.activity = activity;
        this.payCallback = payCallback;
    }

    public void aliPay(String orderInfo, String sign) {
        // The signature is appended as one more query parameter, so orderInfo must be the full
        // parameter string without a sign entry.
        final String payInfo = orderInfo + "&sign=" + sign;
        // payV2 blocks until the payment flow ends, so it must not run on the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> result = new PayTask(activity).payV2(payInfo, true);
                // A missing status yields null, which falls through to the failure branch.
                final String resultStatus = result.get("resultStatus");
                // The callbacks are delivered on the UI thread, so they can touch views directly.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if ("9000".equals(resultStatus)) {
                            payCallback.aliPaySuccess();
                        } else if ("8000".equals(resultStatus)) {
                            payCallback.aliPayWaitingConfirm();
                        } else {
                            payCallback.aliPayFailure();
                        }
                    }
                });
            }
        }).start();
    }
}
