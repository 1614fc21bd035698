package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the backend's human-voice (real anchor) part: the anchor types (1083) and the
 * anchors with their details and voice samples (1084) from data/real, the samples' audio spoken by
 * espeak-ng and converted by ffmpeg into data/real/audio when first asked for; and the signed-in
 * user's orders (1085: type "0" places one from the needs form, unpaid, "1" lists them, "2"/"4"
 * change one), kept in memory from what was placed.
 */
public class RealApi implements BackendServer.Api {
    /** Orders by user id, in the order placed. */
    private final Map<String, List<JSONObject>> orders = new ConcurrentHashMap<>();
    private final AtomicInteger counter = new AtomicInteger();
    private volatile boolean audioMade;

    @Override
    public JSONObject answer(String sign, JSONObject request, BackendServer backend) throws Exception {
        switch (sign) {
            case "1083":
                return BackendServer.ok(new JSONObject(backend.read("real/types.json")));
            case "1084":
                return BackendServer.ok(anchors(backend));
            case "1085":
                return order(AccountApi.params(request), AccountApi.userId(request));
            default:
                return null;
        }
    }

    private JSONObject anchors(BackendServer backend) throws Exception {
        JSONObject answer = new JSONObject(backend.read("real/anchors.json"));
        JSONArray anchors = answer.getJSONArray("anchors");
        for (int i = 0; i < anchors.length(); i++) {
            JSONObject anchor = anchors.getJSONObject(i);
            JSONArray samples = anchor.getJSONArray("sample");
            for (int j = 0; j < samples.length(); j++) {
                JSONObject sample = samples.getJSONObject(j);
                String name = "real/audio/" + anchor.getJSONObject("anchor").getString("id") + "_" + j + ".mp3";
                File mp3 = new File(backend.data, name);
                if (!audioMade && !mp3.exists()) {
                    speak(sample.getString("text"), anchor.getJSONObject("anchor").getString("type").equals("1"), mp3);
                }
                sample.put("url", backend.url() + name);
                sample.remove("text");
            }
        }
        audioMade = true;
        return answer;
    }

    private JSONObject order(JSONObject params, String userId) throws Exception {
        if (userId.isEmpty()) {
            return BackendServer.fail("请先登录");
        }
        List<JSONObject> mine = orders.computeIfAbsent(userId, k -> new ArrayList<>());
        String type = params.optString("type");
        JSONObject info = params.optJSONObject("order");
        if (info == null) {
            info = new JSONObject();
        }
        switch (type) {
            case "0": {
                if (info.optString("text").trim().isEmpty() || info.optString("anchorid").isEmpty()) {
                    return BackendServer.fail("订单信息不完整");
                }
                int n = counter.incrementAndGet();
                info.put("id", String.valueOf(n));
                info.put("out_trade_no", "R" + System.currentTimeMillis() + n);
                info.put("status", "0");
                synchronized (mine) {
                    mine.add(info);
                }
                return BackendServer.ok(new JSONObject().put("id", info.get("id"))
                        .put("out_trade_no", info.get("out_trade_no")).put("status", "0"));
            }
            case "1": {
                JSONArray list = new JSONArray();
                synchronized (mine) {
                    for (int i = mine.size() - 1; i >= 0; i--) {
                        list.put(mine.get(i));
                    }
                }
                return BackendServer.ok(new JSONObject().put("order", list));
            }
            case "2":
            case "4": {
                synchronized (mine) {
                    for (JSONObject stored : mine) {
                        if (stored.optString("out_trade_no").equals(info.optString("out_trade_no"))) {
                            if (type.equals("2")) {
                                stored.put("status", info.optString("status"));
                            } else {
                                stored.put("note", info.optString("note"));
                            }
                            return BackendServer.ok(new JSONObject());
                        }
                    }
                }
                return BackendServer.fail("订单不存在");
            }
            default:
                return BackendServer.fail("unknown order type " + type);
        }
    }

    /** Speaks the text (Mandarin, a male or female voice) into an mp3. */
    static void speak(String text, boolean male, File mp3) throws IOException, InterruptedException {
        BackendServer.speak(text, male ? "cmn+m3" : "cmn+f3", 175, mp3);
    }
}
