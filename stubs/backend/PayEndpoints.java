/* Stand-in for the app server's purchase side: the order page of a goods, orders and their
 * payment state, the account wallet (empty until a test credits it) and the receiver's address. */
package backend;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

@SuppressWarnings("unchecked")
public class PayEndpoints {
    private static final Map<BackendServer, PayEndpoints> ALL = Collections.synchronizedMap(new WeakHashMap<>());
    private static final String[] ID_KEYS = {"course_id", "meal_id", "goods_id", "order_id"};

    private final BackendServer server;
    private final Map<String, Object> seed = (Map<String, Object>) Json.resource("pay.json");
    private final Map<String, String> payPasswords = (Map<String, String>) seed.get("pay_passwords");
    private final List<Map<String, Object>> orders = new ArrayList<>();
    private final Map<String, Long> wallets = new HashMap<>();
    private final Map<String, String> addresses = new HashMap<>();

    static void register(BackendServer s) {
        PayEndpoints e = new PayEndpoints(s);
        ALL.put(s, e);
        s.on("orders/page", e::page);
        s.on("orders/create", e::create);
        s.on("orders/webpay", e::create);
        s.on("orders/query", e::query);
        s.on("account/draw", e::draw);
        s.on("account/password", e::password);
        s.on("account/account", e::account);
        s.on("address/save", e::address);
    }

    private PayEndpoints(BackendServer server) {
        this.server = server;
    }

    /** The purchase side of a server, for tests. */
    public static PayEndpoints of(BackendServer s) {
        return ALL.get(s);
    }

    /** The orders made so far, each with the parameters the app sent. */
    public synchronized List<Map<String, Object>> orders() {
        return orders;
    }

    /** The payment service reports an order paid. */
    public synchronized void notifyPaid(String orderId) {
        order(orderId).put("paid", true);
    }

    /** Adds money (in fen) to a user's wallet. */
    public synchronized void credit(String userId, long amount) {
        wallets.put(userId, balance(userId) + amount);
    }

    private long balance(String userId) {
        Long balance = wallets.get(userId);
        return balance == null ? 0 : balance;
    }

    /** The goods that an order page or order names by its first id. */
    private Map<String, Object> goods(Map<String, ?> params) {
        for (String key : ID_KEYS) {
            Object id = params.get(key);
            if (id != null && !"".equals(id)) {
                return ((Map<String, Map<String, Object>>) seed.get("goods")).get(id);
            }
        }
        return null;
    }

    private Map<String, Object> page(BackendServer.Request r) {
        Map<String, Object> g = goods(r.params);
        if (g == null) {
            return BackendServer.error("商品不存在");
        }
        long price = (Long) g.get("price");
        Map<String, Object> answer = BackendServer.ok("name", g.get("name"), "summary", g.get("summary"),
                "message", g.get("message"), "price", price, "show_price", g.get("show_price"),
                "pay_way", g.containsKey("pay_way") ? g.get("pay_way") : "app", "pay_url", server.getUrl() + "orders/webpay",
                "list", seed.get("methods"));
        if (g.containsKey("ship")) {
            String address = addresses.get(r.userId);
            answer.put("extend", Json.obj("title", "收货地址", "hint", address == null ? "请填写收货地址" : address,
                    "action", "", "action_url", ""));
        }
        if (price > 0) {
            List<?> coupons = (List<?>) seed.get("coupons");
            answer.put("my_coupon", Json.obj("title", "优惠券", "selected", coupons.get(0), "list", coupons));
        }
        return answer;
    }

    private Map<String, Object> create(BackendServer.Request r) {
        Map<String, Object> g = goods(r.params);
        if (r.userId == null || g == null) {
            return BackendServer.error(g == null ? "商品不存在" : "请先登录");
        }
        long price = (Long) g.get("price");
        for (Object c : (List<?>) seed.get("coupons")) {
            Map<?, ?> coupon = (Map<?, ?>) c;
            if (price > 0 && coupon.get("uid").equals(r.param("my_coupon_id"))) {
                price = Math.max(0, price - (Long) coupon.get("value"));
            }
        }
        String orderId = "O" + (1001 + orders.size());
        Map<String, Object> order = new LinkedHashMap<>(r.params);
        order.remove("token");
        order.putAll(Json.obj("order_id", orderId, "user_id", r.userId, "total", price, "paid", price == 0));
        orders.add(order);
        String num = r.param("order_num");
        switch (price == 0 ? "free" : r.param("pay_type")) {
            case "free":
                return BackendServer.ok("state", 0, "hint", g.get("hint"),
                        "action", g.get("action"), "action_url", g.get("action_url"));
            case "alipay":
                return BackendServer.ok("order_id", orderId, "orderString",
                        "out_trade_no=" + num + "&total_amount=" + price / 100.0 + "&subject=" + g.get("name"));
            case "wxpay":
                return BackendServer.ok("order_id", orderId, "appid", "wxzalsaro0000000", "partnerid", "1900000109",
                        "prepayid", "wx" + num, "package", "Sign=WXPay", "noncestr", Long.toHexString(num.hashCode()),
                        "timestamp", String.valueOf(System.currentTimeMillis() / 1000), "sign", Integer.toHexString(order.hashCode()));
            default:
                return BackendServer.ok("order_id", orderId, "token_id", "T" + num, "agent_id", "1664502", "order_on", num);
        }
    }

    private Map<String, Object> order(String orderId) {
        for (Map<String, Object> order : orders) {
            if (order.get("order_id").equals(orderId)) {
                return order;
            }
        }
        return null;
    }

    private Map<String, Object> query(BackendServer.Request r) {
        Map<String, Object> order = order(r.param("order_id"));
        if (order == null || !Boolean.TRUE.equals(order.get("paid"))) {
            return BackendServer.error(order == null ? "订单不存在" : "订单未支付");
        }
        Map<String, Object> g = goods(order);
        return BackendServer.ok("hint", g.get("hint"), "action", g.get("action"), "action_url", g.get("action_url"));
    }

    private Map<String, Object> draw(BackendServer.Request r) {
        String password = payPasswords.get(r.userId);
        if (r.userId == null || password == null) {
            return BackendServer.error(r.userId == null ? "请先登录" : "请先设置支付密码");
        }
        if (!password.equals(r.param("password"))) {
            return BackendServer.error("支付密码错误");
        }
        long amount = Math.round(Double.parseDouble(r.param("amount")));
        if (amount > balance(r.userId)) {
            return BackendServer.error("账户余额不足");
        }
        wallets.put(r.userId, balance(r.userId) - amount);
        return BackendServer.ok("msg", "支付成功");
    }

    private Map<String, Object> password(BackendServer.Request r) {
        if (r.userId == null || !r.param("content").matches("\\d{6}")) {
            return BackendServer.error(r.userId == null ? "请先登录" : "支付密码须为 6 位数字");
        }
        payPasswords.put(r.userId, r.param("content"));
        return BackendServer.ok("msg", "支付密码已设置");
    }

    private Map<String, Object> account(BackendServer.Request r) {
        return r.userId == null ? BackendServer.error("请先登录")
                : BackendServer.ok("show_balance", "¥" + balance(r.userId) / 100.0);
    }

    private Map<String, Object> address(BackendServer.Request r) {
        if (r.userId == null) {
            return BackendServer.error("请先登录");
        }
        addresses.put(r.userId, r.param("content"));
        return BackendServer.ok("msg", "地址已保存");
    }
}
