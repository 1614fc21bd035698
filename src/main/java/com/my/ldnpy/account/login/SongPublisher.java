/*
 * Publishes a song on a worker thread. Its nine value arguments are packed into a string map,
 * serialized to JSON with JsonUtils2 and sent through TrialAccessChecker. When the reply has
 * status "0", it builds a share link from ConfigManager's share URL prefix and the reply's "ID",
 * and passes that link to PublishCallback. Status "100027" becomes a fixed message, and any other
 * status becomes the reply's "descinfo" text. Unlike the raw-reply callback used by the checker,
 * PublishCallback receives only the finished link on success.
 */
package com.my.ldnpy.account.login;

import android.content.Context;

import com.my.ldnpy.R;
import com.my.ldnpy.core.callback.ErrorHandler;
import com.my.ldnpy.core.callback.ResultCallback;
import com.my.ldnpy.config.settings.ConfigManager;
import com.my.ldnpy.core.util.JsonUtils2;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发布歌曲客户端
 */

public class SongPublisher extends ApiClient {

    /**
     * On success it receives the finished share link, and on failure a message text.
     */
    public interface PublishCallback {
        void onSuccess(String playerUrl);
        void onFailed(String errorMsg);
    }

    /**
     * Set by the constructor and read by the worker thread, both for the config lookup and for the
     * network error string.
     */
    Context context;

    public SongPublisher(Context context) {
        this.context = context;
    }

    /**
     * Returns immediately. Map keys use lower-case wire names, and both int arguments are sent as
     * decimal strings.
     */
    public void publish(final String audioUrl,
                        final String lrcUrl,
                        final String title,
                        final String description,
                        final int textLength,
                        final String voiceName, final String bgMusic,
                        final String creator,
                        final int totalTime,
                        final PublishCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // HashMap accepts null values, so a null argument is stored as a null entry
                    // and left to JsonUtils2 to serialize.
                    HashMap<String, String> map = new HashMap<>();
                    map.put("audiourl", audioUrl);
                    map.put("lrcurl", lrcUrl);
                    map.put("title", title);
                    map.put("creator", creator);
                    // The "%d" format turns the int into text, so a totalTime of 95 becomes "95".
                    map.put("totaltime", String.format("%d", totalTime));
                    map.put("description", description);
                    map.put("voicename", voiceName);
                    map.put("bgmusic", bgMusic);
                    map.put("textlength", String.format("%d", textLength));
                    TrialAccessChecker.checkTrialAccess(
                            context,
                            "1015",
                            JsonUtils2.toJson(map),
                            new ResultCallback() {
                                @Override
                                public void onSuccess(String content) {

                                    try {
                                        JSONObject object = new JSONObject(content);
                                        String status = object.getString("status");
                                        if (status.equals("0")) {
                                            // The prefix is looked up only when a reply with
                                            // status "0" arrives.
                                            String prefix = ConfigManager.getInstance(context).getPrefixShareUrl();
                                            String id = object.getString("ID");
                                            // The prefix is concatenated into the format string
                                            // and only the ID fills %s, so a prefix "P" and an ID
                                            // "42" give "P?id=42".
                                            callback.onSuccess(String.format(prefix + "?id=%s", id));
                                        } else {
                                            if(status.equals("100027")) {
                                                callback.onFailed("请检查权限或升级版本");
                                            }else{
                                                callback.onFailed(object.getString("descinfo"));
                                            }
                                        }

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }

                                // A network failure or a refusal, passed on to the caller.
                                @Override
                                public void onFailed(String error) {
                                    callback.onFailed(error);

                                }

                                @Override
                                public void onFailed(String status, String error) {
                                    // Two-part failures go to ErrorHandler together with this
                                    // inner callback rather than directly to PublishCallback.
                                    ErrorHandler.handle(this, status, error);
                                }
                            });
                } catch (Exception e) {
                    // An exception thrown while building the map or starting the check is reported
                    // on the worker thread as the localized network error text.
                    callback.onFailed(context.getString(R.string.network_error));
                }
            }
        }).start();
    }
}
