package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the backend's pay part: lists VIP products (1041), character packs (1124) and the
 * coupon (1080) from data/pay, reports a user's coins and VIP state (1042, 1012), spends coins
 * (1043, kept as a coin bill), answers an order's pay state (1090: "2" paid, "1" unpaid), and creates WeChat (1152, 1122, 1097, 1087, 1089) and Alipay (2152, 2122, 2097, 2087)
 * orders. Orders are stored unpaid and nothing here ever marks one paid: only a test's own call on
 * grantVip/grantCoins, or the daily sign-in's coins (BillsApi), changes what a user has. The
 * character figures of 1042 are what DubApi counted and granted.
 */
public class PayApi implements BackendServer.Api {
    /** What a user has: coins, and VIP/SVIP end times (epoch ms, 0 = never had). */
    static class Holding {
        int coins;
        int coinsUpdateIndex;
        long vipEnd;
        long svipEnd;
    }

    /** An order, as created. */
    public static class Order {
        public String orderNo;
        public String userId;
        public String channel;
        public String sign;
        public String params;
        public boolean paid;
    }

    private static volatile PayApi live;
    private final Map<String, Holding> holdings = new ConcurrentHashMap<>();
    private final Map<String, Order> orders = new ConcurrentHashMap<>();

    public PayApi() {
        live = this;
    }

    /** Test only: gives the user VIP (svip=false) or SVIP for that many days (a fraction for less than a day). */
    public static void grantVip(String userId, boolean svip, double days) {
        Holding h = live.holding(userId);
        long end = System.currentTimeMillis() + (long) (days * 86400000L);
        if (svip) {
            h.svipEnd = end;
        } else {
            h.vipEnd = end;
        }
    }

    /** Adds coins to the user: a test's grant, or the daily sign-in's reward (BillsApi). */
    public static void grantCoins(String userId, int coins) {
        Holding h = live.holding(userId);
        h.coins += coins;
        h.coinsUpdateIndex++;
    }

    /** The orders the newest server created, by order number. */
    public static Map<String, Order> orders() {
        return live.orders;
    }

    private Holding holding(String userId) {
        return holdings.computeIfAbsent(userId, k -> new Holding());
    }

    private static String time(long ms) {
        return ms == 0 ? "" : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(ms));
    }

    @Override
    public JSONObject answer(String sign, JSONObject request, BackendServer backend) throws Exception {
        if (sign.equals("1012") && AccountApi.params(request).has("text")) {
            return null; // the split of a long text (WebSynthesizer), which DubApi answers; the coin query sends "code"
        }
        switch (sign) {
            case "1041":
                return BackendServer.ok(new JSONObject().put("product", new JSONArray(backend.read("pay/products.json"))));
            case "1124":
                return BackendServer.ok(new JSONObject().put("product", new JSONArray(backend.read("pay/chars.json"))));
            case "1080": {
                JSONObject coupon = new JSONObject(backend.read("pay/coupon.json"));
                long now = System.currentTimeMillis() / 1000;
                coupon.put("start_time", String.valueOf(now)).put("end_time", String.valueOf(now + 86400));
                return BackendServer.ok(new JSONObject().put("coupo", new JSONArray().put(coupon)));
            }
            case "1042":
            case "1012":
            case "1043":
            case "1090":
            case "1152": case "1122": case "1097": case "1087": case "1089":
            case "2152": case "2122": case "2097": case "2087":
                break;
            default:
                return null;
        }
        String userId = AccountApi.userId(request);
        if (userId.isEmpty()) {
            return BackendServer.fail("身份信息失效，请重新登录");
        }
        Holding h = holding(userId);
        JSONObject p = AccountApi.params(request);
        long now = System.currentTimeMillis();
        switch (sign) {
            case "1042":
                return BackendServer.ok(new JSONObject()
                        .put("coins", String.valueOf(h.coins))
                        .put("coinsupdateindex", String.valueOf(h.coinsUpdateIndex))
                        .put("vipendtime", time(h.vipEnd))
                        .put("vipStatus", h.vipEnd > now ? "1" : "-1")
                        .put("svipendtime", time(h.svipEnd))
                        .put("isinsvip", h.svipEnd > now ? "1" : "-1")
                        .put("upsvipmonths", "0")
                        .put("viptextnum", String.valueOf(DubApi.used(userId))).put("viptextsize", String.valueOf(DubApi.allowance(userId)))
                        .put("freetextnum", String.valueOf(DubApi.used(DubApi.deviceKey(request)))).put("freetextsize", String.valueOf(DubApi.GUEST_CHARS))
                        .put("viptextnumMonth", "0").put("sviptextnumMonth", "0"));
            case "1012":
                return BackendServer.ok(new JSONObject().put("value", h.coins));
            case "1043": {
                int spend = Integer.parseInt(p.optString("consumecoins", "0"));
                if (spend > h.coins) {
                    return BackendServer.fail("金币不足");
                }
                h.coins -= spend;
                h.coinsUpdateIndex++;
                BillsApi.record(userId, "0", String.valueOf(spend), p.optString("descinfo"));
                return BackendServer.ok(new JSONObject().put("coins", String.valueOf(h.coins)));
            }
            case "1090": {
                Order order = orders.get(p.optString("out_trade_no"));
                if (order == null || !order.userId.equals(userId)) {
                    return BackendServer.fail("订单不存在");
                }
                return BackendServer.ok(new JSONObject().put("paystatus", order.paid ? "2" : "1"));
            }
            default: {
                Order order = new Order();
                order.orderNo = UUID.randomUUID().toString().replace("-", "").substring(0, 20);
                order.userId = userId;
                order.sign = sign;
                order.channel = sign.startsWith("2") ? "alipay" : "wechat";
                order.params = p.toString();
                orders.put(order.orderNo, order);
                if (sign.startsWith("2")) {
                    // This order string carries no app id or sign, unlike the signed order string
                    // the Alipay SDK expects.
                    return BackendServer.ok(new JSONObject().put("orderinfo",
                            "out_trade_no=" + order.orderNo + "&total_amount=" + p.optString("fee") + "&subject=" + p.optString("productName")));
                }
                // The sign is fixed text, not the signature WeChat Pay computes over these fields
                // with the merchant key, so the WeChat SDK would reject a payment made with it.
                return BackendServer.ok(new JSONObject()
                        .put("partnerid", "1900000109").put("prepayid", "wx" + order.orderNo)
                        .put("noncestr", UUID.randomUUID().toString().replace("-", ""))
                        .put("timestamp", String.valueOf(now / 1000)).put("packagevalue", "Sign=WXPay")
                        .put("out_trade_no", order.orderNo).put("sign", "stand-in"));
            }
        }
    }
}
