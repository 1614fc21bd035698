package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the Aliyun Green text scan (POST /green/text/scan, as aliyun-java-sdk-green's
 * TextScanRequest sends it to the host that the app's text check names): each task's content is
 * looked up in data/textscan/words.tsv (a word and its label a line). A content holding a listed
 * word gets the suggestion "block" with that word's label, any other "pass" with "normal".
 */
public class TextScanApi {
    static final String PATH = "/green/text/scan";
    private static final AtomicInteger scans = new AtomicInteger();

    static JSONObject scan(JSONObject request, BackendServer backend) throws Exception {
        scans.incrementAndGet();
        String[] words = backend.read("textscan/words.tsv").split("\n");
        String scene = request.optJSONArray("scenes") == null ? "antispam" : request.getJSONArray("scenes").optString(0, "antispam");
        JSONArray tasks = request.getJSONArray("tasks");
        JSONArray data = new JSONArray();
        for (int i = 0; i < tasks.length(); i++) {
            JSONObject task = tasks.getJSONObject(i);
            String content = task.optString("content");
            JSONObject result = new JSONObject().put("scene", scene).put("suggestion", "pass").put("label", "normal").put("rate", 99.9);
            for (String line : words) {
                String[] word = line.split("\t");
                if (word.length == 2 && content.contains(word[0])) {
                    result.put("suggestion", "block").put("label", word[1]);
                    break;
                }
            }
            System.out.println("text scan: " + result.getString("label") + " for " + content);
            data.put(new JSONObject().put("code", 200).put("msg", "OK").put("dataId", task.optString("dataId"))
                    .put("taskId", UUID.randomUUID().toString()).put("content", content)
                    .put("results", new JSONArray().put(result)));
        }
        return new JSONObject().put("code", 200).put("msg", "OK").put("requestId", UUID.randomUUID().toString()).put("data", data);
    }

    /** The scan requests answered since the program started. */
    public static int scansAnswered() {
        return scans.get();
    }
}
