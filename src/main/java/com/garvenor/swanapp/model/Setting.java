/*
 * Row model that the xUtils database annotation maps to table user_settings. It keeps the activity
 * and message push switches as the strings "1" or "0", and the id as a string.
 */
package com.garvenor.swanapp.model;

import com.lidroid.xutils.db.annotation.Table;

/**
 * 用户设置（表 user_settings，只有 id 为 1 的一行）
 */
@Table(name = "user_settings")
public class Setting {

    /**
     * The id is a String, so lookups of the single row match it as text.
     */
    private String id;
    /**
     * 活动推送 1:开启 0:关闭
     */
    private String activity;
    /**
     * 消息推送 1:开启 0:关闭
     */
    private String message;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getActivity() {
        return activity;
    }

    public void setActivity(String activity) {
        this.activity = activity;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
