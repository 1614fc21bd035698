package com.my.ldnpy.account.login;

import android.content.Context;

import com.my.ldnpy.core.user.UserManager;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the signed-in user's profile as it stands in UserManager (request "1005": username,
 * nickname, telephone, weixin, email) and reports the server's answer; reads it back ("1009").
 */
public class UserInfoUpdater extends ApiClient {
    /**
     * This inner ResultCallback hides the core ResultCallback inside this class; it is an
     * ApiClient.Answer.
     */
    public interface ResultCallback extends Answer {
    }

    public UserInfoUpdater(Context context) {
        this.context = context;
    }

    public void update(final ResultCallback callback) {
        UserManager user = UserManager.getInstance();
        HashMap<String, String> map = new HashMap<>();
        map.put("username", user.username);
        map.put("nickname", user.nickname);
        map.put("telephone", user.phone);
        map.put("weixin", user.wechat);
        map.put("email", user.email);
        // On status "0" the callback gets descinfo, the server's message, rather than the reply.
        post(callback, "1005", map, "descinfo");
    }

    /**
     * Reads the signed-in user's profile into UserManager (the fields a password login fills) and
     * saves it; an answer for a user no longer signed in is dropped.
     */
    public void read(final ResultCallback callback) {
        // The field is null, so the whole reply JSON arrives here.
        post(new ResultCallback() {
            @Override
            public void onSuccess(String json) {
                try {
                    JSONObject j = new JSONObject(json);
                    UserManager user = UserManager.getInstance();
                    // A reply for any other user id is dropped without a callback, so the caller
                    // may never hear back.
                    if (j.getString("userid").equals(user.userId)) {
                        user.username = j.getString("username");
                        // The server's "name" key fills nickname.
                        user.nickname = j.getString("name");
                        user.phone = j.getString("telephone");
                        user.wechat = j.getString("weixin");
                        user.email = j.getString("email");
                        user.avatarUrl = j.getString("photo");
                        // Runs only after every field has parsed. A missing key throws before this
                        // point, leaving the fields already set changed in memory but not saved.
                        user.save();
                        // Answers with the user id, not the reply.
                        callback.onSuccess(user.userId);
                    }
                } catch (JSONException e) {
                    callback.onFailed(e.getMessage());
                }
            }

            @Override
            public void onFailed(String errorMsg) {
                callback.onFailed(errorMsg);
            }
        }, "1009", new HashMap<String, String>(), null);
    }
}
