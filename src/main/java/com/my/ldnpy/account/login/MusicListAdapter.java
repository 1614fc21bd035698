/*
 * Fetches a TextSamples model from the backend on a background thread with an empty request body,
 * and reports through the PlayEvent listener. The reply text is parsed twice. It is read first as
 * a JSONObject to check "status", then on success mapped by JsonUtils2.fromJson into the typed
 * model.
 */
package com.my.ldnpy.account.login;

import android.content.Context;

import com.my.ldnpy.R;
import com.my.ldnpy.core.callback.ErrorHandler;
import com.my.ldnpy.core.callback.ResultCallback;
import com.my.ldnpy.core.util.JsonUtils2;
import com.my.ldnpy.bl.bizinterface.model.TextSamples;

import org.json.JSONException;
import org.json.JSONObject;

public class MusicListAdapter extends ApiClient {
	
	/**
	 * Listener the caller supplies. It receives either the mapped samples or a message ready to
	 * show the user.
	 */
	public interface PlayEvent {
		public void onFailed(String descinfo);
		public void onSuccess(TextSamples textSamples);
	}
	
	public MusicListAdapter(Context context) {
		this.context = context;
	}
	
	public void getMusicList(final MusicListAdapter.PlayEvent playEvent) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					TrialAccessChecker.checkTrialAccess(
							context,
							"1025",
							"",
							new ResultCallback() {

								@Override
								public void onSuccess(String result) {
									try {
										JSONObject jsonObject = new JSONObject(result);
										String status = jsonObject.getString("status");
										if (status.equals("0")) {
											// The whole response object, not a nested field, is
											// mapped onto TextSamples.
											playEvent.onSuccess(JsonUtils2.fromJson(result, TextSamples.class));
										} else if (status.equals("100027")) {
											// Status "100027" gets a fixed
											// check-permissions-or-upgrade message rather than the
											// server's descinfo.
											playEvent.onFailed("请检查权限或升级版本");
										} else {
											playEvent.onFailed(jsonObject.getString("descinfo"));
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}

								@Override
								public void onFailed(String result) {
									// Here the incoming result text is dropped, and the listener
									// always gets the generic network_error string.
									playEvent.onFailed(
											context.getString(R.string.network_error));
								}

								@Override
								public void onFailed(String result,String statusCode) {
									ErrorHandler.handle(this,result,statusCode);
								}


							});
				} catch (Exception e) {
					// Covers exceptions thrown while starting the request, reported with the same
					// network_error string.
					playEvent.onFailed(
							context.getString(R.string.network_error));
				}
			}
		}).start();
	}

}
