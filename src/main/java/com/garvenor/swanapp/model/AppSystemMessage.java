/*
 * Read-only system message whose id, title, content and creation time are strings reached only
 * through getters.
 */
package com.garvenor.swanapp.model;

/**
 * 系统消息
 */
public class AppSystemMessage {

    private String id;
    private String title;
    private String content;
    private String createTime;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getCreateTime() {
        return createTime;
    }
}
