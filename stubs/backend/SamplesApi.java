package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;

/**
 * Stand-in for the backend's sample lists: the text samples by category (1026) and the recorded
 * samples by type (1027), from data/samples. The recorded samples' audio is spoken by espeak-ng
 * and converted by ffmpeg into data/samples/audio the first time the list is asked for; each
 * answer carries its URL and size.
 */
public class SamplesApi implements BackendServer.Api {
    private volatile boolean audioMade;

    @Override
    public JSONObject answer(String sign, JSONObject request, BackendServer backend) throws Exception {
        switch (sign) {
            case "1026":
                return BackendServer.ok(new JSONObject(backend.read("samples/text.json")));
            case "1027":
                return BackendServer.ok(recordSamples(backend));
            default:
                return null;
        }
    }

    private JSONObject recordSamples(BackendServer backend) throws Exception {
        JSONObject answer = new JSONObject(backend.read("samples/record.json"));
        JSONArray types = answer.getJSONArray("types");
        for (int i = 0; i < types.length(); i++) {
            JSONArray items = types.getJSONObject(i).getJSONArray("items");
            for (int j = 0; j < items.length(); j++) {
                JSONObject item = items.getJSONObject(j);
                String name = "samples/audio/" + item.getString("id") + ".mp3";
                File mp3 = new File(backend.data, name);
                if (!audioMade && !mp3.exists()) {
                    RealApi.speak(item.getString("text"), j % 2 == 0, mp3);
                }
                item.put("mp3url", backend.url() + name);
                item.put("size", String.valueOf(mp3.length()));
                item.remove("text");
            }
        }
        audioMade = true;
        return answer;
    }
}
