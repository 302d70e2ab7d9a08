/*
 * Process-wide static holders for two cookie stores, a base path and a store member. Each stays
 * null until some code assigns it.
 */
package com.garvenor.swanapp.model;

import org.apache.http.client.CookieStore;

/**
 * 用户的cookie，包括通讯cookie、用户登录cookie
 */
public class Cookie {
    public static CookieStore cookieStore = null;
    public static CookieStore payCookeStore = null;


    /**
     * 基地址
     */
    public static String basePath;
    /**
     * 商家用户
     */
    public static Member StoreMember;

}
