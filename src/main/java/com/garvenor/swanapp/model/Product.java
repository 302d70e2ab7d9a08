/*
 * Group-buy product data. Id and the fields that bindGoods shows in list rows (picture URL, name,
 * title, price) have setters, while region, distance, category, discount and the three detail
 * texts can only be read.
 */
package com.garvenor.swanapp.model;

/**
 * 商品（团购）
 */
public class Product {

    private String id;
    private String productName;
    private String regionName;
    /**
     * The price stays a string; list rows put a currency sign in front of it without changing it.
     */
    private String productPrice;
    private String distance;
    private String categoryName;
    private String productTitle;
    /**
     * Discount is the only numeric field and is 100 when the data leaves it out.
     */
    private float discount = 100;
    private String pictureUrl;
    /**
     * The three detail texts start as "", so their getters return "" when the data leaves them
     * out.
     */
    private String groupPurchaseDetails = "";
    private String description = "";
    private String purchaseNotes = "";

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getRegionName() {
        return regionName;
    }

    public String getProductPrice() {
        return productPrice;
    }

    public void setProductPrice(String productPrice) {
        this.productPrice = productPrice;
    }

    public String getDistance() {
        return distance;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public String getProductTitle() {
        return productTitle;
    }

    public void setProductTitle(String productTitle) {
        this.productTitle = productTitle;
    }

    public float getDiscount() {
        return discount;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    public void setPictureUrl(String pictureUrl) {
        this.pictureUrl = pictureUrl;
    }

    public String getGroupPurchaseDetails() {
        return groupPurchaseDetails;
    }

    public String getDescription() {
        return description;
    }

    public String getPurchaseNotes() {
        return purchaseNotes;
    }
}
