/* Part of the backend stand-in: the home page of a region, its choice column and the version check. */
package server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class Home {

    Home(final StandInServer server) {
        final Catalog catalog = new Catalog(server);
        server.routes.put("/app/homePage", request -> {
            String regionId = request.param("regionId");
            @SuppressWarnings("unchecked")
            Map<String, List<Map<String, Object>>> slots = (Map<String, List<Map<String, Object>>>) server.data.get("homePage");
            List<Map<String, Object>> typeOne = new ArrayList<Map<String, Object>>();
            for (Map<String, Object> slot : slots.get("typeOne")) {
                typeOne.add(StandInServer.map("id", slot.get("id"), "picUrl", slot.get("picUrl"), "sort", slot.get("sort"),
                        "category", server.find("sellerCategories", String.valueOf(slot.get("categoryId")), "分类不存在")));
            }
            return StandInServer.map("typeOne", typeOne, "typeTwo", sellerSlots(server, catalog, slots.get("typeTwo"), regionId),
                    "typeThree", sellerSlots(server, catalog, slots.get("typeThree"), regionId));
        });
        server.routes.put("/app/homePage/getChoiceColumn", request -> {
            List<Map<String, Object>> products = new ArrayList<Map<String, Object>>();
            for (Map<String, Object> product : server.list("products")) {
                if (Boolean.TRUE.equals(product.get("choice")) && catalog.inRegion(product, request.param("regionId"))) {
                    products.add(catalog.product(product));
                }
            }
            return StandInServer.map("products", StandInServer.page(products, request, 10));
        });
        server.routes.put("/app/login/getFrontAndroidVersion.json", request -> new StandInServer.Text("1"));
    }

    private static List<Map<String, Object>> sellerSlots(StandInServer server, Catalog catalog,
                                                         List<Map<String, Object>> slots, String regionId) {
        List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> slot : slots) {
            Map<String, Object> seller = server.find("sellers", String.valueOf(slot.get("sellerId")), "商户信息错误！");
            if (Catalog.sellerInRegion(seller, regionId)) {
                result.add(StandInServer.map("id", slot.get("id"), "picUrl", slot.get("picUrl"), "sort", slot.get("sort"),
                        "seller", catalog.seller(seller)));
            }
        }
        return result;
    }
}
