package backend;

import org.json.JSONObject;

import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the backend's account service: accounts held in memory per server. Register (1002),
 * log in by phone code or third party (1003, making the account on first use), by password (1004),
 * reset a password by email (1006, the new password goes to the log as a mail service would send
 * it), update the profile (1005), read it (1009), unregister (1007), send an SMS code (1057, the
 * code goes to the log as an SMS service would send it) and turn a one-click token into its phone
 * number (1144). Other parts find the user of a request with {@link #user(JSONObject)}.
 */
public class AccountApi implements BackendServer.Api {
    /** One account; other parts may keep their own data keyed by userid. */
    public static class Account {
        public String userid, sid, authtype, authname, password;
        public String name = "", username = "", nickname = "", sex = "0", qq = "", weixin = "", telephone = "", email = "", photo = "", uuid = "";
    }

    private static final Random RANDOM = new Random();
    /** The last SMS code sent to each phone: what the phone's owner would read. */
    private static final Map<String, String> SMS = new ConcurrentHashMap<>();

    /** The last SMS code the stand-in sent to this phone, or null. */
    public static String smsTo(String telephone) {
        return SMS.get(telephone);
    }
    /** The accounts of the newest server, which the static look-ups read. */
    private static volatile AccountApi live;

    /** This server's accounts, by userid (a request names its user by its session's userId). */
    private final Map<String, Account> accounts = new ConcurrentHashMap<>();

    public AccountApi() {
        live = this;
    }

    /** The user whose session made this request, or null when it is signed out or unknown. */
    public static Account user(JSONObject request) {
        JSONObject session = request.optJSONObject("session");
        String userId = session == null ? "" : session.optString("userId");
        AccountApi api = live;
        return userId.isEmpty() || api == null ? null : api.accounts.get(userId);
    }

    /** The live account with this userid, or null. */
    public static Account account(String userid) {
        AccountApi api = live;
        return api == null || userid == null ? null : api.accounts.get(userid);
    }

    /** An email account made directly on the newest server (as if registered elsewhere). */
    public static Account register(String email, String password) {
        return live.create("email", email, password);
    }

    /** The userid of the request's user, or "" when it is signed out. */
    public static String userId(JSONObject request) {
        Account account = user(request);
        return account == null ? "" : account.userid;
    }

    /** The params the app sends as the request's token (a JSON object), or an empty object. */
    static JSONObject params(JSONObject request) throws Exception {
        String token = request.optString("token");
        if (token.startsWith("{")) {
            return new JSONObject(token);
        }
        JSONObject params = request.optJSONObject("params");
        return params == null ? new JSONObject() : params;
    }

    private Account find(String authtype, String authname) {
        for (Account account : accounts.values()) {
            if (account.authname.equals(authname) && account.authtype.equals(authtype)) {
                return account;
            }
        }
        return null;
    }

    private Account findByPhone(String telephone) {
        for (Account account : accounts.values()) {
            if (telephone.equals(account.telephone)) {
                return account;
            }
        }
        return null;
    }

    private Account create(String authtype, String authname, String password) {
        Account account = new Account();
        do {
            account.userid = String.valueOf(100000 + RANDOM.nextInt(900000));
        } while (accounts.containsKey(account.userid));
        account.authtype = authtype;
        account.authname = authname;
        account.password = password;
        account.uuid = UUID.randomUUID().toString();
        if ("email".equals(authtype)) {
            account.email = authname;
        } else if ("SMS".equals(authtype)) {
            account.telephone = authname;
        }
        account.name = authname;
        accounts.put(account.userid, account);
        return account;
    }

    private static JSONObject signedIn(Account account) throws Exception {
        account.sid = UUID.randomUUID().toString().replace("-", "");
        return profile(account);
    }

    private static JSONObject profile(Account account) throws Exception {
        return BackendServer.ok(new JSONObject()
                .put("userid", account.userid).put("sid", account.sid)
                .put("name", account.username.isEmpty() ? account.name : account.username).put("username", account.username).put("nickname", account.nickname)
                .put("sex", account.sex).put("qq", account.qq).put("weixin", account.weixin)
                .put("telephone", account.telephone).put("email", account.email)
                .put("photo", account.photo).put("uuid", account.uuid));
    }

    @Override
    public JSONObject answer(String sign, JSONObject request, BackendServer backend) throws Exception {
        JSONObject p = params(request);
        switch (sign) {
            case "1002": {
                String authname = p.optString("authname").trim();
                if (authname.isEmpty() || p.optString("authpassword").isEmpty()) {
                    return BackendServer.fail("账号和密码不能为空");
                }
                if (find(p.optString("authtype"), authname) != null) {
                    return BackendServer.fail("该账号已注册");
                }
                return signedIn(create(p.optString("authtype"), authname, p.optString("authpassword")));
            }
            case "1003": {
                String authtype = p.optString("authtype");
                String authname = p.optString("authname");
                if (authname.isEmpty()) {
                    return BackendServer.fail("登录信息不完整");
                }
                Account account = "SMS".equals(authtype) ? findByPhone(authname) : find(authtype, authname);
                if (account == null) {
                    account = create(authtype, authname, p.optString("authpassword"));
                } else if (!"SMS".equals(authtype) && !account.password.equals(p.optString("authpassword"))) {
                    return BackendServer.fail("登录验证失败");
                }
                return signedIn(account);
            }
            case "1004": {
                Account account = find(p.optString("authtype"), p.optString("authname"));
                if (account == null) {
                    return BackendServer.fail("账号不存在");
                }
                if (!account.password.equals(p.optString("authpassword"))) {
                    return BackendServer.fail("密码错误");
                }
                return signedIn(account);
            }
            case "1005": {
                Account account = user(request);
                if (account == null) {
                    return BackendServer.fail("身份信息失效，请重新登录");
                }
                for (String key : new String[]{"username", "nickname", "telephone", "weixin", "email", "photo"}) {
                    if (p.has(key)) {
                        Account.class.getField(key).set(account, p.optString(key));
                    }
                }
                return profile(account).put("descinfo", "保存成功");
            }
            case "1006": {
                Account account = find("email", p.optString("authname"));
                if (account == null) {
                    return BackendServer.fail("该邮箱未注册");
                }
                account.password = String.valueOf(100000 + RANDOM.nextInt(900000));
                System.out.println("[backend mail] to " + account.email + ": 您的新密码是 " + account.password);
                return BackendServer.ok(new JSONObject()).put("descinfo", "新密码已发送到您的邮箱");
            }
            case "1007": {
                Account account = user(request);
                if (account == null || !account.userid.equals(p.optString("userid", account.userid))) {
                    return BackendServer.fail("身份信息失效，请重新登录");
                }
                accounts.remove(account.userid);
                return BackendServer.ok(new JSONObject());
            }
            case "1009": {
                Account account = user(request);
                return account == null ? BackendServer.fail("身份信息失效，请重新登录") : profile(account);
            }
            case "1057": {
                String telephone = p.optString("telephone");
                if (!telephone.matches("1\\d{10}")) {
                    return BackendServer.fail("手机号格式不正确");
                }
                int code = 1000 + RANDOM.nextInt(9000);
                System.out.println("[backend sms] to " + telephone + ": 验证码 " + code);
                SMS.put(telephone, String.valueOf(code));
                return BackendServer.ok(new JSONObject().put("authcode", code));
            }
            case "1144": {
                String token = p.optString("accessToken");
                String prefix = "onekey-";
                if (!token.startsWith(prefix)) {
                    return BackendServer.fail("一键登录失败");
                }
                return BackendServer.ok(new JSONObject().put("telephone", token.substring(prefix.length())));
            }
            default:
                return null;
        }
    }
}
