/*
 * Part of the backend stand-in: orders paid from the account balance with an SMS code, order lists and
 * details, the account and its history, and recharges (recorded pending: no payment provider reaches
 * this machine, so a recharge never credits the balance here).
 */
package server;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

class Orders {

    static final Map<String, Object> STATUS = StandInServer.map("1", "待付款", "2", "待使用", "3", "退款中", "4", "已退款", "6", "已使用");
    /** The statuses each order tab of the app lists: 0 usable, 1 waiting pay, 2 refund, 3 all. */
    static final Map<String, List<String>> TABS = Map.of("0", List.of("2"), "1", List.of("1"), "2", List.of("3", "4"),
            "3", List.of("1", "2", "3", "4", "6"));

    private static final SecureRandom RANDOM = new SecureRandom();
    private static final String SIGN_KEY = "stand-in-recharge-key";

    private final StandInServer server;
    private final Catalog catalog;
    /** Each member's order being paid: its sub-order id and the payment code texted for it. */
    private final Map<Object, Map<String, Object>> payments = new java.util.HashMap<Object, Map<String, Object>>();

    Orders(final StandInServer server) {
        this.server = server;
        this.catalog = new Catalog(server);
        server.routes.put("/app/order/getAmount.json", request ->
                StandInServer.map("amount", server.paramMember(request, "memberId").get("balance")));
        server.routes.put("/app/order.json", request -> {
            Map<String, Object> member = server.paramMember(request, "memberId");
            Map<String, Object> product = server.find("products", request.param("productId"), "商品不存在");
            int quantity = Integer.parseInt(request.param("quantity"));
            double unit = Double.parseDouble(request.param("totalPrice"));
            if (quantity < 1 || unit <= 0) {
                throw new StandInServer.Failure("提交订单失败，请重试！");
            }
            double amount = unit * quantity * Double.parseDouble(String.valueOf(product.get("discount"))) / 100;
            String id = server.newId();
            Map<String, Object> order = StandInServer.map("id", id, "orderId", server.newId(), "memberId", member.get("id"),
                    "productId", product.get("id"), "count", String.valueOf(quantity), "totalPrice", money(amount),
                    "orderStatus", "1", "createTime", StandInServer.now(), "useCodes", new ArrayList<Object>());
            server.list("orders").add(order);
            request.session.put("memberId", member.get("id"));
            return startPayment(member, order);
        });
        server.routes.put("/app/member/paySubOrder", request -> {
            Map<String, Object> member = server.paramMember(request, "memberId");
            Map<String, Object> order = ownOrder(server, member, request.param("subOrderId"));
            if (!order.get("orderStatus").equals("1")) {
                throw new StandInServer.Failure("订单已付款");
            }
            return startPayment(member, order);
        });
        server.routes.put("/app/order/resendVerificationCode.json", request -> {
            Map<String, Object> member = server.sessionMember(request);
            Map<String, Object> payment = payments.get(member.get("id"));
            if (payment == null) {
                throw new StandInServer.Failure("没有待付款的订单");
            }
            payment.put("code", server.sendCode(String.valueOf(member.get("phone"))));
            return "";
        });
        server.routes.put("/app/order/confirmVerifyCodeApp", request -> {
            Map<String, Object> member = server.sessionMember(request);
            Map<String, Object> payment = payments.get(member.get("id"));
            if (payment == null || !payment.get("code").equals(request.param("confirmVerifyCodeApp").trim())) {
                throw new StandInServer.Failure("付款验证码错误");
            }
            Map<String, Object> order = ownOrder(server, member, String.valueOf(payment.get("order")));
            double amount = Double.parseDouble(String.valueOf(order.get("totalPrice")));
            double balance = Double.parseDouble(String.valueOf(member.get("balance")));
            if (balance < amount) {
                throw new StandInServer.Failure("余额不足");
            }
            member.put("balance", money(balance - amount));
            payments.remove(member.get("id"));
            order.put("orderStatus", "2");
            List<Object> codes = StandInServer.memberList(order, "useCodes");
            for (int i = 0; i < Integer.parseInt(String.valueOf(order.get("count"))); i++) {
                codes.add(StandInServer.map("useCode", String.format("%06d%06d", RANDOM.nextInt(1000000), RANDOM.nextInt(1000000)), "used", false));
            }
            server.list("accountDetails").add(StandInServer.map("id", server.newId(), "memberId", member.get("id"), "changeType", "2",
                    "businessId", order.get("id"), "amount", money(amount), "createTime", StandInServer.now()));
            int points = (int) amount;
            member.put("points", String.valueOf(Integer.parseInt(String.valueOf(member.get("points"))) + points));
            server.list("pointChanges").add(StandInServer.map("id", server.newId(), "memberId", member.get("id"), "changeType", "1",
                    "pointType", "1", "point", String.valueOf(points), "operateTime", StandInServer.now()));
            return "付款成功";
        });
        server.routes.put("/app/member/getMyOrderListPage.json", request -> {
            Map<String, Object> member = server.paramMember(request, "memberId");
            List<String> statuses = TABS.get(request.param("orderStatus"));
            if (statuses == null) {
                throw new StandInServer.Failure("订单状态错误");
            }
            List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
            for (Map<String, Object> order : Shop.newestOf(server.list("orders"), member.get("id"))) {
                if (statuses.contains(order.get("orderStatus"))) {
                    Map<String, Object> product = catalog.product(server.find("products", String.valueOf(order.get("productId")), "商品不存在"));
                    rows.add(StandInServer.map("id", order.get("id"), "orderId", order.get("orderId"), "imageUrl", product.get("pictureUrl"),
                            "productName", product.get("productName"), "count", order.get("count"),
                            "totalPrice", order.get("totalPrice"), "orderStatus", order.get("orderStatus")));
                }
            }
            return StandInServer.map("myOrderAppList", StandInServer.page(rows, request, 15), "dictValueMap", STATUS);
        });
        server.routes.put("/app/member/getOrderDetail/*", request -> {
            Map<String, Object> order = ownOrder(server, server.sessionMember(request), request.param("*"));
            Map<String, Object> product = catalog.product(server.find("products", String.valueOf(order.get("productId")), "商品不存在"));
            List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
            List<Object> codes = new ArrayList<Object>(StandInServer.memberList(order, "useCodes"));
            if (codes.isEmpty()) {
                codes.add(StandInServer.map("useCode", "", "used", false));
            }
            for (Object code : codes) {
                Map<?, ?> useCode = (Map<?, ?>) code;
                rows.add(StandInServer.map("productId", order.get("productId"), "imageUrl", product.get("pictureUrl"),
                        "productName", product.get("productName"), "count", order.get("count"), "totalPrice", order.get("totalPrice"),
                        "createTime", order.get("createTime"), "subOrderId", order.get("id"),
                        "status", Boolean.TRUE.equals(useCode.get("used")) ? "已使用" : "未使用", "useCode", useCode.get("useCode")));
            }
            return StandInServer.map("commentDetail", rows);
        });
        server.routes.put("/p/order/myOrder/deleteOrderById/*", request -> {
            Map<String, Object> order = ownOrder(server, server.sessionMember(request), request.param("*"));
            server.list("orders").remove(order);
            return "删除成功";
        });
        server.routes.put("/app/asset/getAccount.json", request ->
                StandInServer.map("account", StandInServer.map("balance", server.sessionMember(request).get("balance"))));
        server.routes.put("/app/asset/getAccountDetail.json", request -> {
            Map<String, Object> member = server.sessionMember(request);
            List<Map<String, Object>> rows = Shop.newestOf(server.list("accountDetails"), member.get("id"));
            return StandInServer.map("accountDetail", StandInServer.page(rows, request, 15),
                    "dictValue", StandInServer.map("1", "充值", "2", "订单支付"), "account", StandInServer.map("balance", member.get("balance")));
        });
        server.routes.put("/app/memberRecharge/aliPay.json", request -> {
            Map<String, Object> recharge = recharge(request, "aliPay");
            String orderInfo = "out_trade_no=" + recharge.get("id") + "&total_amount=" + recharge.get("money") + "&subject=余额充值";
            // Alipay's app payment checks an RSA or RSA2 signature made with the merchant's
            // private key over an order string that carries app_id, method and a biz_content
            // field, but this stub returns a bare out_trade_no, total_amount and subject string
            // with an MD5 digest of that string plus a fixed key, so the Alipay SDK would not
            // accept it.
            return StandInServer.map("orderInfo", orderInfo, "sign", StandInServer.md5(orderInfo + SIGN_KEY));
        });
        server.routes.put("/app/memberRecharge/wxPay.json", request -> {
            Map<String, Object> recharge = recharge(request, "wxPay");
            Map<String, Object> content = new TreeMap<String, Object>(StandInServer.map("appid", "stand-in", "partnerid", "1000",
                    "prepayid", recharge.get("id"), "package", "Sign=WXPay", "noncestr", server.newId(),
                    "timestamp", String.valueOf(System.currentTimeMillis() / 1000)));
            StringBuilder signed = new StringBuilder();
            for (Map.Entry<String, Object> entry : content.entrySet()) {
                signed.append(entry.getKey()).append('=').append(entry.getValue()).append('&');
            }
            content.put("sign", StandInServer.md5(signed + "key=" + SIGN_KEY));
            return StandInServer.map("content", content);
        });
    }

    /** Records the order as the one being paid, texts its payment code, and gives what the pay screen shows. */
    private Map<String, Object> startPayment(Map<String, Object> member, Map<String, Object> order) {
        payments.put(member.get("id"), StandInServer.map("order", order.get("id"), "code", server.sendCode(String.valueOf(member.get("phone")))));
        return StandInServer.map("orderId", order.get("orderId"), "order", StandInServer.map("tradingAmount", order.get("totalPrice")),
                "balance", member.get("balance"));
    }

    /** The member's sub-order of that id, or a failure. */
    static Map<String, Object> ownOrder(StandInServer server, Map<String, Object> member, String subOrderId) {
        for (Map<String, Object> order : server.list("orders")) {
            if (order.get("id").equals(subOrderId.trim()) && order.get("memberId").equals(member.get("id"))) {
                return order;
            }
        }
        throw new StandInServer.Failure("订单不存在");
    }

    private Map<String, Object> recharge(StandInServer.Request request, String channel) {
        Map<String, Object> member = server.paramMember(request, "memberId");
        double money = Double.parseDouble(request.param("money").isEmpty() ? "0" : request.param("money"));
        if (money <= 0) {
            throw new StandInServer.Failure("充值金额错误");
        }
        Map<String, Object> recharge = StandInServer.map("id", server.newId(), "memberId", member.get("id"), "money", money(money),
                "channel", channel, "status", "pending", "createTime", StandInServer.now());
        server.list("recharges").add(recharge);
        return recharge;
    }

    static String money(double amount) {
        return String.format(java.util.Locale.ROOT, "%.2f", amount);
    }
}
