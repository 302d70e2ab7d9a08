/*
 * Serializable holder for a seller category's id and display name, with a plain getter and setter
 * for each field and no checks on the values.
 */
package com.garvenor.swanapp.model;

import java.io.Serializable;

/**
 * 商家分类
 */
public class SellerCategory implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String categoryName;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }
}
