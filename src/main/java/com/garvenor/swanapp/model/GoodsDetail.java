/*
 * One review of a goods item, with star level, username, text, time, image URLs and nested replies
 * of the same type.
 */
package com.garvenor.swanapp.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 商品评价
 */
public class GoodsDetail {

    /**
     * Star level and username start as "0" and "", so an unset value reads as one of those instead
     * of null.
     */
    private String starLevel = "0";
    private String username = "";
    private String content;
    private String createTime;
    private List<GoodsDetail> goodsCommentReplyList = new ArrayList<GoodsDetail>();
    /**
     * Both lists start empty rather than null.
     */
    private List<String> imageList = new ArrayList<String>();

    public String getStarLevel() {
        return starLevel;
    }

    public void setStarLevel(String starLevel) {
        this.starLevel = starLevel;
    }

    public String getUsername() {
        return username;
    }

    public String getContent() {
        return content;
    }

    public String getCreateTime() {
        return createTime;
    }

    public List<GoodsDetail> getGoodsCommentReplyList() {
        return goodsCommentReplyList;
    }

    public List<String> getImageList() {
        return imageList;
    }
}
