/*
 * Plain holder for a followed product: two identifiers plus display name, description, image URL
 * and price. Each field has a getter and setter, with no validation.
 */
package com.garvenor.swanapp.model;

/**
 * 关注的商品
 */
public class WatchGood {

    /**
     * The int id and the string productId are independent fields, and nothing here keeps them in
     * step.
     */
    private int id;
    private String productId;
    private String goodsName;
    private String goodsDescription;
    private String imageUrl;
    /**
     * The price is kept as text, so any arithmetic on it needs parsing first.
     */
    private String goodsPrice;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public String getGoodsDescription() {
        return goodsDescription;
    }

    public void setGoodsDescription(String goodsDescription) {
        this.goodsDescription = goodsDescription;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getGoodsPrice() {
        return goodsPrice;
    }

    public void setGoodsPrice(String goodsPrice) {
        this.goodsPrice = goodsPrice;
    }
}
