/*
 * Purchased item awaiting review; it carries the product and order-product ids that the comment
 * button reports, plus display fields.
 */
package com.garvenor.swanapp.model;

/**
 * 待评价的商品
 */
public class MyComment {

    private String productId;
    private String orderProductId;
    private String productName;
    private String imageUrl;
    /**
     * The price is kept as text and is never parsed in this class.
     */
    private String totalPrice;
    private String createTime;
    /**
     * isComment can be set but has no getter here.
     */
    private String isComment;

    public String getProductId() {
        return productId;
    }

    public String getOrderProductId() {
        return orderProductId;
    }

    public String getProductName() {
        return productName;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getTotalPrice() {
        return totalPrice;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setIsComment(String isComment) {
        this.isComment = isComment;
    }
}
