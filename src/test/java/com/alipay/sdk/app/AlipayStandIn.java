package com.alipay.sdk.app;

/** Lets a test have the Alipay stand-in answer paid; nothing outside the tests can. */
public class AlipayStandIn {

    public static void setPaid(boolean paid) {
        PayTask.paid = paid;
    }
}
