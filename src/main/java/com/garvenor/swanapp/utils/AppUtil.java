/*
 * Returns the installed package's versionCode as a string.
 */
package com.garvenor.swanapp.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 应用信息
 */
public class AppUtil {

    /**
     * 当前安装的版本号
     */
    public static String getAPPVersionCodeFromAPP(Context context) {
        try {
            return String.valueOf(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // A failed package lookup gives an empty string rather than null.
            return "";
        }
    }
}
