/*
 * Serializable seller profile whose values are all strings, and most fields have both a getter and
 * a setter. The images sit in a list that is created empty and has only a getter, so code that
 * reaches the images always works on that one list.
 */
package com.garvenor.swanapp.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 商家
 */
public class Seller implements Serializable {

    /**
     * A fixed serialVersionUID of 1 keeps stored or passed instances readable while the field
     * layout stays compatible.
     */
    private static final long serialVersionUID = 1L;

    private String id;
    private String sellerName;
    /**
     * averageSpend, distance and businessHours have getters only, so they keep whatever the data
     * supplied.
     */
    private String averageSpend;
    private String regionName;
    private String pictureUrl;
    private String sellerCategoryName;
    private String distance;
    private String description;
    /**
     * starLevel and level are separate strings; level is "0" when absent, while starLevel stays
     * null.
     */
    private String starLevel;
    private String level = "0";
    private String detailAddress;
    /**
     * Telephone starts as "", so a seller without a number reads as empty text rather than null.
     */
    private String telephone = "";
    /**
     * Latitude and longitude are text, so code that needs numbers must parse them first.
     */
    private String latitude;
    private String longitude;
    private String favoriteFlag;
    private String businessHours;
    /**
     * Created empty, so getSellerImageList returns a list even for a seller with no images.
     */
    private List<SellerImage> sellerImageList = new ArrayList<SellerImage>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSellerName() {
        return sellerName;
    }

    public void setSellerName(String sellerName) {
        this.sellerName = sellerName;
    }

    public String getAverageSpend() {
        return averageSpend;
    }

    public String getRegionName() {
        return regionName;
    }

    public void setRegionName(String regionName) {
        this.regionName = regionName;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    public void setPictureUrl(String pictureUrl) {
        this.pictureUrl = pictureUrl;
    }

    public String getSellerCategoryName() {
        return sellerCategoryName;
    }

    public void setSellerCategoryName(String sellerCategoryName) {
        this.sellerCategoryName = sellerCategoryName;
    }

    public String getDistance() {
        return distance;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getStarLevel() {
        return starLevel;
    }

    public void setStarLevel(String starLevel) {
        this.starLevel = starLevel;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getDetailAddress() {
        return detailAddress;
    }

    public void setDetailAddress(String detailAddress) {
        this.detailAddress = detailAddress;
    }

    public String getTelephone() {
        return telephone;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getFavoriteFlag() {
        return favoriteFlag;
    }

    public void setFavoriteFlag(String favoriteFlag) {
        this.favoriteFlag = favoriteFlag;
    }

    public String getBusinessHours() {
        return businessHours;
    }

    public List<SellerImage> getSellerImageList() {
        return sellerImageList;
    }
}
