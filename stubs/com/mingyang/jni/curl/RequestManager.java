package com.mingyang.jni.curl;

import com.mingyang.jni.curl.utils.CryptographicUtils;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Stand-in for the maker's native curl library: posts each request (its id, sign code, token,
 * params and the session values CryptographicUtils holds) as JSON to the backend stand-in and
 * hands the answer body to the callback; a failed call reports its HTTP status, or -1.
 */
public class RequestManager {
    private static final java.util.concurrent.atomic.AtomicInteger inFlight = new java.util.concurrent.atomic.AtomicInteger();
    private final int timeoutSeconds;
    private String certPath;

    RequestManager(int timeoutSeconds) {
        this.timeoutSeconds = timeoutSeconds;
    }

    public void setCertPath(String certPath) {
        this.certPath = certPath;
    }

    public void postJson(int requestId, String url, Map<String, String> params, String token, String sign, HttpCallback callback) {
        post(requestId, null, url, params, token, sign, callback);
    }

    public void postJson2(int requestId, Object id, String url, Map<String, String> params, String token, String sign, HttpCallback callback) {
        post(requestId, id, url, params, token, sign, callback);
    }

    /** The requests posted whose answers are not yet in (or, on a thread without a looper, whose callbacks have not returned). */
    public static int inFlight() {
        return inFlight.get();
    }

    /**
     * Answers later, as a callback library does: a thread with a looper (the main thread) gets the
     * callback posted back to it once the answer is in; a thread without one is answered on itself.
     */
    private void post(int requestId, Object id, String url, Map<String, String> params, String token, String sign, HttpCallback callback) {
        inFlight.incrementAndGet();
        android.os.Looper looper = android.os.Looper.myLooper();
        if (looper == null) {
            try {
                answer(fetch(requestId, id, url, params, token, sign), callback);
            } finally {
                inFlight.decrementAndGet();
            }
            return;
        }
        android.os.Handler handler = new android.os.Handler(looper);
        new Thread(() -> {
            Object result = fetch(requestId, id, url, params, token, sign);
            handler.post(() -> answer(result, callback));
            inFlight.decrementAndGet();
        }).start();
    }

    /** The answer's body, or the failed call's HTTP status (-1 when there is none). */
    private Object fetch(int requestId, Object id, String url, Map<String, String> params, String token, String sign) {
        try {
            JSONObject body = new JSONObject();
            body.put("requestId", requestId);
            body.put("id", id == null ? "" : String.valueOf(id));
            body.put("sign", sign);
            body.put("token", token == null ? "" : token);
            body.put("params", new JSONObject(params == null ? new java.util.HashMap<String, String>() : params));
            body.put("session", CryptographicUtils.session());
            String target = url == null || url.isEmpty() ? HttpManager.backendUrl() : url;
            HttpURLConnection connection = (HttpURLConnection) new URL(target).openConnection();
            connection.setConnectTimeout(timeoutSeconds * 1000);
            connection.setReadTimeout(timeoutSeconds * 4000);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            int status = connection.getResponseCode();
            if (status != 200) {
                return status;
            }
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    answer.write(buffer, 0, n);
                }
            }
            return new String(answer.toByteArray(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return -1;
        }
    }

    private static void answer(Object result, HttpCallback callback) {
        if (result instanceof Integer) {
            callback.fail((Integer) result);
        } else {
            callback.progress(1f);
            callback.success((String) result);
        }
    }
}
