package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the backend's TTS part: the anchor types (1102) and anchors with their samples
 * (1101) from data/dub, and synthesis. Speech is made with Debian's espeak-ng (Mandarin, or
 * English for an "en" anchor; each anchor has its own voice variant, "speed" 0-100 the rate, and
 * with "isEmotion" "1" the "style" is voiced with SSML prosody: pitch and rate; "degree" is not read)
 * and converted to mp3 by ffmpeg under data/dub/tts, whose URL the answer hands out: a text of up
 * to 300 characters in one request (1001), a longer one split at its punctuation (1012: segments,
 * task id, frame count), each segment (1014), then the segments joined (1017). In the text a pause
 * mark ("[1秒]") is that much silence at its place, and a reading mark ("[行=hang2]") is voiced
 * by its reading when that is pinyin with a tone number (the form espeak-ng's Mandarin dictionary
 * turns characters into), else as its character. The anchors'
 * preview voices, their emotion samples (each in its style) and the demo works' audio and lyrics
 * (demo.xml) are made when the server starts.
 * Trial refusals are answered as the server words them (plain text): a signed-out device may
 * synthesize GUEST_CHARS characters, a signed-in user FREE_CHARS a month unless a test granted
 * more with {@link #grantCharacters}; "sbc_" (gold) anchors need gold characters, which only
 * {@link #grantGoldCharacters} gives.
 */
public class DubApi implements BackendServer.Api {
    /** Each anchor's espeak-ng voice variant, so that no two anchors sound alike. */
    private static final Map<String, String> VARIANTS = Map.of("al_sijia", "+f3", "al_xiaoyun", "+f4", "al_aqiang", "+m3",
            "al_xiaobei", "+f5", "al_emma", "+f2", "al_john", "+m3", "sbc_jinpai", "+m7");
    /** The SSML prosody of each emotion style. */
    private static final Map<String, String> STYLES = Map.of("happy", "pitch=\"+40%\" rate=\"110%\"",
            "sad", "pitch=\"-30%\" rate=\"90%\"");
    static final int GUEST_CHARS = 300;
    static final int FREE_CHARS = 3000;
    private static volatile DubApi live;

    /** Characters used, by user id (or "device:" + device id when signed out). */
    private final Map<String, Integer> used = new ConcurrentHashMap<>();
    private final Map<String, Integer> granted = new ConcurrentHashMap<>();
    private final Map<String, Integer> gold = new ConcurrentHashMap<>();
    /** The segments of each split task: their texts, then the file of each made segment. */
    private final Map<String, List<String>> tasks = new ConcurrentHashMap<>();
    private final Map<String, String[]> taskFiles = new ConcurrentHashMap<>();
    private final AtomicInteger counter = new AtomicInteger();
    private File dir;

    public DubApi() {
        live = this;
    }

    /** Gives the user n more characters (a test's purchase). */
    public static void grantCharacters(String userId, int n) {
        live.granted.merge(userId, n, Integer::sum);
    }

    /** Gives the user n gold characters for the "sbc_" anchors (a test's purchase). */
    public static void grantGoldCharacters(String userId, int n) {
        live.gold.merge(userId, n, Integer::sum);
    }

    /** The characters counted for the user id (or device key) so far, for the pay info (1042). */
    static int used(String key) {
        return live.used.getOrDefault(key, 0);
    }

    /** The characters the signed-in user may synthesize a month: FREE_CHARS and what was granted. */
    static int allowance(String userId) {
        return FREE_CHARS + live.granted.getOrDefault(userId, 0);
    }

    /** The key under which a signed-out device's trial characters are counted. */
    static String deviceKey(JSONObject request) {
        JSONObject session = request.optJSONObject("session");
        return "device:" + (session == null ? "" : session.optString("deviceId"));
    }

    @Override
    public JSONObject answer(String sign, JSONObject request, BackendServer backend) throws Exception {
        init(backend);
        JSONObject params = AccountApi.params(request);
        switch (sign) {
            case "1102":
                return BackendServer.ok(new JSONObject(backend.read("dub/type.data").trim()));
            case "1101": {
                JSONArray anchors = new JSONArray();
                for (String line : backend.read("dub/anchors.data").split("\n")) {
                    if (!line.trim().isEmpty()) {
                        anchors.put(new JSONObject(line));
                    }
                }
                return BackendServer.ok(new JSONObject().put("anchors", anchors));
            }
            case "1001": {
                String text = params.optString("text");
                JSONObject refusal = charge(request, params.optString("anchor"), text.length());
                if (refusal != null) {
                    return refusal;
                }
                String name = "tts/" + counter.incrementAndGet() + ".mp3";
                speak(text, params.optString("anchor"), params.optString("speed", "50"), style(params), new File(dir, name));
                return BackendServer.ok(new JSONObject().put("rawMp3Url", backend.url() + "dub/" + name));
            }
            case "1012": {
                if (!params.has("text")) {
                    return null;
                }
                String text = params.optString("text");
                // the voice is not sent with a split; gold anchors are charged per segment (1014)
                JSONObject refusal = charge(request, "", text.length());
                if (refusal != null) {
                    return refusal;
                }
                List<String> segments = split(text, 300);
                String taskId = "task" + counter.incrementAndGet();
                tasks.put(taskId, segments);
                taskFiles.put(taskId, new String[segments.size()]);
                return BackendServer.ok(new JSONObject().put("serverUri", new JSONArray(segments))
                        .put("taskId", taskId).put("totalFrames", segments.size()));
            }
            case "1014": {
                String taskId = params.optString("taskId");
                String[] files = taskFiles.get(taskId);
                int frame = params.optInt("currentFrame", -1);
                if (files == null || frame < 0 || frame >= files.length) {
                    return BackendServer.fail("合成任务不存在");
                }
                String anchor = params.optString("anchor");
                JSONObject refusal = anchor.startsWith("sbc_") ? charge(request, anchor, params.optString("text").length()) : null;
                if (refusal != null) {
                    return refusal;
                }
                String name = "tts/" + taskId + "_" + frame + ".mp3";
                speak(params.optString("text"), anchor, params.optString("speed", "50"), style(params), new File(dir, name));
                files[frame] = name;
                return BackendServer.ok(new JSONObject().put("rawMp3Url", backend.url() + "dub/" + name));
            }
            case "1017": {
                String taskId = params.optString("taskId");
                String[] files = taskFiles.get(taskId);
                if (files == null) {
                    return BackendServer.fail("合成任务不存在");
                }
                List<String> cmd = new ArrayList<>();
                cmd.add("ffmpeg");
                cmd.add("-y");
                StringBuilder filter = new StringBuilder();
                int n = 0;
                for (String f : files) {
                    if (f == null) {
                        return BackendServer.fail("合成未完成");
                    }
                    cmd.add("-i");
                    cmd.add(new File(dir, f).getPath());
                    filter.append('[').append(n++).append(":a]");
                }
                cmd.add("-filter_complex");
                cmd.add(filter + "concat=n=" + n + ":v=0:a=1");
                String name = "tts/" + taskId + ".mp3";
                cmd.add(new File(dir, name).getPath());
                BackendServer.run(cmd);
                return BackendServer.ok(new JSONObject().put("intactOssUrl", backend.url() + "dub/" + name));
            }
            default:
                return null;
        }
    }

    /**
     * Counts the characters against the requester's allowance; the refusal to answer when it is
     * used up, else null.
     */
    private synchronized JSONObject charge(JSONObject request, String anchor, int chars) throws Exception {
        String userId = AccountApi.userId(request);
        if (anchor.startsWith("sbc_")) {
            int left = userId.isEmpty() ? 0 : gold.getOrDefault(userId, 0);
            if (left < chars) {
                return BackendServer.plain("本月金牌字符已用尽，您可以切换至普通主播或购买字符加量包");
            }
            gold.put(userId, left - chars);
            return null;
        }
        String key;
        int allowance;
        if (userId.isEmpty()) {
            key = deviceKey(request);
            allowance = GUEST_CHARS;
        } else {
            key = userId;
            allowance = allowance(userId);
        }
        int done = used.getOrDefault(key, 0);
        if (done + chars > allowance) {
            return BackendServer.plain(userId.isEmpty() ? "试听额度已用尽，请登录" : "试听额度已用尽，请开通会员");
        }
        used.put(key, done + chars);
        return null;
    }

    /**
     * The anchor list the app downloads from the settings' anchor_detail_url (AnchorManager):
     * data/dub/anchors.data with each line DES-encrypted under the app's list key, made on first
     * call (and again once anchors.data is newer) as dub/anchors.enc; its url on this server.
     */
    static synchronized String anchorListUrl(BackendServer backend) throws Exception {
        File list = new File(backend.data, "dub/anchors.enc");
        if (list.lastModified() < new File(backend.data, "dub/anchors.data").lastModified()) {
            javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance("DES");
            cipher.init(javax.crypto.Cipher.ENCRYPT_MODE, javax.crypto.SecretKeyFactory.getInstance("DES")
                    .generateSecret(new javax.crypto.spec.DESKeySpec("myiioo00_^ldnpy".getBytes())));
            StringBuilder text = new StringBuilder();
            for (String line : backend.read("dub/anchors.data").split("\n")) {
                if (!line.trim().isEmpty()) {
                    text.append(java.util.Base64.getEncoder().encodeToString(
                            cipher.doFinal(line.getBytes(StandardCharsets.UTF_8)))).append('\n');
                }
            }
            Files.write(list.toPath(), text.toString().getBytes(StandardCharsets.UTF_8));
        }
        return backend.url() + "dub/anchors.enc";
    }

    /** Cuts the text into pieces of at most max characters, at its last punctuation inside. */
    static List<String> split(String text, int max) {
        List<String> pieces = new ArrayList<>();
        int start = 0;
        while (start < text.length()) {
            int end = Math.min(start + max, text.length());
            if (end < text.length()) {
                for (int i = end - 1; i > start; i--) {
                    if (",，。.!！?？;；".indexOf(text.charAt(i)) >= 0 && text.lastIndexOf('[', i) <= text.lastIndexOf(']', i)) {
                        end = i + 1;
                        break;
                    }
                }
            }
            pieces.add(text.substring(start, end));
            start = end;
        }
        return pieces;
    }

    void init(BackendServer backend) throws Exception {
        if (dir != null) {
            return;
        }
        synchronized (this) {
            if (dir != null) {
                return;
            }
            File d = new File(backend.data, "dub");
            new File(d, "tts").mkdirs();
            new File(d, "voice").mkdirs();
            new File(d, "demo").mkdirs();
            for (String line : backend.read("dub/anchors.data").split("\n")) {
                if (line.trim().isEmpty()) {
                    continue;
                }
                JSONObject anchor = new JSONObject(line).getJSONObject("anchor");
                File voice = new File(d, "voice/" + anchor.getString("id") + ".mp3");
                if (!voice.exists()) {
                    speak(anchor.getString("desc"), anchor.getString("id"), "50", "", voice);
                }
                JSONArray samples = new JSONObject(line).getJSONArray("sample");
                for (int i = 0; i < samples.length(); i++) {
                    JSONObject sample = samples.getJSONObject(i);
                    File emotion = new File(backend.data, sample.getString("url"));
                    if (!sample.optString("style").isEmpty() && !emotion.exists()) {
                        speak(anchor.getString("desc"), anchor.getString("id"), "50", sample.getString("style"), emotion);
                    }
                }
            }
            String[][] demos = {
                    {"demo1", "al_aqiang", "烧烤促销，全场八折，欢迎品尝。"},
                    {"demo2", "al_sijia", "儿童玩具大促销，快来选购吧。"},
                    {"demo3", "al_xiaoyun", "本店盛大开业，欢迎光临。"},
                    {"demo4", "al_aqiang", "超市会员日，全场满百减二十。"}};
            for (String[] demo : demos) {
                File mp3 = new File(d, "demo/" + demo[0] + ".mp3");
                if (!mp3.exists()) {
                    speak(demo[2], demo[1], "50", "", mp3);
                }
                Files.write(new File(d, "demo/" + demo[0] + ".lrc").toPath(),
                        ("[00:00.00]" + demo[2] + "\n").getBytes(StandardCharsets.UTF_8));
            }
            dir = d;
        }
    }

    /** The style a synthesis request asks for: its "style" while "isEmotion" is "1", else none. */
    private static String style(JSONObject params) {
        return "1".equals(params.optString("isEmotion")) ? params.optString("style") : "";
    }

    /** Speaks the text in the anchor's voice, in the style if it has a prosody, into an mp3 (16 kHz mono). */
    private void speak(String text, String anchorId, String speed, String style, File mp3) throws IOException {
        boolean english = anchorId.equals("al_emma") || anchorId.equals("al_john");
        String variant = VARIANTS.getOrDefault(anchorId, "+f3");
        int rate = 100;
        try {
            rate = 100 + (int) (Integer.parseInt(speed) * 1.5);
        } catch (NumberFormatException ignored) {
        }
        String prosody = STYLES.get(style);
        BackendServer.speak(prosody == null ? ssml(text) : "<prosody " + prosody + ">" + ssml(text) + "</prosody>", (english ? "en" : "cmn") + variant, rate, mp3);
    }

    /** The text as espeak-ng reads SSML: pause marks become breaks, reading marks their reading or character. */
    static String ssml(String text) {
        Matcher reading = Pattern.compile("\\[(.)=([^\\]]*)]").matcher(text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"));
        StringBuffer marked = new StringBuffer();
        while (reading.find()) {
            reading.appendReplacement(marked, reading.group(2).matches("[a-z]+[1-5]") ? " $2 " : "$1");
        }
        Matcher pause = Pattern.compile("\\[(\\d+(?:\\.\\d+)?)秒]").matcher(reading.appendTail(marked).toString());
        StringBuffer out = new StringBuffer();
        while (pause.find()) {
            pause.appendReplacement(out, "<break time=\"" + Math.round(Float.parseFloat(pause.group(1)) * 1000) + "ms\"/>");
        }
        return pause.appendTail(out).toString();
    }
}
