package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

/**
 * Stand-in for the backend's background music: 1018 the online music by category
 * ({items:[{typeid, typename, item:[{id, name, score (price in coins), size (MB), url}]}]}),
 * 1019 the user's own uploaded music ({items:[...]}, none here). The tracks are short tunes made
 * with ffmpeg under data/music on first use and served from there.
 */
public class MusicApi implements BackendServer.Api {
    /** typeid, typename, then per track: id, name, price, tune (ffmpeg lavfi source). */
    private static final String[][] CATEGORIES = {
            {"1", "欢快", "m101", "阳光早晨", "0", "sine=frequency=523:duration=8", "m102", "节日锣鼓", "0", "sine=frequency=659:duration=8"},
            {"2", "舒缓", "m201", "夜晚小河", "0", "sine=frequency=330:duration=8", "m202", "山间清风", "2", "sine=frequency=392:duration=8"},
    };

    private File dir;

    @Override
    public JSONObject answer(String sign, JSONObject request, BackendServer backend) throws Exception {
        switch (sign) {
            case "1018": {
                init(backend);
                JSONArray items = new JSONArray();
                for (String[] c : CATEGORIES) {
                    JSONArray tracks = new JSONArray();
                    for (int i = 2; i < c.length; i += 4) {
                        File mp3 = new File(dir, c[i] + ".mp3");
                        tracks.put(new JSONObject().put("id", c[i]).put("name", c[i + 1]).put("score", c[i + 2])
                                .put("size", String.format("%.2f", mp3.length() / 1048576.0))
                                .put("url", backend.url() + "music/" + c[i] + ".mp3"));
                    }
                    items.put(new JSONObject().put("typeid", c[0]).put("typename", c[1]).put("item", tracks));
                }
                return BackendServer.ok(new JSONObject().put("items", items));
            }
            case "1019":
                return BackendServer.ok(new JSONObject().put("items", new JSONArray()));
            default:
                return null;
        }
    }

    private synchronized void init(BackendServer backend) throws IOException {
        if (dir != null) {
            return;
        }
        File d = new File(backend.data, "music");
        d.mkdirs();
        for (String[] c : CATEGORIES) {
            for (int i = 2; i < c.length; i += 4) {
                File mp3 = new File(d, c[i] + ".mp3");
                if (!mp3.exists()) {
                    BackendServer.run(Arrays.asList("ffmpeg", "-y", "-f", "lavfi", "-i", c[i + 3], "-ac", "1", "-ar", "16000", "-b:a", "64k", mp3.getPath()));
                }
            }
        }
        dir = d;
    }
}
