package backend;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the backend's upload and publish service: 1020 takes a file (its bytes in the
 * "url" param as a data URL, with name, md5 and size), keeps the bytes in memory and answers, as
 * "ID", the URL it serves them under (GET on its own loopback port); 1015 publishes a work (audio
 * and lyrics URLs, title, description, voice, music, creator, lengths) and answers its id.
 */
public class ExportApi implements BackendServer.Api {
    /** The files uploaded to the newest server, by path ("works/123.mp3"). */
    private static volatile Map<String, byte[]> files = new ConcurrentHashMap<>();
    /** The works published to the newest server, as the params the app sent. */
    private static volatile List<JSONObject> published = Collections.synchronizedList(new ArrayList<>());
    private HttpServer server;

    public ExportApi() {
        files = new ConcurrentHashMap<>();
        published = Collections.synchronizedList(new ArrayList<>());
    }

    public static byte[] file(String name) {
        return files.get(name);
    }

    public static Map<String, byte[]> files() {
        return files;
    }

    public static List<JSONObject> published() {
        return new ArrayList<>(published);
    }

    @Override
    public JSONObject answer(String sign, JSONObject request, BackendServer backend) throws Exception {
        if ("1020".equals(sign)) {
            JSONObject p = AccountApi.params(request);
            String name = p.optString("name");
            String url = p.optString("url");
            int comma = url.indexOf(";base64,");
            if (name.isEmpty() || !url.startsWith("data:") || comma < 0) {
                return BackendServer.fail("文件无效");
            }
            byte[] bytes = Base64.getDecoder().decode(url.substring(comma + 8));
            if (!String.valueOf(bytes.length).equals(p.optString("size"))) {
                return BackendServer.fail("文件不完整");
            }
            files.put(name, bytes);
            return BackendServer.ok(new JSONObject().put("ID", serve() + name));
        }
        if ("1015".equals(sign)) {
            JSONObject p = AccountApi.params(request);
            if (p.optString("audiourl").isEmpty()) {
                return BackendServer.fail("作品音频缺失");
            }
            published.add(p);
            return BackendServer.ok(new JSONObject().put("ID", String.valueOf(published.size())));
        }
        return null;
    }

    /** Starts the file server on first use; its base URL. */
    private synchronized String serve() throws Exception {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.createContext("/", exchange -> {
                byte[] body = files.get(exchange.getRequestURI().getPath().substring(1));
                if (body == null) {
                    exchange.sendResponseHeaders(404, -1);
                } else {
                    exchange.sendResponseHeaders(200, body.length);
                    exchange.getResponseBody().write(body);
                }
                exchange.close();
            });
            server.setExecutor(null);
            server.start();
        }
        return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort() + "/";
    }
}
