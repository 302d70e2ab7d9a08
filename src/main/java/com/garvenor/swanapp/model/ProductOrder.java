/*
 * Sub-order entry whose status code comes with the data, while its status name has a setter and
 * may be filled in separately.
 */
package com.garvenor.swanapp.model;

/**
 * 我的订单（子订单）
 */
public class ProductOrder {

    private String id;
    private String orderId;
    private String imageUrl;
    private String productName;
    private String count;
    /**
     * Total price starts as "0" and status code as "", so their getters return text instead of
     * null when the data leaves them out.
     */
    private String totalPrice = "0";
    private String orderStatus = "";
    private String orderStatusName;

    public String getId() {
        return id;
    }

    public String getOrderId() {
        return orderId;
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

    public String getOrderStatus() {
        return orderStatus;
    }

    public String getOrderStatusName() {
        return orderStatusName;
    }

    public void setOrderStatusName(String orderStatusName) {
        this.orderStatusName = orderStatusName;
    }
}
