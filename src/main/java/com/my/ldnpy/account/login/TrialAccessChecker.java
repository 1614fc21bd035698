/*
 * Asks a backend whether the user may use the trial or consume feature, then turns the answer into
 * a callback result and, for known refusals, a dialog or toast that leads to login, membership
 * purchase or character-pack purchase. checkTrialAccessWithRetry matches the raw response text
 * against fixed messages, while checkConsumeAccess (also reached through checkTrialAccess) parses
 * a JSON body and branches on its status code. Both check connectivity first, post through a
 * NetworkClient.PostBuilder, and on transport failure call themselves again with retry + 1 until
 * the shared maxRetry limit is reached. showBuyResourceDialog is the common path for exhausted
 * character packs; it loads the remaining quota before building its dialog.
 */
package com.my.ldnpy.account.login;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.widget.TextView;

import com.my.ldnpy.MyApplication;
import com.my.ldnpy.PlayEvent;
import com.my.ldnpy.R;
import com.my.ldnpy.core.callback.ChargeCallback;
import com.my.ldnpy.core.callback.ResultCallback;
import com.my.ldnpy.core.helper.AdHelper;
import com.my.ldnpy.config.settings.ErrorReporter;
import com.my.ldnpy.core.util.CommonUtils;
import com.my.ldnpy.core.util.ToastUtils;
import com.my.ldnpy.bl.bizinterface.model.ConsumeInfo;
import com.my.ldnpy.dialog.CustomDialog;
import com.my.ldnpy.ui.usercenter.CharacterActivity;
import com.my.ldnpy.ui.usercenter.ChargeActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static members, so callers use it without an instance; the retry limit below is
 * shared by both request paths.
 */
public class TrialAccessChecker {

    /**
     * Upper bound for the retry argument: a call starting at retry 0 makes up to six requests (0
     * through 5) before reporting failure.
     */
    private static int maxRetry = 5;

    /**
     * The retry argument counts attempts already made; callers normally pass 0. Every path ends in
     * exactly one callback call, except that a dialog may also be left on screen for the user.
     */
    public static void checkTrialAccessWithRetry(Context context, String sign, String token, int retry, final ResultCallback callback) {
        // Bails out before building a request so that no retry loop starts while offline; the
        // failure uses code "500" with a no-network message.
        if (!CommonUtils.isNetworkAvailable(context)) {
            callback.onFailed("500", "没有网络,请联网");
            return;
        }
        NetworkClient.PostBuilder builder = new NetworkClient.PostBuilder();
        builder.setRequestManager(NetworkClient.INSTANCE.getRequestManager(context));
        builder.setUrl("");
        builder.setSign(sign);
        builder.setToken(token);
        // The device id comes from the application-wide AdHelper, so the request does not depend
        // on which context the caller passed.
        String deviceId = AdHelper.getInstance(MyApplication.getInstance()).getDeviceId();
        builder.postJsonByIds(4, deviceId, new NetworkClient.ResponseListener() {
            @Override
            public void progress(float progress) {
            }

            @Override
            public void success(String resultstr) {
                // Checks run in order against exact whole strings, so any change in the server's
                // wording makes the body fall through to onSuccess below.
                try {
                    if (resultstr.equals("认证信息出错，请重试")) {
                        ToastUtils.show(context, "认证信息出错，请升级版本");
                        callback.onFailed("100046", resultstr);
                    } else if (resultstr.equals("身份信息失效，请重新登录")) {
                        // The dialog is shown and onFailed is called at once; the callback does
                        // not wait for the user's choice.
                        CommonUtils.showConfirmDialog(context, "长时间未登录，请重新登录", "取消", "登录", new ChargeCallback() {
                            @Override
                            public void onClick(int buttonNo) {
                                // Button 1 is the confirm ("登录") button; any other value, such as
                                // cancel, does nothing.
                                if (buttonNo == 1) {
                                    // Login needs an Activity, so a non-Activity context falls
                                    // back to the activity held by PlayEvent.
                                    if (context instanceof Activity) {
                                        CommonUtils.goLogin((Activity) context);
                                    } else {
                                        CommonUtils.goLogin(PlayEvent.getInstance().getActivity());
                                    }
                                }
                            }
                        });
                        callback.onFailed("100047", resultstr);
                    } else if (resultstr.equals("试听额度已用尽，请登录")) {
                        CommonUtils.showConfirmDialog(context, "试听额度已用尽，请登录", "取消", "登录", new ChargeCallback() {
                            @Override
                            public void onClick(int buttonNo) {
                                if (buttonNo == 1) {
                                    if (context instanceof Activity) {
                                        CommonUtils.goLogin((Activity) context);
                                    } else {
                                        CommonUtils.goLogin(PlayEvent.getInstance().getActivity());
                                    }
                                }
                            }
                        });
                        callback.onFailed("100048", resultstr);
                    } else if (resultstr.equals("试听额度已用尽，请开通会员")) {
                        // type starts at 1; together with the texts it selects which dialog is
                        // shown below.
                        int type = 1;
                        String showTxt = "字符包已用尽，请购买字符包";
                        String btnTxt = "";
                        // Picks the dialog variant from the two AdHelper flags. Type 1 is used
                        // when both are false. Type 2 is used whenever isSVip() is true, and
                        // its button only closes the dialog. Type 3 covers the remaining case and
                        // opens the charge screen on its second tab.
                        if (!AdHelper.getInstance(context).isVip() && !AdHelper.getInstance(context).isSVip()) {
                            showTxt = "字符包已用尽,如要试听请开通VIP";
                            btnTxt = "去开通";
                            type = 1;
                        } else {
                            if (AdHelper.getInstance(context).isSVip()) {
                                btnTxt = "知道了";
                                type = 2;
                            } else {
                                showTxt = "字符包已用尽,如要试听请升级到SVIP";
                                btnTxt = "去升级";
                                type = 3;
                            }
                        }
                        // Type 1 shows its own fixed message instead of showTxt and opens the
                        // charge screen.
                        if (type == 1) {
                            CommonUtils.showConfirmDialog(context, "试听次数已用完，请开通会员", "取消", "去开通", new ChargeCallback() {
                                @Override
                                public void onClick(int buttonNo) {
                                    if (buttonNo == 1) {
                                        Intent intent = new Intent();
                                        intent.setClass(context, ChargeActivity.class);
                                        // Starting an activity from an Application context
                                        // requires FLAG_ACTIVITY_NEW_TASK, since there is no
                                        // current task to attach it to.
                                        if (context instanceof Application) {
                                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        }
                                        context.startActivity(intent);
                                    }
                                }
                            });
                        } else {
                            // The anonymous listener can capture only effectively final locals, so
                            // type is copied here.
                            int finalType = type;
                            CommonUtils.showConfirmDialog(context, showTxt, "取消", btnTxt, new ChargeCallback() {
                                @Override
                                public void onClick(int buttonNo) {
                                    if (buttonNo == 1) {
                                        Intent intent = new Intent();
                                        if (finalType == 1) {
                                            // This cast assumes the context is an Activity; an
                                            // Application context would throw ClassCastException
                                            // when the button is pressed.
                                            intent.setClass((Activity) context, ChargeActivity.class);
                                            context.startActivity(intent);
                                        } else if (finalType == 3) {
                                            intent.setClass((Activity) context, ChargeActivity.class);
                                            intent.putExtra("index", 1);
                                            context.startActivity(intent);
                                        }
                                    }
                                }
                            });
                        }
                        callback.onFailed("100049", resultstr);
                    } else if (resultstr.equals("本月试听额度已用尽，请开通超级会员") || resultstr.equals("本月试听字数余额不足，请开通超级会员") || "本月试听额度已用尽，请开通会员".equals(resultstr)) {
                        CommonUtils.showConfirmDialog(context, resultstr, "取消", "去开通", new ChargeCallback() {
                            @Override
                            public void onClick(int buttonNo) {
                                if (buttonNo == 1) {
                                    Intent intent = new Intent();
                                    intent.setClass(context, ChargeActivity.class);
                                    if (context instanceof Application) {
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    }
                                    // Messages naming "超级会员" open the charge screen with index 1,
                                    // the same extra the type 3 path uses; the other message opens
                                    // it with no index.
                                    if (resultstr.contains("超级会员")) {
                                        intent.putExtra("index", 1);
                                    }
                                    context.startActivity(intent);
                                }
                            }
                        });
                        callback.onFailed("100050", resultstr);
                    } else if (resultstr.equals("字符包已用尽，请购买字符包") || resultstr.equals("字符包余额不足，请购买字符包")) {
                        showBuyResourceDialog(context);
                        callback.onFailed("100051", resultstr);
                    } else if (resultstr.equals("本月金牌字符已用尽，您可以切换至普通主播或购买字符加量包")
                            || resultstr.equals("本月金牌字符余额不足，您可以切换至普通主播或购买字符加量包")) {
                        // These two messages fail with code 100055 and show no UI, leaving any
                        // prompt to the caller.
                        callback.onFailed("100055", resultstr);
                    } else {
                        // Any text not matched above counts as access granted and is passed
                        // through unchanged.
                        callback.onSuccess(resultstr);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onFailed("500", resultstr);
                }
            }

            @Override
            public void fail(int errCode) {
                // Example: with retry 4, the call is repeated with 5; if that also fails, 5 is not
                // below 5, so the error is reported instead.
                if (retry < maxRetry) {
                    checkTrialAccessWithRetry(context, sign, token, retry + 1, callback);
                } else {
                    ErrorReporter.report(context, "httpRequestFailed", "errcode = " + errCode);
                    // The HTTP error code is returned both as the code and inside the message.
                    callback.onFailed("" + errCode, "数据获取失败 " + errCode);
                }
            }
        });
    }

    /**
     * Fetches the user's quota and then shows a non-cancelable dialog offering character packs,
     * with the free and VIP remainders filled in.
     */
    private static void showBuyResourceDialog(Context context) {
        // A dead Activity cannot host a dialog, so the application context is used instead; an
        // Application context is replaced by the same application context.
        if (context instanceof Application || !CommonUtils.isActivityAlive(context)) {
            context = MyApplication.getInstance().getApplicationContext();
        }
        // The listener below needs an effectively final reference, and the possibly replaced
        // context must be the one it uses.
        final Context dialogContext = context;
        new VipInfoLoader(context).loadInfo(new VipInfoLoader.InfoCallback() {
            @Override
            public void onFailed(String msg) {
                // A failed quota load shows only a toast, so no purchase dialog appears.
                ToastUtils.show(dialogContext, msg);
            }

            @Override
            public void onSuccess3(ConsumeInfo consumeInfo) {
                // Both counts stay 0 if parsing fails before they are assigned.
                int vipleft = 0;
                int freeleft = 0;
                try {
                    // 获取vip字符包余量
                    vipleft = Integer.parseInt(consumeInfo.viptextsize) - Integer.parseInt(consumeInfo.viptextnum);
                    freeleft = Integer.parseInt(consumeInfo.freetextsize) - Integer.parseInt(consumeInfo.freetextnum);
                    if (vipleft < 0) {
                        vipleft = 0;
                    }
                    if (freeleft < 0) {
                        freeleft = 0;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The builder is created on the stored context, so the dialog, its buttons and the
                // string lookup all share one context.
                CustomDialog.DialogBuilder builder = new CustomDialog.DialogBuilder(dialogContext);
                builder.setLayout(R.layout.dialog_buy_chars);
                builder.setGravity(Gravity.CENTER);
                builder.setAnimStyle(R.style.ScaleAnimStyle);
                builder.setOnClickListener(R.id.cancel_tv, (dialog, v) -> dialog.dismiss());
                // The buy button opens CharacterActivity, adding NEW_TASK for an Application
                // context, and then closes the dialog.
                builder.setOnClickListener(R.id.buy_tv, (dialog, v) -> {
                    Intent intent = new Intent(dialogContext, CharacterActivity.class);
                    if (dialogContext instanceof Application) {
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                    dialogContext.startActivity(intent);
                    dialog.dismiss();
                });
                // Not cancelable, so back or outside touches do not close it; only the two buttons
                // do.
                builder.setCancelable(false);
                TextView tvContent = (TextView) builder.findView(R.id.content_tv);
                // The format arguments go in as free remainder first, then VIP remainder, so the
                // string resource's placeholders must follow that order.
                tvContent.setText(String.format(dialogContext.getString(R.string.buy_resource_packs_content), freeleft, vipleft));
                builder.show();
            }
        });
    }

    /**
     * Goes to the consume check, not the trial check above, starting its retry count at 0.
     */
    public static void checkTrialAccess(Context context, String sign, String token, final ResultCallback callback) {
        checkConsumeAccess(context, sign, token, 0, callback);
    }

    /**
     * Matches the six codes 100046 to 100051 that the trial check uses for refusals; 100055, "500"
     * and HTTP error codes give false.
     */
    public static boolean isTrialErrorCode(String errcode) {
        return "100046".equals(errcode) || "100047".equals(errcode) || "100048".equals(errcode)
                || "100049".equals(errcode) || "100050".equals(errcode) || "100051".equals(errcode);
    }

    /**
     * Reports failures through the single-argument onFailed, so a status code, a server message or
     * an HTTP code all arrive as one string.
     */
    public static void checkConsumeAccess(final Context context, String sign, String token, int retry, final ResultCallback callback) {
        if (!CommonUtils.isNetworkAvailable(context)) {
            // Like the trial check, it stops here when offline, but passes only the message.
            callback.onFailed("没有网络,请联网");
            return;
        }
        NetworkClient.PostBuilder builder = new NetworkClient.PostBuilder();
        // Uses the secondary request manager rather than the one used by the trial check.
        builder.setRequestManager(NetworkClient.INSTANCE.getSecondaryRequestManager(context));
        builder.setUrl("");
        builder.setSign(sign);
        builder.setToken(token);
        builder.postJson(1, new NetworkClient.ResponseListener() {
            @Override
            public void progress(float progress) {

            }

            @Override
            public void success(String resultstr) {
                try {
                    // Only the "status" field decides the outcome; "descinfo" is read only for
                    // statuses not handled below.
                    JSONObject json = new JSONObject(resultstr);
                    String status = json.getString("status");
                    if (status.equals("0")) {
                        // Status "0" means access granted, and the whole raw body is handed on.
                        callback.onSuccess(resultstr);
                    } else {
                        // For these nine sign values the login and membership dialogs and the
                        // denial screen are replaced by a toast or skipped; the dialogs for
                        // statuses 100050 to 100053 still appear.
                        boolean isRectStore = sign.equals("1076") || sign.equals("1101")
                                || sign.equals("1102") || sign.equals("1024")
                                || sign.equals("1025") || sign.equals("1026")
                                || sign.equals("1027") || sign.equals("1083")
                                || sign.equals("1084");
                        // 100027 shows a permission toast or the access-denied screen, depending
                        // on the sign, and makes no callback call.
                        if (status.equals("100027")) {
                            if (isRectStore) {
                                ToastUtils.show(context, "请检查权限或升级版本");
                            } else {
                                CommonUtils.showAccessDenied(context);
                            }
                        } else if (status.equals("100046")) {
                            ToastUtils.show(context, "认证信息出错，请升级版本");
                            // The toast and the callback both happen regardless of the sign.
                            callback.onFailed("100046");
                        } else if (status.equals("100047")) {
                            // For the listed signs this status shows nothing, and no callback call
                            // is made in either case.
                            if (!isRectStore) {
                                CommonUtils.showConfirmDialog(context, "登录信息失效，请重新登录", "取消", "登录", new ChargeCallback() {
                                    @Override
                                    public void onClick(int buttonNo) {
                                        if (buttonNo == 1) {
                                            if (context instanceof Activity) {
                                                CommonUtils.goLogin((Activity) context);
                                            } else {
                                                CommonUtils.goLogin(PlayEvent.getInstance().getActivity());
                                            }
                                        }
                                    }
                                });
                            }
                        } else if (status.equals("100048")) {
                            if (!isRectStore) {
                                // The failure is sent before the dialog opens, and only when the
                                // sign is not in the list above.
                                callback.onFailed("100048");
                                CommonUtils.showConfirmDialog(context, "试听额度已用尽，请登录", "取消", "登录", new ChargeCallback() {
                                    @Override
                                    public void onClick(int buttonNo) {
                                        if (buttonNo == 1) {
                                            if (context instanceof Activity) {
                                                CommonUtils.goLogin((Activity) context);
                                            } else {
                                                CommonUtils.goLogin(PlayEvent.getInstance().getActivity());
                                            }
                                        }
                                    }
                                });
                            }
                        } else if (status.equals("100049")) {
                            String showTxt = "";
                            String btnTxt = "";
                            // Here every type sets its own showTxt, unlike the trial check where
                            // type 2 keeps the default text.
                            int type = 1;
                            // Same three-way choice as the trial check: type 1 when both flags are
                            // false, type 2 when isSVip() is true (the button only
                            // dismisses), and type 3 otherwise (the charge screen opens with index
                            // 1).
                            if (!AdHelper.getInstance(context).isVip() && !AdHelper.getInstance(context).isSVip()) {
                                showTxt = "本月试听额度已用尽,如要试听请开通VIP";
                                btnTxt = "去开通";
                                type = 1;
                            } else {
                                if (AdHelper.getInstance(context).isSVip()) {
                                    showTxt = "本月试听额度已用尽";
                                    btnTxt = "知道了";
                                    type = 2;
                                } else {
                                    showTxt = "本月试听额度已用尽,如要试听请升级到SVIP";
                                    btnTxt = "去升级";
                                    type = 3;
                                }
                            }
                            // Called for every sign before the dialog decision, so callers always
                            // hear of this status even when no dialog is shown.
                            callback.onFailed("100049");
                            if (!isRectStore) {
                                int finalType = type;
                                CommonUtils.showConfirmDialog(context, showTxt, "取消", btnTxt, new ChargeCallback() {
                                    @Override
                                    public void onClick(int buttonNo) {
                                        if (buttonNo == 1) {
                                            Intent intent = new Intent();
                                            if (finalType == 1) {
                                                intent.setClass((Activity) context, ChargeActivity.class);
                                                context.startActivity(intent);
                                            } else if (finalType == 3) {
                                                intent.setClass((Activity) context, ChargeActivity.class);
                                                intent.putExtra("index", 1);
                                                context.startActivity(intent);
                                            }
                                        }
                                    }
                                });
                            }
                        } else if ("100050".equals(status) || "100053".equals(status)) {
                            // Both statuses share one dialog; only the message differs, and the
                            // charge screen opens without an index extra.
                            String tips = "100050".equals(status) ? "会员时间已到期，请开通会员" : "本月试听额度已用尽，请开通超级会员";
                            CommonUtils.showConfirmDialog(context, tips, "取消", "去开通", new ChargeCallback() {
                                @Override
                                public void onClick(int buttonNo) {
                                    if (buttonNo == 1) {
                                        Intent intent = new Intent();
                                        intent.setClass(context, ChargeActivity.class);
                                        if (context instanceof Application) {
                                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        }
                                        context.startActivity(intent);
                                    }
                                }
                            });
                            callback.onFailed(status);
                        } else if ("100051".equals(status) || "100052".equals(status)) {
                            // 100051 and 100052 both lead to the purchase dialog, then pass the
                            // status code back.
                            showBuyResourceDialog(context);
                            callback.onFailed(status);
                        } else if ("100054".equals(status) || "100055".equals(status)) {
                            // These statuses fail silently with their code, like 100055 in the
                            // trial check.
                            callback.onFailed(status);
                        } else {
                            // Unknown statuses pass the server's "descinfo" text instead of the
                            // code; if that field is missing, the JSONException is caught below.
                            callback.onFailed(json.getString("descinfo"));
                        }
                    }

                } catch (JSONException e) {
                    // A malformed body is only logged here; no callback method is invoked on this
                    // path.
                    e.printStackTrace();
                }
            }

            @Override
            public void fail(int errCode) {
                // Same retry rule as the trial check: the retry argument rises by one per failed
                // request until it reaches maxRetry.
                if (retry < maxRetry) {
                    checkConsumeAccess(context, sign, token, retry + 1, callback);
                } else {
                    ErrorReporter.report(context, "httpRequestFailed", "errcode = " + errCode);
                    callback.onFailed("" + errCode);
                }
            }
        });
    }
}
