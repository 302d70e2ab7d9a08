/* Part of the backend stand-in: the member's points, follows, reviews and the ordered goods waiting for one. */
package server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class Mine {

    static final Map<String, Object> POINT_TYPES = StandInServer.map("1", "消费", "2", "签到", "3", "兑换");

    Mine(final StandInServer server) {
        final Catalog catalog = new Catalog(server);
        server.routes.put("/app/pointChange/getPointChangeListPage.json", request ->
                StandInServer.map("pointTotal", String.valueOf(server.paramMember(request, "userId").get("points"))));
        server.routes.put("/app/pointChange/getPointChangeListDts.json", request -> {
            List<Map<String, Object>> changes = Shop.newestOf(server.list("pointChanges"), server.paramMember(request, "userId").get("id"));
            return StandInServer.map("pointChanges", StandInServer.page(changes, request, 15), "dictValueMap", POINT_TYPES);
        });
        server.routes.put("/app/getFavoriteSellerList/getFavoriteSellerListPage.json", request -> {
            List<Map<String, Object>> sellers = new ArrayList<Map<String, Object>>();
            for (Object id : StandInServer.memberList(server.paramMember(request, "memberId"), "favoriteSellerIds")) {
                Map<String, Object> seller = catalog.seller(server.find("sellers", String.valueOf(id), "商户信息错误！"));
                seller.put("starLevel", seller.get("level"));
                sellers.add(seller);
            }
            return StandInServer.map("favoriteSellerList", StandInServer.page(sellers, request, 5));
        });
        server.routes.put("/app/getFavoriteProductList.json", request -> {
            List<Map<String, Object>> products = new ArrayList<Map<String, Object>>();
            for (Object id : StandInServer.memberList(server.paramMember(request, "memberId"), "favoriteProductIds")) {
                Map<String, Object> product = catalog.product(server.find("products", String.valueOf(id), "商品不存在"));
                product.put("productId", product.get("id"));
                product.put("id", products.size() + 1);
                products.add(product);
            }
            return StandInServer.map("favoriteProductList", StandInServer.page(products, request, 5));
        });
        server.routes.put("/app/myComment", request -> {
            Object memberId = server.paramMember(request, "memberId").get("id");
            List<Map<String, Object>> comments = new ArrayList<Map<String, Object>>();
            for (Map<String, Object> comment : Shop.newestOf(server.list("productComments"), memberId)) {
                Map<String, Object> product = server.find("products", String.valueOf(comment.get("productId")), "商品不存在");
                comments.add(StandInServer.map("id", comment.get("id"), "productId", comment.get("productId"),
                        "productName", product.get("productName"), "starLevel", comment.get("starLevel"),
                        "content", comment.get("content"), "createTime", comment.get("createTime"),
                        "arrayImageURL", String.join(",", (List<String>) comment.get("images")),
                        "orderProductId", comment.get("orderProductId"), "goodsCommentReplyList", Shop.replies(comment)));
            }
            return StandInServer.map("myCommentList", StandInServer.page(comments, request, 10));
        });
        server.routes.put("/app/waitComment/getMyComment.json", request -> {
            Map<String, Object> member = server.paramMember(request, "memberId");
            List<Map<String, Object>> waiting = new ArrayList<Map<String, Object>>();
            for (Map<String, Object> order : Shop.newestOf(server.list("orders"), member.get("id"))) {
                boolean paid = order.get("orderStatus").equals("2") || order.get("orderStatus").equals("6");
                if (paid && comment(server, member, order.get("id")) == null) {
                    Map<String, Object> product = catalog.product(server.find("products", String.valueOf(order.get("productId")), "商品不存在"));
                    waiting.add(StandInServer.map("productId", order.get("productId"), "orderProductId", order.get("id"),
                            "productName", product.get("productName"), "imageUrl", product.get("pictureUrl"),
                            "totalPrice", order.get("totalPrice"), "createTime", order.get("createTime"), "isComment", "0"));
                }
            }
            return StandInServer.map("myCommentList", StandInServer.page(waiting, request, 10));
        });
        server.routes.put("/p/commentFront/goMyComment", request -> {
            Map<String, Object> comment = comment(server, server.sessionMember(request), request.param("orderProductId"));
            if (comment == null) {
                throw new StandInServer.Failure("暂无点评");
            }
            List<Map<String, Object>> images = new ArrayList<Map<String, Object>>();
            for (Object url : (List<?>) comment.get("images")) {
                images.add(StandInServer.map("imageUrl", url));
            }
            return StandInServer.map("commentFront", StandInServer.map("id", comment.get("id"), "productId", comment.get("productId"),
                    "starLevel", comment.get("starLevel"), "content", comment.get("content"), "createTime", comment.get("createTime"),
                    "commentFrontImageList", images));
        });
        server.routes.put("/app/myComment/editComment", request -> {
            Map<String, Object> member = server.paramMember(request, "memberId");
            Map<String, Object> order = Orders.ownOrder(server, member, request.param("orderProductId"));
            if (!order.get("productId").equals(request.param("productId"))) {
                throw new StandInServer.Failure("订单不存在");
            }
            int stars = Integer.parseInt(request.param("starLevel"));
            if (stars < 1 || stars > 5) {
                throw new StandInServer.Failure("请选择星级");
            }
            Map<String, Object> earlier = comment(server, member, order.get("id"));
            List<Object> images = new ArrayList<Object>();
            for (int i = 0; request.files.containsKey("file" + i); i++) {
                images.add(server.storeUpload(request.files.get("file" + i)));
            }
            if (earlier != null) {
                server.list("productComments").remove(earlier);
                if (images.isEmpty()) {
                    images.addAll((List<?>) earlier.get("images"));
                }
            }
            String nickname = String.valueOf(member.get("nickname"));
            server.list("productComments").add(StandInServer.map("id", server.newId(), "productId", order.get("productId"),
                    "orderProductId", order.get("id"), "memberId", member.get("id"),
                    "username", nickname.isEmpty() ? member.get("phone") : nickname, "content", request.param("content"),
                    "starLevel", String.valueOf(stars), "createTime", StandInServer.now(), "images", images,
                    "replies", earlier == null ? new ArrayList<Object>() : earlier.get("replies")));
            return "评论成功";
        });
    }

    /** The member's review of an ordered product (a sub-order), or null. */
    private static Map<String, Object> comment(StandInServer server, Map<String, Object> member, Object orderProductId) {
        for (Map<String, Object> comment : server.list("productComments")) {
            if (comment.get("memberId").equals(member.get("id")) && orderProductId.equals(comment.get("orderProductId"))) {
                return comment;
            }
        }
        return null;
    }
}
