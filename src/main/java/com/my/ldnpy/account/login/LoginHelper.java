/*
 * Signs a user in on a new background thread by sending the auth type, name and password as JSON
 * to TrialAccessChecker under code "1003". A reply with status "0" fills the shared UserManager
 * session with the returned userid and sid plus the three credentials, calls save(), and hands
 * descinfo to LoginCallback.onSuccess. Any other status, or a failure reported by the checker,
 * goes to onFailed.
 */
package com.my.ldnpy.account.login;

import android.content.Context;

import com.my.ldnpy.R;
import com.my.ldnpy.core.user.UserManager;
import com.my.ldnpy.core.callback.ErrorHandler;
import com.my.ldnpy.core.callback.ResultCallback;
import com.my.ldnpy.core.util.JsonUtils2;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginHelper extends ApiClient {
    public interface LoginCallback {
        void onSuccess(String desc);
        void onFailed(String errorMsg);
    }

    public LoginHelper(Context context) {
        this.context = context;
    }

    @SuppressWarnings("unchecked")
    public void login(final LoginCallback callback, final String authType, final String authName, final String authPassword) {
        // The request runs on its own thread so login returns at once. Nothing here posts the
        // callbacks back to the main thread, so callers that touch views must do that themselves.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {

                    // This is a raw HashMap, hence the unchecked warning being suppressed. The
                    // keys become the JSON field names produced by JsonUtils2.toJson.
                    HashMap ht = new HashMap();
                    ht.put("authtype", authType);
                    ht.put("authname", authName);
                    ht.put("authpassword", authPassword);

                    TrialAccessChecker.checkTrialAccess(context, "1003", JsonUtils2.toJson(ht), new ResultCallback() {
                        @Override
                        public void onSuccess(String data) {
                            try {
                                JSONObject j = new JSONObject(data);
                                String s = j.getString("status");
                                if (s.equals("0")) {
                                    // All five session fields are set and save() is called before
                                    // callback.onSuccess, so code in the callback already sees the
                                    // new session.
                                    UserManager.getSession().userId = j.getString("userid");
                                    UserManager.getSession().sid = j.getString("sid");
                                    UserManager.getSession().authType = authType;
                                    UserManager.getSession().authName = authName;
                                    UserManager.getSession().authPassword = authPassword;
                                    UserManager.getSession().save();

                                    callback.onSuccess(j.getString("descinfo"));
                                } else if (s.equals("100027")) {
                                    // Status 100027 gets a fixed message instead of the reply's
                                    // descinfo. Every other non-zero status passes descinfo
                                    // through.
                                    callback.onFailed("请检查权限或升级版本");
                                } else {
                                    callback.onFailed(j.getString("descinfo"));
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailed(String networkError) {
                            callback.onFailed(networkError);
                        }

                        @Override
                        public void onFailed(String error, String message) {
                            ErrorHandler.handle(this, error, message);
                        }
                    });
                } catch (Exception e) {
                    // Any exception thrown while building or starting the request is reported as
                    // the network-error string from resources.
                    callback.onFailed(context.getString(R.string.network_error));
                }
            }
        }).start();
    }

}
