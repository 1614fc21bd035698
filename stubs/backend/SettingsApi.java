package backend;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the backend's app service: the app settings (1076, from data/settings.json, with
 * the url of DubApi's anchor list), the newest version (1048: descinfo holds data/version.json,
 * its url made absolute on this server) and feedback (1088: kept in memory, with the user who sent it).
 */
public class SettingsApi implements BackendServer.Api {
    /** The newest server's part, which feedbackKept() reads. */
    private static volatile SettingsApi live;
    /** The feedback received, oldest first. */
    final JSONArray feedback = new JSONArray();

    public SettingsApi() {
        live = this;
    }

    @Override
    public JSONObject answer(String sign, JSONObject request, BackendServer backend) throws Exception {
        switch (sign) {
            case "1076":
                return BackendServer.ok(new JSONObject(backend.read("settings.json"))
                        .put("anchor_detail_url", DubApi.anchorListUrl(backend)));
            case "1048": {
                JSONObject version = new JSONObject(backend.read("version.json"));
                version.put("url", backend.url() + version.getString("url"));
                return BackendServer.ok(new JSONObject()).put("descinfo", version.toString());
            }
            case "1088": {
                JSONObject p = AccountApi.params(request);
                if (p.optString("advice").trim().isEmpty()) {
                    return BackendServer.fail("反馈内容不能为空");
                }
                synchronized (feedback) {
                    feedback.put(new JSONObject().put("userid", AccountApi.userId(request))
                            .put("title", p.optString("title")).put("type", p.optString("type"))
                            .put("advice", p.optString("advice")).put("contact", p.optString("contact"))
                            .put("url", p.optString("url")));
                }
                return BackendServer.ok(new JSONObject()).put("descinfo", "感谢您的反馈");
            }
            default:
                return null;
        }
    }

    /** The feedback the newest server has kept so far (a copy). */
    public static JSONArray feedbackKept() throws Exception {
        SettingsApi api = live;
        synchronized (api.feedback) {
            return new JSONArray(api.feedback.toString());
        }
    }
}
