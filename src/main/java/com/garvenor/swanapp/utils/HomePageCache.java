/*
 * Builds new lists of placeholder home-page items to show while real data for the two sliding
 * areas loads.
 */
package com.garvenor.swanapp.utils;

import com.garvenor.swanapp.model.AppHomePage;
import com.garvenor.swanapp.model.Seller;
import com.garvenor.swanapp.model.SellerCategory;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页滑动区域加载完成前显示的占位数据
 */
public class HomePageCache {

    //第一次滑动等待所需要的 对象
    public List<AppHomePage> getFirstSlidingCache() {

        List<AppHomePage> pageList = new ArrayList<AppHomePage>();
        // Eight category placeholders with ids 0 to 7. Each has category id -1 and a loading
        // label, which marks it apart from real categories.
        for (int i = 0; i < 8; i++) {
            AppHomePage h = new AppHomePage();
            SellerCategory sellerCategory = new SellerCategory();
            sellerCategory.setCategoryName("加载中...");
            sellerCategory.setId("" + (-1));
            h.setCategory(sellerCategory);
            h.setPicUrl("loading...");
            h.setId("" + i);
            pageList.add(h);
        }
        return pageList;
    }

    //第二次滑动等待所需要的 对象
    public List<AppHomePage> getSecSlidingCache() {

        List<AppHomePage> pageList = new ArrayList<AppHomePage>();
        // Three seller placeholders with ids 0 to 2, each with seller id -1 and the same loading
        // picture marker.
        for (int i = 0; i < 3; i++) {
            AppHomePage h = new AppHomePage();
            Seller seller = new Seller();
            seller.setId(-1 + "");
            h.setSeller(seller);
            h.setPicUrl("loading...");
            h.setId("" + i);
            pageList.add(h);
        }

        return pageList;
    }


}
