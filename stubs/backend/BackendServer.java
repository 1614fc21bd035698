package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the app's backend (the maker's server, which can't be had): a JDK HTTP server on a
 * free loopback port. POST / takes the JSON that the curl stand-in sends and answers by its sign
 * code; GET serves the files under its data folder. start() points the system properties
 * "ldnpy.backend", which the curl stand-in reads, and "ldnpy.textscan.host", the app's text scan
 * host (first-commit default green.cn-shanghai.aliyuncs.com), at it.
 */
public class BackendServer {
    /** One part of the backend: answers the sign codes it knows, or returns null. */
    interface Api {
        JSONObject answer(String sign, JSONObject request, BackendServer backend) throws Exception;
    }

    private final DubApi dub = new DubApi();
    /** The parts, asked in turn. */
    private final List<Api> apis = Arrays.asList(
            new MusicApi(),
            new RealApi(),
            new SamplesApi(),
            new SettingsApi(),
            new PayApi(),
            new AccountApi(),
            new ExportApi(),
            new BillsApi(),
            dub
    );
    private final HttpServer server;
    final File data;

    private BackendServer(File data) throws IOException {
        this.data = data;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static BackendServer start() throws Exception {
        BackendServer backend = new BackendServer(new File(System.getProperty("ldnpy.backend.data", "stubs/backend/data")));
        System.setProperty("ldnpy.backend", backend.url());
        System.setProperty("ldnpy.textscan.host", backend.server.getAddress().getHostString() + ":" + backend.server.getAddress().getPort());
        // The demo works' audio, which the app's own list (demo.xml) names, is there before any request.
        backend.dub.init(backend);
        return backend;
    }

    public String url() {
        return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            if ("POST".equals(exchange.getRequestMethod())) {
                JSONObject request;
                try (InputStream in = exchange.getRequestBody()) {
                    request = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                }
                JSONObject answer = TextScanApi.PATH.equals(exchange.getRequestURI().getPath()) ? TextScanApi.scan(request, this) : answer(request);
                // An answer made by plain(text) goes out as that bare text, as the server words a refusal.
                String body = answer.has(PLAIN) ? answer.getString(PLAIN) : answer.toString();
                send(exchange, 200, body.getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
            } else {
                File file = new File(data, exchange.getRequestURI().getPath());
                if (!file.getCanonicalPath().startsWith(data.getCanonicalPath()) || !file.isFile()) {
                    send(exchange, 404, new byte[0], "text/plain");
                } else {
                    send(exchange, 200, Files.readAllBytes(file.toPath()), file.getName().endsWith(".html") ? "text/html; charset=utf-8" : "application/octet-stream");
                }
            }
        } catch (Exception e) {
            send(exchange, 500, String.valueOf(e).getBytes(StandardCharsets.UTF_8), "text/plain");
        }
    }

    /**
     * The answer to one request, by its sign code.
     */
    JSONObject answer(JSONObject request) throws Exception {
        String sign = request.optString("sign");
        for (Api api : apis) {
            JSONObject answer = api.answer(sign, request, this);
            if (answer != null) {
                return answer;
            }
        }
        return fail("unknown sign code " + sign);
    }

    static JSONObject ok(JSONObject body) throws Exception {
        return body.put("status", "0").put("descinfo", "");
    }

    private static final String PLAIN = "\u0000plain";

    /** An answer sent as the bare text (the trial refusals the app matches word for word). */
    static JSONObject plain(String text) throws Exception {
        return new JSONObject().put(PLAIN, text);
    }

    static JSONObject fail(String message) throws Exception {
        return new JSONObject().put("status", "1").put("descinfo", message);
    }

    /** Runs a command (ffmpeg, espeak-ng) to its end; fails when it does. */
    static void run(List<String> cmd) throws IOException {
        try {
            Process p = new ProcessBuilder(cmd).redirectErrorStream(true).redirectInput(new File("/dev/null")).start();
            p.getInputStream().readAllBytes();
            if (p.waitFor() != 0) {
                throw new IOException("failed: " + cmd.get(0));
            }
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
    }

    /**
     * Speaks the text with an espeak-ng voice at a rate (words a minute) into a 16 kHz mono mp3;
     * the text is read as SSML (espeak-ng -m), so it may hold breaks.
     */
    static void speak(String text, String voice, int rate, File mp3) throws IOException {
        mp3.getParentFile().mkdirs();
        File wav = new File(mp3.getPath() + ".wav");
        run(Arrays.asList("espeak-ng", "-m", "-v", voice, "-s", String.valueOf(rate), "-w", wav.getPath(), text.isEmpty() ? " " : text));
        run(Arrays.asList("ffmpeg", "-y", "-i", wav.getPath(), "-ac", "1", "-ar", "16000", "-b:a", "64k", mp3.getPath()));
        wav.delete();
    }

    String read(String name) throws IOException {
        return new String(Files.readAllBytes(new File(data, name).toPath()), StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange exchange, int status, byte[] body, String type) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
