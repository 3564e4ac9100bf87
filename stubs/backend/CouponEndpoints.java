/* Stand-in for the app server's coupon endpoints: coupons by status, and receiving one. */
package backend;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@SuppressWarnings("unchecked")
class CouponEndpoints {
    private final Map<String, Object> seed = (Map<String, Object>) Json.resource("coupon.json");
    private final List<Map<String, Object>> coupons = (List<Map<String, Object>>) seed.get("coupons");

    static void register(BackendServer s) {
        CouponEndpoints e = new CouponEndpoints();
        s.on("coupon/list", e::list);
        s.on("coupon/receive", e::receive);
    }

    private Map<String, Object> list(BackendServer.Request request) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> coupon : coupons) {
            if (((Number) coupon.get("status")).intValue() == request.intParam("status", 0)) {
                rows.add(coupon);
            }
        }
        return BackendServer.page(rows, request, 20);
    }

    /** A coupon of the status 0 list whose button receives it: afterwards the button uses it. */
    private Map<String, Object> receive(BackendServer.Request request) {
        for (Map<String, Object> coupon : coupons) {
            Map<String, Object> button = (Map<String, Object>) coupon.get("button");
            if (String.valueOf(coupon.get("uid")).equals(request.param("coupon_id"))
                    && ((Number) coupon.get("status")).intValue() == 0 && button != null && "self".equals(button.get("action"))) {
                coupon.put("button", Json.copy(seed.get("use_button")));
                coupon.put("is_new", "0");
                return BackendServer.ok("msg", "领取成功");
            }
        }
        return BackendServer.error("该优惠券不能领取");
    }
}
