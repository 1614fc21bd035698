/*
 * Converts between JSON text and Java objects through one shared Gson instance, built once when
 * the class loads with a fixed date pattern; parse failures are logged and become null or a
 * partial list instead of being thrown.
 */
package com.my.ldnpy.core.util;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;
import java.util.List;

public class JsonUtils2 {
    private static final String TAG = "\u7bd9\u7aa7\u6803\u84df\u8d44";
    /**
     * Assigned by the static initializer before any static method can run, so the null checks
     * below normally pass.
     */
    private static Gson gson;

    public JsonUtils2() {
    }

    public static Gson createGson() {
        GsonBuilder gsonBuilder = (new Gson()).newBuilder();
        gsonBuilder.setDateFormat("yyyy-MM-dd HH:mm:ss");
        Gson gson = gsonBuilder.create();
        return gson;
    }

    public static <T> List<T> fromJsonList(String json, Class<T> clazz) {
        List<T> list = new ArrayList();
        try {
            if (gson != null) {
                // Non-array input makes getAsJsonArray throw IllegalStateException, caught below;
                // elements converted before a failing element remain in the returned list.
                for (JsonElement elem : JsonParser.parseString(json).getAsJsonArray()) {
                    list.add(gson.fromJson(elem, clazz));
                }
            }

            return list;
        } catch (JsonSyntaxException | IllegalStateException e) {
            Log.e(TAG, "Json cast List Json format exception:" + e);
            return list;
        }
    }

    public static <T> T fromJson(String json, Class<T> clazz) {
        T resultBean = null;

        try {
            if (gson != null) {
                resultBean = gson.fromJson(json, clazz);
            }
        } catch (JsonSyntaxException e) {
            Log.e(TAG, "Json cast Bean Json format exception:" + e);
        }

        // Null here means either malformed JSON or null input.
        return resultBean;
    }

    public static String toJson(Object obj) {
        String resultString = null;

        try {
            if (gson != null) {
                resultString = gson.toJson(obj);
            }
        } catch (JsonSyntaxException e) {
            Log.e(TAG, "Bean cast Json format exception:" + e);
        }

        return resultString;
    }

    static {
        if (gson == null) {
            gson = createGson();
        }

    }
}
