/* Part of the backend stand-in: shop and product pages, their reviews and the member's favourites. */
package server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

class Shop {

    Shop(final StandInServer server) {
        final Catalog catalog = new Catalog(server);
        server.routes.put("/app/seller.json", request -> {
            Map<String, Object> seller = server.find("sellers", request.param("sellerId"), "店铺信息错误");
            Map<String, Object> view = catalog.seller(seller);
            boolean favorite = !request.param("memberId").isEmpty()
                    && StandInServer.memberList(server.member(request.param("memberId")), "favoriteSellerIds").contains(seller.get("id"));
            view.put("favoriteFlag", favorite ? "1" : "");
            List<Map<String, Object>> products = new ArrayList<Map<String, Object>>();
            for (Map<String, Object> product : server.list("products")) {
                if (((List<?>) product.get("sellerIds")).contains(seller.get("id"))) {
                    products.add(catalog.product(product));
                }
            }
            return StandInServer.map("sellerList", List.of(view), "sellerProductList", products, "sellerImageList", view.get("sellerImageList"));
        });
        server.routes.put("/app/seller/appSeller/seller.json", request ->
                StandInServer.map("sellerInfo", catalog.seller(server.find("sellers", request.param("sellerId"), "店铺信息错误"))));
        server.routes.put("/app/getFavoriteSellerList", request -> {
            Map<String, Object> seller = server.find("sellers", request.param("sellerId"), "店铺信息错误");
            List<Object> favorites = StandInServer.memberList(server.paramMember(request, "memberId"), "favoriteSellerIds");
            if (favorites.remove(seller.get("id"))) {
                throw new StandInServer.Warning("已取消");
            }
            favorites.add(seller.get("id"));
            return "已收藏";
        });
        server.routes.put("/app/seller/getCommentList.json", request -> {
            List<Map<String, Object>> comments = new ArrayList<Map<String, Object>>();
            for (Map<String, Object> comment : newestFirst(server.list("sellerComments"))) {
                if (comment.get("sellerId").equals(request.param("sellerId"))) {
                    List<?> images = (List<?>) comment.get("images");
                    comments.add(StandInServer.map("isAnonymity", comment.get("isAnonymity"), "memberName", comment.get("memberName"),
                            "memberAvatar", server.member(String.valueOf(comment.get("memberId"))).get("avatar"),
                            "createTime", comment.get("createTime"), "content", comment.get("content"), "starLevel", comment.get("starLevel"),
                            "hasImage", images.isEmpty() ? "0" : "1", "arrayImageURL", String.join(",", (List<String>) images),
                            "sellerCommentReply", replies(comment)));
                }
            }
            return StandInServer.map("sellerCommentList", StandInServer.page(comments, request, 15));
        });
        server.routes.put("/app/seller/addComment.json", request -> {
            Map<String, Object> member = server.paramMember(request, "memberId");
            server.find("sellers", request.param("sellerId"), "店铺信息错误");
            String nickname = String.valueOf(member.get("nickname"));
            server.list("sellerComments").add(StandInServer.map("id", server.newId(), "sellerId", request.param("sellerId"),
                    "memberId", member.get("id"), "memberName", nickname.isEmpty() ? member.get("phone") : nickname,
                    "content", request.param("content"), "starLevel", request.param("starLevel"), "createTime", StandInServer.now(),
                    "isAnonymity", "0", "images", new ArrayList<Object>(), "replies", new ArrayList<Object>()));
            return "评论成功";
        });
        server.routes.put("/app/getGoodsDetail.json", request -> {
            Map<String, Object> product = server.find("products", request.param("productId"), "商品不存在");
            List<Map<String, Object>> sellers = new ArrayList<Map<String, Object>>();
            for (Object sellerId : (List<?>) product.get("sellerIds")) {
                sellers.add(catalog.seller(server.find("sellers", String.valueOf(sellerId), "商户信息错误！")));
            }
            List<Map<String, Object>> pictures = new ArrayList<Map<String, Object>>();
            for (Object url : (List<?>) product.get("pictureUrls")) {
                pictures.add(StandInServer.map("pictureUrl", url));
            }
            double total = 0;
            List<Map<String, Object>> comments = productComments(server, product.get("id"));
            for (Map<String, Object> comment : comments) {
                total += Double.parseDouble(String.valueOf(comment.get("starLevel")));
            }
            return StandInServer.map("sellerList", sellers, "product", catalog.product(product), "commentQuantity", comments.size(),
                    "averageScore", comments.isEmpty() ? "" : String.format(java.util.Locale.ROOT, "%.1f", total / comments.size()),
                    "productPicture", pictures, "sellerNum", sellers.size());
        });
        server.routes.put("/app/getGoodsDetail/getComment.json", request -> {
            List<Map<String, Object>> comments = new ArrayList<Map<String, Object>>();
            for (Map<String, Object> comment : productComments(server, request.param("productId"))) {
                comments.add(StandInServer.map("username", comment.get("username"), "content", comment.get("content"),
                        "createTime", comment.get("createTime"), "starLevel", comment.get("starLevel"),
                        "goodsCommentReplyList", replies(comment), "imageList", comment.get("images")));
            }
            return StandInServer.map("goodsCommentList", StandInServer.page(comments, request, 15));
        });
        server.routes.put("/app/getFavoriteSellerList/getFavoriteProduct", request -> {
            List<Object> favorites = favoriteProducts(server, request);
            if (!favorites.contains(request.param("productId"))) {
                favorites.add(request.param("productId"));
            }
            return "已收藏";
        });
        server.routes.put("/app/getFavoriteSellerList/deleteFavorite", request -> {
            favoriteProducts(server, request).remove(request.param("productId"));
            return "已取消";
        });
        server.routes.put("/app/getFavoriteSellerList/checkIsFavorite", request ->
                StandInServer.map("favorite", favoriteProducts(server, request).contains(request.param("productId"))));
    }

    private static List<Object> favoriteProducts(StandInServer server, StandInServer.Request request) {
        server.find("products", request.param("productId"), "商品不存在");
        return StandInServer.memberList(server.paramMember(request, "memberId"), "favoriteProductIds");
    }

    /** A product's reviews, newest first. */
    static List<Map<String, Object>> productComments(StandInServer server, Object productId) {
        List<Map<String, Object>> comments = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> comment : newestFirst(server.list("productComments"))) {
            if (comment.get("productId").equals(productId)) {
                comments.add(comment);
            }
        }
        return comments;
    }

    /** Newest first; of two written at the same time, the one added later first. */
    static List<Map<String, Object>> newestFirst(List<Map<String, Object>> items) {
        List<Map<String, Object>> sorted = new ArrayList<Map<String, Object>>(items);
        Collections.reverse(sorted);
        sorted.sort(Comparator.comparing((Map<String, Object> item) -> String.valueOf(item.get("createTime"))).reversed());
        return sorted;
    }

    /** A member's records of a list, newest first. */
    static List<Map<String, Object>> newestOf(List<Map<String, Object>> items, Object memberId) {
        List<Map<String, Object>> own = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> item : newestFirst(items)) {
            if (item.get("memberId").equals(memberId)) {
                own.add(item);
            }
        }
        return own;
    }

    static List<Map<String, Object>> replies(Map<String, Object> comment) {
        List<Map<String, Object>> replies = new ArrayList<Map<String, Object>>();
        for (Object reply : (List<?>) comment.get("replies")) {
            replies.add(StandInServer.map("content", reply));
        }
        return replies;
    }
}
