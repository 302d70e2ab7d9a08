/* Part of the backend stand-in: sellers and products as the app's models read them. */
package server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class Catalog {

    private final StandInServer server;

    Catalog(StandInServer server) {
        this.server = server;
    }

    Map<String, Object> seller(Map<String, Object> seller) {
        List<Map<String, Object>> images = new ArrayList<Map<String, Object>>();
        int i = 0;
        for (Object url : (List<?>) seller.get("images")) {
            images.add(StandInServer.map("id", seller.get("id") + "0" + (++i), "pictureUrl", url));
        }
        String star = String.valueOf(seller.get("starLevel"));
        return StandInServer.map("id", seller.get("id"), "sellerName", seller.get("sellerName"),
                "averageSpend", seller.get("averageSpend"), "regionName", regionName(seller),
                "pictureUrl", seller.get("pictureUrl"), "sellerCategoryName", categoryName(seller.get("categoryId")),
                "categoryName", categoryName(seller.get("categoryId")), "description", seller.get("description"),
                "starLevel", star, "level", String.valueOf((int) Double.parseDouble(star)),
                "detailAddress", seller.get("detailAddress"), "telephone", seller.get("telephone"),
                "latitude", seller.get("latitude"), "longitude", seller.get("longitude"),
                "businessHours", seller.get("businessHours"), "sellerImageList", images);
    }

    Map<String, Object> product(Map<String, Object> product) {
        Map<String, Object> seller = server.find("sellers", firstSellerId(product), "商户信息错误！");
        return StandInServer.map("id", product.get("id"), "productName", product.get("productName"),
                "productTitle", product.get("productTitle"), "productPrice", product.get("productPrice"),
                "discount", product.get("discount"), "pictureUrl", ((List<?>) product.get("pictureUrls")).get(0),
                "regionName", regionName(seller), "categoryName", categoryName(product.get("categoryId")),
                "groupPurchaseDetails", product.get("groupPurchaseDetails"), "description", product.get("description"),
                "purchaseNotes", product.get("purchaseNotes"));
    }

    static String firstSellerId(Map<String, Object> product) {
        return String.valueOf(((List<?>) product.get("sellerIds")).get(0));
    }

    /** Whether one of the product's sellers is in the region ("" or an unknown region matches all). */
    boolean inRegion(Map<String, Object> product, String regionId) {
        for (Object sellerId : (List<?>) product.get("sellerIds")) {
            if (sellerInRegion(server.find("sellers", String.valueOf(sellerId), "商户信息错误！"), regionId)) {
                return true;
            }
        }
        return false;
    }

    static boolean sellerInRegion(Map<String, Object> seller, String regionId) {
        return regionId.isEmpty() || regionId.equals("-2") || regionId.equals(seller.get("regionId"));
    }

    String regionName(Map<String, Object> seller) {
        return String.valueOf(server.find("regions", String.valueOf(seller.get("regionId")), "地区不存在").get("regionName"));
    }

    String categoryName(Object categoryId) {
        return String.valueOf(server.find("sellerCategories", String.valueOf(categoryId), "分类不存在").get("categoryName"));
    }
}
