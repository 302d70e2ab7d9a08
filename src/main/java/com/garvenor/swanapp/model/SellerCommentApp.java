/*
 * Holds one seller review as strings with defaults, plus a nested list of replies of the same
 * type. starLevel is the only field with a setter, so the other fields cannot be set through the
 * methods here.
 */
package com.garvenor.swanapp.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 商家评价
 */
public class SellerCommentApp {

    /**
     * isAnonymity, starLevel and hasImage start as "0", and memberName and arrayImageURL start as
     * empty strings, so their getters return non-null values. createTime, content and memberAvatar
     * start as null.
     */
    private String isAnonymity = "0";
    private String memberName = "";
    private String createTime;
    private String content;
    /**
     * Replies are SellerCommentApp objects, so a reply can carry replies of its own. The list
     * starts empty rather than null, and the getter returns it directly.
     */
    private List<SellerCommentApp> sellerCommentReply = new ArrayList<SellerCommentApp>();
    private String starLevel = "0";
    private String memberAvatar;
    private String hasImage = "0";
    private String arrayImageURL = "";

    public String getIsAnonymity() {
        return isAnonymity;
    }

    public String getMemberName() {
        return memberName;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getContent() {
        return content;
    }

    public List<SellerCommentApp> getSellerCommentReply() {
        return sellerCommentReply;
    }

    public String getStarLevel() {
        return starLevel;
    }

    public void setStarLevel(String starLevel) {
        this.starLevel = starLevel;
    }

    public String getMemberAvatar() {
        return memberAvatar;
    }

    public String getHasImage() {
        return hasImage;
    }

    public String getArrayImageURL() {
        return arrayImageURL;
    }
}
