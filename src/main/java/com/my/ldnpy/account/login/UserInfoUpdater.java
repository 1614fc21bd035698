package com.my.ldnpy.account.login;

import android.content.Context;

import com.my.ldnpy.core.user.UserManager;

import java.util.HashMap;

/**
 * Sends the signed-in user's profile as it stands in UserManager (request "1005": username,
 * nickname, telephone, weixin, email) and reports the server's answer.
 */
public class UserInfoUpdater extends ApiClient {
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
        post(callback, "1005", map, "descinfo");
    }
}
