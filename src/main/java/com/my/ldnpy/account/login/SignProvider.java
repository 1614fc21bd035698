/*
 * Requests a sign value from the backend on a background thread, sending the caller's type as the
 * only parameter. Only that single field is returned. The request callback checks the reply's
 * "status". On "0" it extracts the "sign" string, and otherwise it produces a failure message for
 * the caller's ResultCallback.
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

public class SignProvider extends ApiClient {
	
	public SignProvider(Context context) {
		this.context = context;
	}
	/**
	 * The callback comes first and the type second.
	 */
	public void getSign(final ResultCallback callback, final String type) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					HashMap<String, String> params = new HashMap<String, String>();
					// type is wrapped in a one-entry map and serialized to JSON as the request
					// body.
					params.put("type", type);
					TrialAccessChecker.checkTrialAccess(
							context,
							"1079",
							JsonUtils2.toJson(params),
							new ResultCallback() {

								@Override
								public void onSuccess(String result) {
									try {
										JSONObject jsonObject = new JSONObject(result);
										String status = jsonObject.getString("status");
										if (status.equals("0")) {
											// Only the "sign" field reaches the caller, not the
											// whole response text.
											callback.onSuccess(jsonObject.getString("sign"));
										} else if (status.equals("100027")) {
											// Status "100027" gets a fixed
											// check-permissions-or-upgrade message rather than
											// descinfo.
											callback.onFailed("请检查权限或升级版本");
										} else {
											callback.onFailed(jsonObject.getString("descinfo"));
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}

								// A refusal (the server's descinfo) or a network failure.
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
					// An exception while building or sending the request becomes the network_error
					// string.
					callback.onFailed(
							context.getString(R.string.network_error));
				}
			}
		}).start();
	}
}
