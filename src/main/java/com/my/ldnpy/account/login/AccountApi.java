package com.my.ldnpy.account.login;

import android.content.Context;

import java.util.HashMap;

/**
 * Account requests on the signed-in user: unregister (request "1007": userid, token, sessionkey,
 * password).
 */
public class AccountApi extends ApiClient {
    /**
     * Adds nothing to Answer; it only gives AccountApi callers their own name for it.
     */
    public interface Callback extends Answer {
    }

    public AccountApi(Context context) {
        this.context = context;
    }

    public void unregister(final Callback callback, final String userId, final String token, final String sessionKey, final String password) {
        HashMap<String, String> map = new HashMap<>();
        map.put("userid", userId);
        map.put("token", token);
        map.put("sessionkey", sessionKey);
        map.put("password", password);
        // On status "0" the callback gets the reply's descinfo field, not the whole reply.
        post(callback, "1007", map, "descinfo");
    }
}
