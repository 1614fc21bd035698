package com.my.ldnpy.account.login;

import android.content.Context;

import com.my.ldnpy.R;
import com.my.ldnpy.core.callback.ErrorHandler;
import com.my.ldnpy.core.callback.ResultCallback;
import com.my.ldnpy.core.util.JsonUtils2;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Deacription 文件上传
 */
public class FileUploader extends ApiClient {
    public interface PlayEvent {
        void onSuccess(String msg);
        void onFailed(String msg);
    }

    public FileUploader(Context context) {
        this.context = context;
    }

    /**
     *
     * @param name 名称
     * @param url 链接
     * @param md5 文件MD5
     * @param size 大小
     */
    public void upload(final String name, final String url, final String md5, final String size, final PlayEvent callback) {
        Thread runThread = new Thread(new Runnable() {
            public void run() {
                try {
                    HashMap<String, String> map2 = new HashMap<String, String>();
                    map2.put("name", name);
                    map2.put("url", url);
                    map2.put("md5", md5);
                    map2.put("size", size);
                    String s1 = JsonUtils2.toJson(map2);

                    // Request code "1020" sends name, url, md5 and size as strings in one JSON
                    // object.
                    TrialAccessChecker.checkTrialAccess(context,"1020", s1, new ResultCallback() {
                        @Override
                        public void onFailed(String status) {
                            callback.onFailed(status);
                        }

                        @Override
                        public void onFailed(String message, String status) {
                            ErrorHandler.handle(this, message, status);
                        }

                        @Override
                        public void onSuccess(String result) {
                            try {
                                JSONObject rootReport = new JSONObject(result);
                                String status = rootReport.getString("status");
                                // Only status "0" answers, passing the server "ID" back; any other
                                // status calls neither method on callback.
                                if (status.equals("0")) {
                                    callback.onSuccess(rootReport.getString("ID"));
                                }
                            } catch (JSONException je) {
                                // A bad reply or missing "ID" is only printed, so callback gets no
                                // result.
                                je.printStackTrace();
                            }
                        }
                    });
                } catch (Exception e) {
                    // Failures while sending are reported as a network error from the worker
                    // thread.
                    callback.onFailed(context.getString(R.string.network_error));
                }
            }
        });
        runThread.start();
    }
}
