/*
 * A review holding product and order-product ids, a star level, text, creation time and image URLs
 * in one string. Replies reuse this same type in goodsCommentReplyList, so replies can nest.
 */
package com.garvenor.swanapp.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的评价
 */
public class Comment {

    private String id;
    private String productId;
    private String productName;
    /**
     * The star level is kept as a string and is "0" when it is not set.
     */
    private String starLevel = "0";
    private String content;
    private String createTime;
    /**
     * Images come as one string rather than a list; it is empty when no image is given.
     */
    private String arrayImageURL = "";
    private String orderProductId;
    /**
     * Starts as an empty list, so a comment without replies returns a list rather than null unless
     * a setter passes null.
     */
    private List<Comment> goodsCommentReplyList = new ArrayList<Comment>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getStarLevel() {
        return starLevel;
    }

    public void setStarLevel(String starLevel) {
        this.starLevel = starLevel;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getArrayImageURL() {
        return arrayImageURL;
    }

    public void setArrayImageURL(String arrayImageURL) {
        this.arrayImageURL = arrayImageURL;
    }

    public String getOrderProductId() {
        return orderProductId;
    }

    public void setOrderProductId(String orderProductId) {
        this.orderProductId = orderProductId;
    }

    public List<Comment> getGoodsCommentReplyList() {
        return goodsCommentReplyList;
    }

    /**
     * Stores the caller's list reference as given.
     */
    public void setGoodsCommentReplyList(List<Comment> goodsCommentReplyList) {
        this.goodsCommentReplyList = goodsCommentReplyList;
    }
}
