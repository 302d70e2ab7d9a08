/*
 * Small string helpers that map null input to an empty string or "0" instead of throwing.
 */
package com.garvenor.swanapp.utils;

/**
 * 字符串工具
 */
public class StringUtil {

    /**
     * null 为空串，否则为 toString()
     */
    public static String getToStringOrEmpty(Object o) {
        return o == null ? "" : o.toString();
    }

    public static boolean isNullOrEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /**
     * null 或空串为 "0"，否则原样
     */
    public static String getStringOr0(String s) {
        return isNullOrEmpty(s) ? "0" : s;
    }

    /**
     * 取出字符串中的数字
     */
    public static String getNumber(String s) {
        // Keeps only the ASCII digits, so "¥12.50" becomes "1250" and null becomes an empty
        // string.
        return getToStringOrEmpty(s).replaceAll("[^0-9]", "");
    }
}
