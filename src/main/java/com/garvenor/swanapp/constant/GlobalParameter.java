package com.garvenor.swanapp.constant;

import android.os.Environment;

/**
 * 全局参数
 */
public class GlobalParameter {

    /**
     * 默认城市（地区id），搜索页按所选城市改写
     */
    public static String DEFAULT_CITY = "1";

    /**
     * 评价拍照的存放目录
     */
    public static String COMMENTS_PHOTO = Environment.getExternalStorageDirectory().getPath() + "/swanapp/comments/";
}
