/*
 * Serializable member profile kept as strings. Id, username and phone can only be read through
 * this class, while password, nickname, avatar, usual address and region name can be both read and
 * replaced.
 */
package com.garvenor.swanapp.model;

import java.io.Serializable;

/**
 * 会员
 */
public class Member implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String username;
    private String password;
    private String phone;
    private String nickname;
    private String avatar;
    /**
     * Gender has a setter but no getter here. The shown text comes from genderShow, which has a
     * getter and no setter, so setting gender leaves genderShow unchanged.
     */
    private String gender;
    private String genderShow;
    private String usuallyAddress;
    private String regionName;

    public String getId() {
        return id;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getPhone() {
        return phone;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getGenderShow() {
        return genderShow;
    }

    public String getUsuallyAddress() {
        return usuallyAddress;
    }

    public void setUsuallyAddress(String usuallyAddress) {
        this.usuallyAddress = usuallyAddress;
    }

    public String getRegionName() {
        return regionName;
    }

    public void setRegionName(String regionName) {
        this.regionName = regionName;
    }
}
