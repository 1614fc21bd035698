/*
 * Loads a flat set of server settings on a background thread and delivers them as a string map.
 * loadSettings calls TrialAccessChecker.checkTrialAccess with request code "1076" and an empty
 * payload. On status "0", every top-level response field except status and descinfo is copied into
 * a HashMap and passed to MapCallback.onSuccess2. Other statuses go to onFailed, and the context
 * kept in appContext supplies the network error text.
 */
package com.my.ldnpy.account.login;

import android.content.Context;

import com.my.ldnpy.R;
import com.my.ldnpy.core.callback.ResultCallback;
import com.my.ldnpy.core.callback.ErrorHandler;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingsLoader extends ApiClient {

    public SettingsLoader(Context context) {
        this.appContext = context;
    }

    public void loadSettings(final MapCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    TrialAccessChecker.checkTrialAccess(appContext, "1076", "", new ResultCallback() {
                        @Override
                        public void onSuccess(String content) {
                            try {
                                JSONObject jsonObject = new JSONObject(content);
                                String status = jsonObject.getString("status");

                                if (status.equals("0")) {
                                    HashMap<String, String> dataMap = new HashMap<String, String>();
                                    // getString turns non-string values into text, so
                                    // {"status":"0","descinfo":"ok","a":1,"b":"x"} yields {a=1,
                                    // b=x}, and a nested object arrives as its JSON text.
                                    for (Iterator iter = jsonObject.keys(); iter.hasNext(); ) {
                                        String key = iter.next().toString();
                                        String value = jsonObject.getString(key);
                                        // status and descinfo are left out of the map, so a
                                        // response holding only those two fields gives an empty
                                        // map.
                                        if (!key.equals("status") && !key.equals("descinfo")) {
                                            dataMap.put(key, value);
                                        }
                                    }
                                    callback.onSuccess2(dataMap);
                                } else if (status.equals("100027")) {
                                    callback.onFailed("请检查权限或升级版本");
                                } else {
                                    callback.onFailed(jsonObject.getString("descinfo"));
                                }
                            } catch (JSONException e) {
                                // A malformed body is only printed, and the caller's callback is
                                // never told.
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailed(String content) {
                            callback.onFailed(content);
                        }

                        @Override
                        public void onFailed(String code, String content) {
                            // Two-argument failures are handed to ErrorHandler.handle with this
                            // inner callback, not forwarded to the MapCallback.
                            ErrorHandler.handle(this, code, content);
                        }
                    });
                } catch (Exception e) {
                    // Any exception raised while setting up the request becomes the network_error
                    // resource string.
                    callback.onFailed(appContext.getString(R.string.network_error));
                }
            }
        }).start();
    }

    /**
     * Receiver for loadSettings: onSuccess2 gets the filtered settings map, and onFailed gets a
     * message text.
     */
    public interface MapCallback {
        void onFailed(String content);

        void onSuccess2(HashMap<String, String> map);
    }

    /**
     * Set only by the constructor and read when building the network error message.
     */
    Context appContext;
}
