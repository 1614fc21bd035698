package com.my.ldnpy.ui.usercenter;

import android.content.Context;

import com.my.ldnpy.R;
import com.my.ldnpy.account.login.ApiClient;
import com.my.ldnpy.account.login.TrialAccessChecker;
import com.my.ldnpy.core.callback.ErrorHandler;
import com.my.ldnpy.core.callback.ResultCallback;
import com.my.ldnpy.core.user.UserManager;
import com.my.ldnpy.core.util.JsonUtils2;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * Registers an account (request "1002": authtype, authname, authpassword). On status "0" the new
 * account is signed in, as a password login would leave it, so the profile can be completed next.
 */
public class RegisterApi extends ApiClient {
    public interface RegisterCallback {
        void onFailed(String message);

        void onSuccess(String message);
    }

    public RegisterApi(Context context) {
        this.context = context;
    }

    /**
     * The request runs on a new thread, so callback may be called off the main thread. The
     * network_error failure from the catch always is, so callers must switch threads before
     * touching views.
     */
    public void register(final RegisterCallback callback, final String authType, final String authName, final String authPassword) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HashMap<String, String> map = new HashMap<>();
                    map.put("authtype", authType);
                    map.put("authname", authName);
                    map.put("authpassword", authPassword);
                    // Request code "1002" with the three fields as one JSON object.
                    TrialAccessChecker.checkTrialAccess(context, "1002", JsonUtils2.toJson(map), new ResultCallback() {
                        @Override
                        public void onSuccess(String result) {
                            try {
                                JSONObject j = new JSONObject(result);
                                String status = j.getString("status");
                                // On status "0", userid and sid must be in the reply. name and
                                // email may be absent; optString then gives an empty string.
                                if (status.equals("0")) {
                                    UserManager user = UserManager.getUserInfo();
                                    user.userId = j.getString("userid");
                                    user.sid = j.getString("sid");
                                    user.name = j.optString("name");
                                    user.email = j.optString("email");
                                    // The auth type and name are taken from the arguments, not
                                    // from the reply.
                                    user.authType = authType;
                                    user.authName = authName;
                                    user.save();
                                    callback.onSuccess(j.getString("descinfo"));
                                } else if (status.equals("100027")) {
                                    callback.onFailed("请检查权限或升级版本");
                                } else {
                                    callback.onFailed(j.getString("descinfo"));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailed(String msg) {
                            callback.onFailed(msg);
                        }

                        @Override
                        public void onFailed(String code, String msg) {
                            // A failure that carries a code goes to ErrorHandler; callback is not
                            // told of it here.
                            ErrorHandler.handle(this, code, msg);
                        }
                    });
                } catch (Exception e) {
                    // Any exception while building or sending the request reaches the caller as
                    // the network_error string.
                    callback.onFailed(context.getString(R.string.network_error));
                }
            }
        }).start();
    }
}
