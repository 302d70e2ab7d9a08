/*
 * Serializable, read-only record of one consumption code within an order detail, with product
 * data, count, price, sub-order id, status and the code itself, all kept as the strings received.
 */
package com.garvenor.swanapp.model;

import java.io.Serializable;

/**
 * 订单详情的一个消费码
 */
public class MyOrderApp implements Serializable {

    private static final long serialVersionUID = 1L;

    private String productId;
    private String imageUrl;
    private String productName;
    /**
     * Count and total price are strings, so any arithmetic needs parsing by the caller.
     */
    private String count;
    private String totalPrice;
    private String createTime;
    private String subOrderId;
    private String status;
    private String useCode;

    public String getProductId() {
        return productId;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getProductName() {
        return productName;
    }

    public String getCount() {
        return count;
    }

    public String getTotalPrice() {
        return totalPrice;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getSubOrderId() {
        return subOrderId;
    }

    public String getStatus() {
        return status;
    }

    public String getUseCode() {
        return useCode;
    }
}
