/*
 * Retrieves charge records from the backend on a background thread with an empty request body. It
 * hands the caller a List of ChargeInfo through ChargeCallback. On status "0" the response is
 * mapped as a Data object and its product list is extracted. Other statuses become text messages.
 */
package com.my.ldnpy.account.login;

import android.content.Context;

import com.my.ldnpy.R;
import com.my.ldnpy.bl.bizinterface.model.ChargeInfo;
import com.my.ldnpy.bl.bizinterface.model.Data;
import com.my.ldnpy.core.callback.ErrorHandler;
import com.my.ldnpy.core.callback.ResultCallback;
import com.my.ldnpy.core.util.JsonUtils2;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RecordAdapter extends ApiClient {
	/**
	 * Set by the constructor, and read both for the request and for the network_error string
	 * lookup.
	 */
	Context context;


	/**
	 * Receives either the extracted charge list or a user-facing message.
	 */
	public interface ChargeCallback {
		public void onFailed(String descinfo);
		public void onSuccess(List<ChargeInfo> charges);
	}


	public RecordAdapter(Context context)
	{
		this.context=context;
	}

	/**
	 * The request runs on a new Thread, so this returns before any callback fires.
	 */
	public void getRecords(final ChargeCallback callback) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					TrialAccessChecker.checkTrialAccess(
							context,
							"1041",
							"",
							new ResultCallback() {

								@Override
								public void onSuccess(String result) {
									try {
										JSONObject jsonObject = new JSONObject(result);
										String status = jsonObject.getString("status");
										if (status.equals("0")) {
										// The list is taken from Data's product field, so charges
										// is whatever that field holds after mapping.
										List<ChargeInfo> chargeInfoList=JsonUtils2.fromJson(result, Data.class).product;
										callback.onSuccess(chargeInfoList);
										} else if (status.equals("100027")) {
											// Status "100027" gets a fixed
											// check-permissions-or-upgrade message instead of
											// descinfo.
											callback.onFailed("请检查权限或升级版本");
										} else {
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
					// Exceptions thrown while issuing the request are reported as the
					// network_error string.
					callback.onFailed(
							context.getString(R.string.network_error));
				}
			}
		}).start();
	}


}
