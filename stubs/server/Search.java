/* Part of the backend stand-in: regions, and the store and goods search with their filters, order and pages. */
package server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

class Search {

    Search(final StandInServer server) {
        final Catalog catalog = new Catalog(server);
        server.routes.put("/app/region/getReginListByLevel2", request -> StandInServer.map("regionList", server.list("regions")));
        server.routes.put("/app/search/storeSearch.json", request -> {
            List<Map<String, Object>> sellers = new ArrayList<Map<String, Object>>();
            for (Map<String, Object> seller : server.list("sellers")) {
                if (Catalog.sellerInRegion(seller, request.param("regionId"))
                        && inCategory(seller.get("categoryId"), request.param("sellerCategoryId"))
                        && matches(request.param("keyword"), seller.get("sellerName"), seller.get("detailAddress"), seller.get("description"))) {
                    Map<String, Object> view = catalog.seller(seller);
                    // the store list reads its stars on a 0-50 scale
                    view.put("starLevel", String.valueOf(Math.round(Double.parseDouble(String.valueOf(seller.get("starLevel"))) * 10)));
                    view.put("distance", distance(request, seller));
                    view.put("commentCount", comments(server, seller.get("id"), 0));
                    view.put("goodCommentCount", comments(server, seller.get("id"), 4));
                    sellers.add(view);
                }
            }
            sort(sellers, request);
            return lists(server, "sellerList", StandInServer.page(sellers, request, 10));
        });
        server.routes.put("/app/search/goods.json", request -> {
            List<Map<String, Object>> products = new ArrayList<Map<String, Object>>();
            for (Map<String, Object> product : server.list("products")) {
                if (catalog.inRegion(product, request.param("regionId"))
                        && inCategory(product.get("categoryId"), request.param("sellerCategoryId"))
                        && matches(request.param("keyword"), product.get("productName"), product.get("productTitle"))) {
                    Map<String, Object> view = catalog.product(product);
                    String nearest = null;
                    for (Object sellerId : (List<?>) product.get("sellerIds")) {
                        String distance = distance(request, server.find("sellers", String.valueOf(sellerId), "商户信息错误！"));
                        nearest = nearest == null || number(distance) < number(nearest) ? distance : nearest;
                    }
                    view.put("distance", nearest);
                    products.add(view);
                }
            }
            sort(products, request);
            return lists(server, "productList", StandInServer.page(products, request, 10));
        });
    }

    private static Map<String, Object> lists(StandInServer server, String key, List<Map<String, Object>> page) {
        return StandInServer.map(key, page, "sellerCategoryList", server.list("sellerCategories"), "regionList", server.list("regions"));
    }

    private static boolean inCategory(Object categoryId, String wanted) {
        return wanted.isEmpty() || wanted.startsWith("-") || wanted.equals(categoryId);
    }

    private static boolean matches(String keyword, Object... texts) {
        for (Object text : texts) {
            if (String.valueOf(text).toLowerCase().contains(keyword.trim().toLowerCase())) {
                return true;
            }
        }
        return false;
    }

    private static int comments(StandInServer server, Object sellerId, int minStars) {
        int count = 0;
        for (Map<String, Object> comment : server.list("sellerComments")) {
            if (sellerId.equals(comment.get("sellerId")) && Integer.parseInt(String.valueOf(comment.get("starLevel"))) >= minStars) {
                count++;
            }
        }
        return count;
    }

    /** Kilometres from the caller's position to the seller, "" when the caller sent none. */
    static String distance(StandInServer.Request request, Map<String, Object> seller) {
        if (request.param("latitude").isEmpty() || request.param("longitude").isEmpty()) {
            return "";
        }
        double lat1 = Math.toRadians(Double.parseDouble(request.param("latitude")));
        double lat2 = Math.toRadians(Double.parseDouble(String.valueOf(seller.get("latitude"))));
        double dLng = Math.toRadians(Double.parseDouble(String.valueOf(seller.get("longitude"))) - Double.parseDouble(request.param("longitude")));
        double a = Math.pow(Math.sin((lat2 - lat1) / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLng / 2), 2);
        return String.format(java.util.Locale.ROOT, "%.2f", 6371 * 2 * Math.asin(Math.sqrt(a)));
    }

    private static double number(Object value) {
        String text = String.valueOf(value);
        return text.isEmpty() || text.equals("null") ? Double.MAX_VALUE : Double.parseDouble(text);
    }

    /** The order the caller asked for: distance and price ascending or as sortOrder says, counts descending. */
    private static void sort(List<Map<String, Object>> items, StandInServer.Request request) {
        final String field = request.param("sortField");
        if (field.isEmpty()) {
            return;
        }
        Comparator<Map<String, Object>> order = Comparator.comparingDouble(item -> number(item.get(field)));
        if (field.equals("goodCommentCount") || field.equals("commentCount") || request.param("sortOrder").equals("desc")) {
            order = order.reversed();
        }
        Collections.sort(items, order);
    }
}
