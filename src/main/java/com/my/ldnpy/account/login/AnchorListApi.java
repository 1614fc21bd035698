/*
 * Asks the backend for a list on a background thread, sending the caller's string as the request's
 * "type" value. The request goes through TrialAccessChecker.checkTrialAccess, and its callback
 * reads the reply's "status" to choose between the caller's onSuccess and onFailed.
 */
package com.my.ldnpy.account.login;

import android.content.Context;

import com.my.ldnpy.R;
import com.my.ldnpy.core.callback.ErrorHandler;
import com.my.ldnpy.core.callback.ResultCallback;
import com.my.ldnpy.core.util.JsonUtils2;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class AnchorListApi extends ApiClient {

	public AnchorListApi(Context context) {
		this.context = context;
	}

	/**
	 * str is the only request parameter. It is serialized to JSON before sending. On success the
	 * caller gets the whole response text, not a parsed object.
	 */
	public void getAnchorList(final String str,final ResultCallback callback) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {

					HashMap<String, String> params = new HashMap<String, String>();
					params.put("type", str);

					TrialAccessChecker.checkTrialAccess(
							context,
							"1084",
							JsonUtils2.toJson(params),
							new ResultCallback() {

								@Override
								public void onSuccess(String result) {
									try {
										JSONObject jsonObject = new JSONObject(result);
										String status = jsonObject.getString("status");
										if (status.equals("0")) {
											callback.onSuccess(result);
										} else if (status.equals("100027")) {
											// Status "100027" gets a fixed message (check
											// permissions or upgrade the version) instead of the
											// server's descinfo.
											callback.onFailed("请检查权限或升级版本");
										} else {
											// Any other non-zero status passes the server's
											// descinfo text to the caller.
											callback.onFailed(jsonObject.getString("descinfo"));
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}

								@Override
								public void onFailed(String result) {
									callback.onFailed(result);
								}

								@Override
								public void onFailed(String result,String statusCode) {
									ErrorHandler.handle(this,result,statusCode);
								}

							});
				} catch (Exception e) {
					// Any exception thrown while building or sending the request is reported as
					// the app's network_error string.
					callback.onFailed(
							context.getString(R.string.network_error));
				}
			}
		}).start();
	}

}
