package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the backend's bills, invitations, commission cash and daily sign-in, held in memory
 * per server from what requests stored. Bills (1030): the user's entries, newest first, from
 * sign-ins and from what other parts record with {@link #record}; an empty history is answered as
 * "暂无账单". Invitations: binding an inviter (1052) makes the user a first-level invitee of the
 * inviter and a second-level one of the inviter's inviter; a money bill of an invitee earns each a
 * commission at the settings' proxy_reward rates. Withdrawal settings (1051), summary (1053:
 * invite count, total commission, withdrawable cash), invited list (1054), withdrawals (1055) and
 * a withdrawal request (1056: a positive amount within the withdrawable cash is recorded, never
 * paid out). Sign-in (1079: type "0" the week Monday to Sunday, type "1" sign in for today, once a
 * day, for 10 coins, credited to the user's coins in {@link PayApi}).
 */
public class BillsApi implements BackendServer.Api {
    /** The bill types that are money paid (charges, VIP, human voice): they earn commission. */
    private static final Set<String> MONEY_TYPES = Set.of("3", "4", "12", "13", "14", "18");
    private static final String SIGN_COIN = "10";

    /** The parts of the newest server, which {@link #record} writes to. */
    private static volatile BillsApi live;

    private final Map<String, List<JSONObject>> bills = new ConcurrentHashMap<>();
    /** invitee userid -> {inviter userid, invitee name, bind time} */
    private final Map<String, String[]> inviters = new ConcurrentHashMap<>();
    private final Map<String, BigDecimal> commission = new ConcurrentHashMap<>();
    private final Map<String, List<JSONObject>> withdrawals = new ConcurrentHashMap<>();
    private final Map<String, Set<LocalDate>> signIns = new ConcurrentHashMap<>();
    private volatile String[] rates = {"0.2", "0.1"};
    private int tradeNo;

    public BillsApi() {
        live = this;
    }

    /**
     * Adds a bill for the user (type as the app's bill list knows it, fee in yuan or coins); a
     * money bill of an invited user earns its inviters their commission.
     */
    public static void record(String userid, String type, String fee, String description) {
        BillsApi api = live;
        if (api != null) {
            api.add(userid, type, fee, description);
        }
    }

    private synchronized void add(String userid, String type, String fee, String description) {
        JSONObject bill = new JSONObject();
        try {
            bill.put("type", type).put("fee", fee).put("description", description)
                    .put("tradeno", String.format("%s%06d", new SimpleDateFormat("yyyyMMdd").format(new Date()), ++tradeNo))
                    .put("time", now());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        bills.computeIfAbsent(userid, k -> new ArrayList<>()).add(0, bill);
        if (MONEY_TYPES.contains(type)) {
            String first = inviterOf(userid);
            if (first != null) {
                earn(first, fee, rates[0]);
                String second = inviterOf(first);
                if (second != null) {
                    earn(second, fee, rates[1]);
                }
            }
        }
    }

    private void earn(String userid, String fee, String rate) {
        commission.merge(userid, new BigDecimal(fee).multiply(new BigDecimal(rate)).setScale(2, RoundingMode.HALF_UP), BigDecimal::add);
    }

    private String inviterOf(String userid) {
        String[] bind = inviters.get(userid);
        return bind == null ? null : bind[0];
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private BigDecimal withdrawn(String userid) {
        BigDecimal sum = BigDecimal.ZERO;
        for (JSONObject w : withdrawals.getOrDefault(userid, new ArrayList<>())) {
            sum = sum.add(new BigDecimal(w.optString("cash")));
        }
        return sum;
    }

    private static String plain(BigDecimal value) {
        return value.stripTrailingZeros().toPlainString();
    }

    @Override
    public JSONObject answer(String sign, JSONObject request, BackendServer backend) throws Exception {
        switch (sign) {
            case "1030": case "1051": case "1052": case "1053": case "1054": case "1055": case "1056": case "1079":
                break;
            default:
                return null;
        }
        String[] given = new JSONObject(backend.read("settings.json")).optString("proxy_reward", "0.2;0.1").split(";");
        if (given.length >= 2) {
            rates = given;
        }
        String userid = AccountApi.userId(request);
        if (userid.isEmpty()) {
            return BackendServer.fail("请先登录");
        }
        JSONObject p = AccountApi.params(request);
        synchronized (this) {
            switch (sign) {
                case "1030": {
                    List<JSONObject> list = bills.getOrDefault(userid, new ArrayList<>());
                    if (list.isEmpty()) {
                        return BackendServer.fail("暂无账单");
                    }
                    return BackendServer.ok(new JSONObject().put("history", new JSONArray(list)));
                }
                case "1051":
                    return BackendServer.ok(new JSONObject().put("mincash", "200").put("rate", String.join(";", rates)));
                case "1052": {
                    String inviter = p.optString("bindUserid").trim();
                    if (inviter.isEmpty()) {
                        return BackendServer.fail("邀请码不能为空");
                    }
                    if (inviter.equals(userid)) {
                        return BackendServer.fail("不能绑定自己的邀请码");
                    }
                    if (inviters.containsKey(userid)) {
                        return BackendServer.fail("已绑定过邀请人");
                    }
                    for (String up = inviter; up != null; up = inviterOf(up)) {
                        if (up.equals(userid)) {
                            return BackendServer.fail("不能绑定自己邀请的用户");
                        }
                    }
                    AccountApi.Account account = AccountApi.user(request);
                    String name = account.nickname.isEmpty() ? account.name : account.nickname;
                    inviters.put(userid, new String[]{inviter, name, now()});
                    return BackendServer.ok(new JSONObject());
                }
                case "1053": {
                    int invites = 0;
                    for (String[] bind : inviters.values()) {
                        if (bind[0].equals(userid)) {
                            invites++;
                        }
                    }
                    BigDecimal total = commission.getOrDefault(userid, BigDecimal.ZERO);
                    return BackendServer.ok(new JSONObject().put("inviteNum", String.valueOf(invites))
                            .put("totalCash", plain(total)).put("cash", plain(total.subtract(withdrawn(userid)))));
                }
                case "1054": {
                    JSONArray history = new JSONArray();
                    for (Map.Entry<String, String[]> e : inviters.entrySet()) {
                        String[] bind = e.getValue();
                        String lvl = bind[0].equals(userid) ? "一级代理" : userid.equals(inviterOf(bind[0])) ? "二级代理" : null;
                        if (lvl != null) {
                            history.put(new JSONObject().put("userid", e.getKey()).put("name", bind[1]).put("time", bind[2]).put("lvl", lvl));
                        }
                    }
                    return BackendServer.ok(new JSONObject().put("history", history));
                }
                case "1055":
                    return BackendServer.ok(new JSONObject().put("history", new JSONArray(withdrawals.getOrDefault(userid, new ArrayList<>()))));
                case "1056": {
                    BigDecimal cash;
                    try {
                        cash = new BigDecimal(p.optString("cash").trim());
                    } catch (NumberFormatException e) {
                        return BackendServer.fail("提现金额有误");
                    }
                    if (cash.signum() <= 0) {
                        return BackendServer.fail("提现金额有误");
                    }
                    BigDecimal balance = commission.getOrDefault(userid, BigDecimal.ZERO).subtract(withdrawn(userid));
                    if (cash.compareTo(balance) > 0) {
                        return BackendServer.fail("可提现余额不足");
                    }
                    JSONObject w = new JSONObject().put("account", p.optString("account")).put("name", p.optString("name"))
                            .put("phone", p.optString("phone")).put("cash", plain(cash)).put("time", now()).put("state", "审核中");
                    withdrawals.computeIfAbsent(userid, k -> new ArrayList<>()).add(w);
                    return BackendServer.ok(new JSONObject().put("cash", plain(balance.subtract(cash))));
                }
                default: {
                    Set<LocalDate> days = signIns.computeIfAbsent(userid, k -> ConcurrentHashMap.newKeySet());
                    LocalDate today = LocalDate.now();
                    if ("1".equals(p.optString("type"))) {
                        if (!days.add(today)) {
                            return BackendServer.fail("今天已经签到过了");
                        }
                        add(userid, "17", SIGN_COIN, "每日签到");
                        PayApi.grantCoins(userid, Integer.parseInt(SIGN_COIN));
                    }
                    JSONArray week = new JSONArray();
                    LocalDate monday = today.with(DayOfWeek.MONDAY);
                    for (int i = 0; i < 7; i++) {
                        LocalDate day = monday.plusDays(i);
                        String status = days.contains(day) ? "1" : day.equals(today) ? "2" : "0";
                        week.put(new JSONObject().put("status", status).put("coin", SIGN_COIN));
                    }
                    return BackendServer.ok(new JSONObject().put("sign", week.toString()));
                }
            }
        }
    }
}
