/*
 * Serializable, read-only recommended goods entry. Its picture URL, name, title and price feed the
 * recommended list rows through bindGoods, and every value is kept as the string received.
 */
package com.garvenor.swanapp.model;

import java.io.Serializable;

/**
 * 首页精选商品
 */
public class SearchList implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String productName;
    private String productTitle;
    private String productPrice;
    private String pictureUrl;

    public String getId() {
        return id;
    }

    public String getProductName() {
        return productName;
    }

    public String getProductTitle() {
        return productTitle;
    }

    public String getProductPrice() {
        return productPrice;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }
}
