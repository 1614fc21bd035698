/*
 * Keeps app-wide HTTP request managers and a builder for JSON POST calls. The enum's single
 * INSTANCE creates two separate RequestManager objects from HttpManager on first use, each pointed
 * at a cacert.pem file in the app directory. Its reinitialize method restarts HttpManager itself.
 * PostBuilder collects a url, token, sign and request manager, sends the POST through that
 * manager, and relays its fail, progress and success callbacks one-to-one to a ResponseListener.
 */
package com.my.ldnpy.account.login;

import android.content.Context;

import com.mingyang.jni.curl.HttpCallback;
import com.mingyang.jni.curl.HttpManager;
import com.mingyang.jni.curl.RequestManager;
import com.mingyang.jni.curl.utils.Misc;

import java.util.HashMap;
import java.util.Map;

/**
 * A single-element enum that acts as a process-wide singleton, so every caller shares the cached
 * managers below.
 */
public enum NetworkClient {
    INSTANCE;
    RequestManager requestManager;
    /**
     * Filled by its own getRequest call, so it is a different object from requestManager.
     */
    RequestManager secondaryRequestManager;

    public static class PostBuilder {
        /**
         * url starts as the empty string and params as an empty map, so a builder used without
         * setUrl posts to an empty url.
         */
        private String url = "";
        private Map<String,String> params = new HashMap<>();

        private String token;
        private String sign;
        /**
         * Must be set with setRequestManager before either post method runs, because both use it
         * directly.
         */
        private RequestManager requestManager;

        public PostBuilder() {
            // These maps are created and never kept
            new HashMap<>();
            new HashMap<>();
        }

        public PostBuilder setUrl(String url) {
            this.url = url;
            return this;
        }

        public PostBuilder setToken(String token) {
            this.token = token;
            return this;
        }

        public PostBuilder setSign(String sign) {
            this.sign = sign;
            return this;
        }

        public PostBuilder setRequestManager(RequestManager requestManager) {
            this.requestManager = requestManager;
            return this;
        }

        /**
         * Works like postJson but also passes id to postJson2. requestId goes to the manager
         * unchanged.
         */
        public void postJsonByIds(int requestId, String id, final ResponseListener responseListener) {
            this.requestManager.postJson2(requestId, id, url, params, token, sign, new HttpCallback() {
                @Override
                public void fail(int i) {
                    responseListener.fail(i);
                }

                @Override
                public void progress(float v) {
                    responseListener.progress(v);
                }

                @Override
                public void success(String result) {
                    responseListener.success(result);
                }
            });
        }

        /**
         * Sends the builder's current url, params, token and sign. The listener gets each
         * HttpCallback event unchanged, on whatever thread the manager calls back on.
         */
        public void postJson(int requestId, final ResponseListener responseListener) {
            this.requestManager.postJson(requestId, url, params, token, sign, new HttpCallback() {
                @Override
                public void fail(int i) {
                    responseListener.fail(i);
                }

                @Override
                public void progress(float v) {
                    responseListener.progress(v);
                }

                @Override
                public void success(String result) {
                    responseListener.success(result);
                }
            });
        }

    }
    /**
     * The manager is created on the first call and cached. Later calls ignore their context
     * argument and return the same object, also after reinitialize.
     */
    public RequestManager getRequestManager(Context context) {
        if (requestManager == null) {
            requestManager = HttpManager.INSTANCE.getRequest();
            requestManager.setCertPath(Misc.getAppDir(context) + "cacert.pem");
        }
        return requestManager;
    }

    /**
     * Uninit runs before Init, so the shared HttpManager is torn down before it is set up again
     * with this context.
     */
    public void reinitialize(Context context) {
        HttpManager.INSTANCE.Uninit();
        HttpManager.INSTANCE.Init(15,context);
    }

    /**
     * Same lazy creation as getRequestManager, but cached in a separate field.
     */
    public RequestManager getSecondaryRequestManager(Context context) {
        if (secondaryRequestManager == null) {
            secondaryRequestManager = HttpManager.INSTANCE.getRequest();
            secondaryRequestManager.setCertPath(Misc.getAppDir(context) + "cacert.pem");
        }
        return secondaryRequestManager;
    }

    /**
     * Callers of PostBuilder implement this instead of HttpCallback, and each method receives
     * exactly what the matching HttpCallback method got.
     */
    public interface ResponseListener {

        void fail(int i);

        void progress(float v);

        void success(String json);

    }

}
