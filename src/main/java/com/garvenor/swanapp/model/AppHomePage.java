/*
 * Home-page slot data that ties a picture URL to a seller category and a seller, with a sort value
 * that has a getter but no setter.
 */
package com.garvenor.swanapp.model;

/**
 * 首页推荐位
 */
public class AppHomePage {

    private String id;
    /**
     * Starts as "", so the grid adapter's equals check on it does not get null for a slot that was
     * never given a URL.
     */
    private String picUrl = "";
    private SellerCategory category;
    private Seller seller;
    private int sort;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public SellerCategory getCategory() {
        return category;
    }

    public void setCategory(SellerCategory category) {
        this.category = category;
    }

    public Seller getSeller() {
        return seller;
    }

    public void setSeller(Seller seller) {
        this.seller = seller;
    }

    public int getSort() {
        return sort;
    }
}
