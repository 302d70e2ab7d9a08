/*
 * City entry for the sticky city list: id serves as the list row id, and headerId is the group key
 * that the adapter turns into header text.
 */
package com.garvenor.swanapp.model;

/**
 * 城市（城市切换列表的一行）
 */
public class Location {

    private long id;
    private String name;
    private int headerId;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getHeaderId() {
        return headerId;
    }

    public void setHeaderId(int headerId) {
        this.headerId = headerId;
    }
}
