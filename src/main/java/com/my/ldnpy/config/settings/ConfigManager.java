package com.my.ldnpy.config.settings;

import android.content.Context;
import android.content.SharedPreferences;

import com.my.ldnpy.account.login.NetworkClient;

import org.json.JSONObject;

import java.util.Iterator;

/**
 * The app settings that the server hands out (sign code 1076), kept in the "config" preferences
 * so the last answer holds until the next refresh.
 */
public class ConfigManager {
    private static ConfigManager instance;
    private final Context context;
    private final SharedPreferences values;

    private ConfigManager(Context context) {
        this.context = context.getApplicationContext();
        values = this.context.getSharedPreferences("config", Context.MODE_PRIVATE);
    }

    public static synchronized ConfigManager getInstance(Context context) {
        if (instance == null) {
            instance = new ConfigManager(context);
        }
        return instance;
    }

    public void refresh() {
        new NetworkClient.PostBuilder()
                .setRequestManager(NetworkClient.INSTANCE.getRequestManager(context))
                .setSign("1076")
                .setToken("")
                .postJson(4, new NetworkClient.ResponseListener() {
                    @Override
                    public void fail(int i) {
                    }

                    @Override
                    public void progress(float v) {
                    }

                    @Override
                    public void success(String json) {
                        try {
                            JSONObject answer = new JSONObject(json);
                            if (!"0".equals(answer.optString("status"))) {
                                return;
                            }
                            SharedPreferences.Editor editor = values.edit();
                            for (Iterator<String> keys = answer.keys(); keys.hasNext(); ) {
                                String key = keys.next();
                                editor.putString(key, answer.getString(key));
                            }
                            editor.apply();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Milliseconds in the background after which the app counts as expired; five minutes until the
     * server says otherwise.
     */
    public long getSplashAdRefreshTime() {
        try {
            return Long.parseLong(values.getString("splash_ad_refresh_time", "300000"));
        } catch (NumberFormatException e) {
            return 300000;
        }
    }
}
