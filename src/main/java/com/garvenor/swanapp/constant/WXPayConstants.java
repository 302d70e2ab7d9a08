/*
 * Holds one static string constant, APP_ID, that other code reads through the class name.
 */
package com.garvenor.swanapp.constant;

/**
 * 微信分配的公众号ID
 */
public class WXPayConstants {

    public static final String APP_ID = "YOUR_WX_APP_ID";

}
