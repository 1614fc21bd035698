package com.my.ldnpy.account.login;

import android.content.Context;

import com.my.ldnpy.R;
import com.my.ldnpy.bl.bizinterface.model.RealInfo;
import com.my.ldnpy.core.callback.ErrorHandler;
import com.my.ldnpy.core.callback.ResultCallback;
import com.my.ldnpy.core.util.JsonUtils2;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user's human-voice orders, request code "1085": type "0" creates the order, "1" lists the
 * orders, "2" and "4" change one (finished, edited needs). The raw reply goes to the callback.
 */
public class OrderListApi extends ApiClient {

	public OrderListApi(Context context) {
		this.context = context;
	}

	public void request(final String type, final RealInfo info, final ResultCallback callback) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("type", type);
					// The whole order object goes in, and JsonUtils2 turns it into the request
					// JSON.
					params.put("order", info);

					TrialAccessChecker.checkTrialAccess(
							context,
							"1085",
							JsonUtils2.toJson(params),
							new ResultCallback() {

								@Override
								public void onSuccess(String result) {
									try {
										JSONObject jsonObject = new JSONObject(result);
										String status = jsonObject.getString("status");
										if (status.equals("0")) {
											// Unlike ApiClient.post, the whole raw reply is passed
											// on rather than one field.
											callback.onSuccess(result);
										} else if (status.equals("100027")) {
											callback.onFailed("请检查权限或升级版本");
										} else {
											callback.onFailed(jsonObject.getString("descinfo"));
										}
									} catch (JSONException e) {
										// An unparsable reply is only printed, so callback gets
										// neither onSuccess nor onFailed.
										e.printStackTrace();
									}
								}

								@Override
								public void onFailed(String result) {
									callback.onFailed(result);
								}

								@Override
								public void onFailed(String result, String statusCode) {
									ErrorHandler.handle(this, result, statusCode);
								}

							});
				} catch (Exception e) {
					// Failures while sending report the network-error string.
					callback.onFailed(
							context.getString(R.string.network_error));
				}
			}
		}).start();
	}
}
