/*
 * Loads the list of chargeable products on a background thread and hands it to a
 * ProductPresenterView. loadProducts sends request code "1124" through
 * TrialAccessChecker.checkTrialAccess. When the reply's status is "0", Gson maps the whole JSON
 * into Data and its product list is passed on. Status "100027" and any other status turn into
 * failure messages. The flow matches BillsPresenter, except that a successful reply goes through
 * Gson directly instead of JsonUtils2.
 */
package com.my.ldnpy.account.login;

import android.content.Context;

import com.my.ldnpy.R;
import com.my.ldnpy.core.callback.ErrorHandler;
import com.my.ldnpy.core.callback.ResultCallback;
import com.my.ldnpy.bl.bizinterface.model.ChargeInfo;
import com.my.ldnpy.bl.bizinterface.model.Data;

import java.util.List;

import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductPresenter extends ApiClient {
    public ProductPresenter(Context context) {
        this.context = context;
    }

    public interface ProductPresenterView {
        void onProductsLoaded(List<ChargeInfo> licenseInfos);

        void onFailed(String info);
    }

    public void loadProducts(ProductPresenterView view) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    TrialAccessChecker.checkTrialAccess(context, "1124", "", new ResultCallback() {
                        @Override
                        public void onFailed(String error) {
                            view.onFailed(error);
                        }

                        @Override
                        public void onSuccess(String result) {
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                String status = jsonObject.getString("status");
                                // status cannot be null here, because getString throws on a
                                // missing key instead of returning null.
                                if ("0".equals(status)) {
                                    Data data = new Gson().fromJson(result, Data.class);
                                    // data.product is passed on as it is, so it is null when the
                                    // reply has no product field.
                                    view.onProductsLoaded(data.product);
                                } else if (status.equals("100027")) {
                                    view.onFailed("请检查权限或升级版本");
                                } else {
                                    view.onFailed(jsonObject.getString("descinfo"));
                                }
                            } catch (JSONException e) {
                                // A JSON error here, such as a missing status or descinfo, reports
                                // the same fixed message as status "100027".
                                view.onFailed("请检查权限或升级版本");
                                e.printStackTrace();
                            }

                        }

                        @Override
                        public void onFailed(String p0, String p1) {
                            // The two-argument failure is handed to ErrorHandler with this inner
                            // callback, not to the view.
                            ErrorHandler.handle(this, p0, p1);
                        }
                    });
                } catch (Exception e) {
                    // Unlike BillsPresenter, this path reports the network-error string without
                    // logging the exception.
                    view.onFailed(context.getString(R.string.network_error));
                }
            }
        }).start();
    }
}
