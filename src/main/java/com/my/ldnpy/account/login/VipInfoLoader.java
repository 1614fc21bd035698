/*
 * Loads VIP-related quota data on a worker thread through TrialAccessChecker and parses the reply
 * into a ConsumeInfo with JsonUtils2. It then copies ten of that object's fields into the
 * MusicSelectionHelper instance for this context. The copy happens before the status is checked,
 * so the helper is updated whatever status the reply carries. Only after that is status "0"
 * reported through InfoCallback.onSuccess3 with the parsed object. Status "100027" maps to a fixed
 * message, and any other status maps to the reply's descinfo text.
 */
package com.my.ldnpy.account.login;

import android.content.Context;

import com.my.ldnpy.R;
import com.my.ldnpy.bl.bizinterface.model.ConsumeInfo;
import com.my.ldnpy.core.callback.ErrorHandler;
import com.my.ldnpy.core.callback.ResultCallback;
import com.my.ldnpy.core.util.JsonUtils2;
import com.my.ldnpy.core.util.MusicSelectionHelper;

/**
 * 获取vip信息的客户端
 */
public class VipInfoLoader extends ApiClient {

    /**
     * onSuccess3 receives the whole parsed ConsumeInfo, and onFailed receives a message text.
     */
    public interface InfoCallback {
        void onSuccess3(ConsumeInfo consumeInfo);
        void onFailed(String error);
    }

    public VipInfoLoader(Context context) {
        this.context = context;
    }

    /**
     * Returns at once. Inside the reply handler every use of callback is guarded by a null check,
     * and the helper values are stored before either branch runs.
     */
    public void loadInfo(InfoCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    TrialAccessChecker.checkTrialAccess(context, "1042",
                            "",
                            new ResultCallback() {
                                @Override
                                public void onSuccess(String content) {
                                    ConsumeInfo consumeInfo = JsonUtils2.fromJson(content, ConsumeInfo.class);
                                    // Each setter fetches the helper through getInstance(context).
                                    // Because these writes come before the status test, a reply
                                    // with a non-zero status still overwrites the stored values
                                    // with whatever the parse produced.
                                    MusicSelectionHelper.getInstance(context).setUpSVipMonth(consumeInfo.upsvipmonths);
                                    MusicSelectionHelper.getInstance(context).setVipDays(consumeInfo.vipDays);
                                    MusicSelectionHelper.getInstance(context).setSVipDays(consumeInfo.svipDays);
                                    MusicSelectionHelper.getInstance(context).setVipTextNum(consumeInfo.viptextnum);
                                    MusicSelectionHelper.getInstance(context).setFreeTextNum(consumeInfo.freetextnum);
                                    MusicSelectionHelper.getInstance(context).setVipTextSize(consumeInfo.viptextsize);
                                    MusicSelectionHelper.getInstance(context).setFreeTextSize(consumeInfo.freetextsize);
                                    MusicSelectionHelper.getInstance(context).setShowText(consumeInfo.isshowtext);
                                    MusicSelectionHelper.getInstance(context).setVipTextNumMonth(consumeInfo.viptextnumMonth);
                                    MusicSelectionHelper.getInstance(context).setSVipTextNumMonth(consumeInfo.sviptextnumMonth);
                                    // Putting the constant first means a missing (null) status
                                    // falls into the failure branch instead of throwing.
                                    if ("0".equals(consumeInfo.status)) {
                                        if (callback != null) {
                                            callback.onSuccess3(consumeInfo);
                                        }
                                    } else {
                                        if (callback != null) {
                                            if ("100027".equals(consumeInfo.status)) {
                                                callback.onFailed("请检查权限或升级版本");
                                            } else {
                                                callback.onFailed(consumeInfo.descinfo);
                                            }
                                        }
                                    }
                                }

                                @Override
                                public void onFailed(String error) {
                                    callback.onFailed(error);
                                }

                                @Override
                                public void onFailed(String status, String error) {
                                    // Two-part failures go to ErrorHandler together with this
                                    // inner callback rather than straight to InfoCallback.
                                    ErrorHandler.handle(this, status, error);
                                }
                            });
                } catch (Exception e) {
                    // An exception thrown while starting the check is reported on the worker
                    // thread as the localized network error string.
                    callback.onFailed(context.getString(R.string.network_error));
                }
            }
        }).start();
    }
}
