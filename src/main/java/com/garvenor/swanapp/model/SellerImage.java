/*
 * Serializable holder for one seller picture, made of an id and a picture URL, each with a plain
 * getter and setter.
 */
package com.garvenor.swanapp.model;

import java.io.Serializable;

/**
 * 商家图片
 */
public class SellerImage implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String pictureUrl;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    public void setPictureUrl(String pictureUrl) {
        this.pictureUrl = pictureUrl;
    }
}
