/*
 * Loads an AnchorTypes model from the backend on a background thread, sending an empty request
 * body. Replies come back through the TypesCallback listener. The reply's "status" string decides
 * the branch. "0" maps the full response into AnchorTypes, and other values become a text message.
 */
package com.my.ldnpy.account.login;

import android.content.Context;

import com.my.ldnpy.R;
import com.my.ldnpy.bl.bizinterface.model.AnchorTypes;
import com.my.ldnpy.core.callback.ErrorHandler;
import com.my.ldnpy.core.callback.ResultCallback;
import com.my.ldnpy.core.util.JsonUtils2;

import org.json.JSONException;
import org.json.JSONObject;

public class PreferenceUtils extends ApiClient{
	
	/**
	 * Receives either the mapped AnchorTypes or a user-facing message.
	 */
	public interface TypesCallback {
		public void onFailed(String descinfo);
		public void onSuccess(AnchorTypes anchorTypes);
	}
	
	public PreferenceUtils(Context context) {
		this.context = context;
	}
	
	/**
	 * Returns at once. The request runs on a new Thread, so the callback arrives later.
	 */
	public void getAnchorTypes(final PreferenceUtils.TypesCallback typesCallback) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					TrialAccessChecker.checkTrialAccess(
							context,
							"1102",
							"",
							new ResultCallback() {

								@Override
								public void onSuccess(String result) {
									try {
										JSONObject jsonObject = new JSONObject(result);
										String status = jsonObject.getString("status");
										if (status.equals("0")) {
											// The full response text is mapped onto AnchorTypes
											// only after status is confirmed as "0".
											typesCallback.onSuccess(JsonUtils2.fromJson(result, AnchorTypes.class));
										} else if (status.equals("100027")) {
											typesCallback.onFailed("请检查权限或升级版本");
										} else {
											typesCallback.onFailed(jsonObject.getString("descinfo"));
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}

								@Override
								public void onFailed(String result) {
									// The failure text is forwarded unchanged, so the caller sees
									// whatever message the request layer produced.
									typesCallback.onFailed(result);
								}

								@Override
								public void onFailed(String result,String statusCode) {
									ErrorHandler.handle(this,result,statusCode);
								}


							});
				} catch (Exception e) {
					// An exception while building or sending the request becomes the network_error
					// string.
					typesCallback.onFailed(
							context.getString(R.string.network_error));
				}
			}
		}).start();
	}


}
