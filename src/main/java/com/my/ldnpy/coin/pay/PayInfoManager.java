/*
 * Keeps the signed-in user's coin balance and VIP/SVIP state in step with a server. Spending goes
 * through fetchPayInfo, and notifyUpdated later replays an encrypted on-device cache of spends. A
 * spend is cached when the device is offline or the server call fails. When the network is up and
 * the cache file exists, the new spend is appended and the whole cache is replayed. loadPayInfo
 * fetches account info, can re-poll after a purchase until a sequence number or end time changes,
 * and passes the result to updateCoinsAndVip. That method writes into UserManager and
 * MusicSelectionHelper, posts "refresh" bus events and may raise renewal notices through a
 * listener.
 */
package com.my.ldnpy.coin.pay;

import android.content.Context;

import com.hwangjr.rxbus.RxBus;
import com.my.ldnpy.bl.bizinterface.model.ConsumeCoinInfo;
import com.my.ldnpy.bl.bizinterface.model.ConsumeInfo;
import com.my.ldnpy.bl.rxbus.RxEvent;
import com.my.ldnpy.core.helper.CoinHelper;
import com.my.ldnpy.account.login.VipInfoLoader;
import com.my.ldnpy.account.login.ConsumeClient;
import com.my.ldnpy.core.util.CommonUtils;
import com.my.ldnpy.core.util.JsonUtils2;
import com.my.ldnpy.core.util.StoragePaths;
import com.my.ldnpy.core.user.UserManager;
import com.my.ldnpy.core.util.FileUtils;
import com.my.ldnpy.core.util.MusicSelectionHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import core.util.common.PrefsUtils;
import core.util.common.log.LogUtils;
import core.util.common.text.StringChecker;

public class PayInfoManager {

    /**
     * Shared instance, built on the first getInstance call with the Context given then; Contexts
     * passed on later calls are ignored.
     */
    private static PayInfoManager instance;
    private Context context;
    ConsumeClient store;

    private PayInfoManager(Context context) {
        this.context = context;
        store = new ConsumeClient(context);
    }

    /**
     * Appends one spend, with price as coins, orderId as descinfo and key as type, to the
     * wrapper's list. The whole wrapper is then serialized, encrypted with the same "consumeCache"
     * string that is used to read it, and written back.
     */
    private void saveConsumeCache(String price, String orderId, String key) {
        String path = StoragePaths.getConsumeCachePath();
        File file = new File(path);
        JsonUtils2 jsonUtils = new JsonUtils2();
        ConsumeCoinInfo coinInfo = new ConsumeCoinInfo();
        coinInfo.consumecoins = price;
        coinInfo.consumetype = key;
        coinInfo.descinfo = orderId;
        ConsumeCoinInfo coinInfo2 = null;
        // With no file yet, a fresh wrapper holding a one-element list is created instead of
        // reading anything.
        if (!file.exists()) {
            List<ConsumeCoinInfo> mList = new ArrayList<ConsumeCoinInfo>();
            mList.add(coinInfo);

            coinInfo2 = new ConsumeCoinInfo();
            coinInfo2.list = mList;
        } else {
            String val = CommonUtils.readFile(path, "consumeCache");
            coinInfo2 = jsonUtils.fromJson(val, ConsumeCoinInfo.class);

            coinInfo2.list.add(coinInfo);
        }
        String json = jsonUtils.toJson(coinInfo2);
        String encMusicList = com.my.ldnpy.core.util.UserManager.encrypt(json, "consumeCache");
        // The false flag overwrites rather than appends, so the file holds a single encrypted JSON
        // wrapper.
        FileUtils.writeFile(path, encMusicList, false);
    }

    /** Sends the coin spendings kept on this device and drops the cache once they are handed over. */
    private void notifyUpdated() {
        String path = StoragePaths.getConsumeCachePath();
        String val = CommonUtils.readFile(path, "consumeCache");
        new File(path).delete();
        ConsumeCoinInfo cached = val == null ? null : new JsonUtils2().fromJson(val, ConsumeCoinInfo.class);
        if (cached == null || cached.list == null) {
            return;
        }
        for (ConsumeCoinInfo info : cached.list) {
            // Replay passes a null listener, so no per-entry onUpdated or onError is raised.
            fetchPayInfo(null, info.consumecoins, info.descinfo, info.consumetype);
        }
    }

    /**
     * Synchronized so concurrent first calls cannot create two instances.
     */
    public synchronized static PayInfoManager getInstance(Context context) {
        if (instance == null) {
            instance = new PayInfoManager(context);
        }
        return instance;
    }


    public interface PayCallback {
        void onFailed(String message);

        void onSuccess();
    }

    public void verifyPayment(final PayCallback callback) { //比对两处记录的欧币值是否一致
        if (UserManager.getInstance().coins == CoinHelper.getInstance(context).getCoins()) { //一致则视为支付成功
            MusicSelectionHelper.getInstance(context).setCoins(0);
            MusicSelectionHelper.getInstance(context).setPayCount(0);
            MusicSelectionHelper.getInstance(context).setAdsRemoved(false);
            callback.onSuccess();
        } else { //不一致则重新拉取数据
            // An empty type falls into the last branch of onSuccess3, so this refresh updates
            // directly without polling. Failure is reported at once, without waiting for that
            // refresh.
            loadPayInfo("", null);
            callback.onFailed("网络异常，请稍候重试！");
        }
    }


    public interface CoinChangeListener {

        void onUpdated();

        void onError();

    }

    public interface ChargeNoticeListener {

        void onChargeNotice(int type, String time);

    }

    /**
     * Does nothing when logged out. price must parse as an int, because both the success path and
     * the failure path call Integer.parseInt on it.
     */
    public void fetchPayInfo(final CoinChangeListener listener, final String price, final String desc, final String key) {
        if (!UserManager.getInstance().isLogin()) {
            return;
        }
        if (!CommonUtils.isNetworkAvailable(context)) {
            saveConsumeCache(price, desc, key);
            return;
        }

        String path = StoragePaths.getConsumeCachePath();
        File file = new File(path);
        // Appending before replay keeps this spend behind the ones already cached.
        if (file.exists()) { //已有缓存时先写入缓存，并通知更新
            saveConsumeCache(price, desc, key);

            notifyUpdated();
            return;
        }
        store.consumeCoins(new ConsumeClient.ConsumeCallback() {
            @Override
            public void onSuccess(String coins) {
                if (listener != null) {
                    listener.onUpdated();
                }
                // The server's coins string is taken as the new balance and stored in both places
                // that hold it.
                UserManager.getInstance().coins = Integer.parseInt(coins);
                MusicSelectionHelper.getInstance(context).setCoins(Integer.parseInt(coins));

                RxBus.get().post("refresh", new RxEvent("coin"));
                RxBus.get().post("refresh", new RxEvent("userinfo"));
            }

            @Override
            public void onFailed(String info) {
                saveConsumeCache(price, desc, key);
                int coin = MusicSelectionHelper.getInstance(context).getCoins();
                // The local balance drops at once even though the server was not charged. For
                // example, 100 local coins and price "30" leaves 70 until a later refresh
                // overwrites it.
                MusicSelectionHelper.getInstance(context).setCoins(coin - Integer.parseInt(price));

                RxBus.get().post("refresh", new RxEvent("coin"));
                RxBus.get().post("refresh", new RxEvent("userinfo"));

                if (listener != null) {
                    listener.onError();
                }
                LogUtils.d("PayInfoManage", "onFailed info==" + info);
            }
        }, price, desc, key);
    }

    /**
     * The types "payCoin", "payVip" and "paySVip" start polling. Any other value updates directly
     * from the first reply.
     */
    public void loadPayInfo(final String type, final ChargeNoticeListener listener) { //type为请求来源，可为支付或刷新
        if (!UserManager.getInstance().isLogin()) { //未登陆则清空vip信息
            MusicSelectionHelper.getInstance(context).setVipEndTime("");
            MusicSelectionHelper.getInstance(context).setVipStatus("-1");
            MusicSelectionHelper.getInstance(context).setSVipEndTime("");
            MusicSelectionHelper.getInstance(context).setSVipStatus("-1");
            MusicSelectionHelper.getInstance(context).setUpSVipMonth("0");
            RxBus.get().post("refresh", new RxEvent("vip"));
            RxBus.get().post("refresh", new RxEvent("userinfo"));
            return;
        }
        if (!CommonUtils.isNetworkAvailable(context)) {
            return;
        }
        // One persisted counter is shared by all three polling types. Tracing from 0, replies 1
        // through 21 come back unchanged and raise it to 21, then the next call sees 21 > 20,
        // resets it and stops.
        int num = MusicSelectionHelper.getInstance(context).getConsumeNum();
        if (num > 20) { //重试次数超过20次则重置计数并放弃
            MusicSelectionHelper.getInstance(context).setConsumeNum(0);
            return;
        }
        // On failure the loader's callback only logs: the listener is not called and nothing is
        // retried.
        VipInfoLoader coinInfoStore = new VipInfoLoader(context);
        coinInfoStore.loadInfo(new VipInfoLoader.InfoCallback() {
            @Override
            public void onFailed(String info) {
                LogUtils.d("PayInfoManage", "onFailed info==" + info);
            }

            @Override
            public void onSuccess3(ConsumeInfo info) {
                if (type.equals("payCoin")) { //欧币充值发起的请求,比对欧币更新序号
                    if (UserManager.getInstance().coinsUpdateIndex.equals(info.coinsupdateindex)) { //序号未变则计数并重新请求
                        int count = MusicSelectionHelper.getInstance(context).getConsumeNum() + 1;
                        MusicSelectionHelper.getInstance(context).setConsumeNum(count);

                        // The retry is issued straight from the callback with no delay, so polling
                        // speed depends only on how fast the loader answers.
                        loadPayInfo("payCoin", listener);
                    } else {
                        updateCoinsAndVip(listener, info.coins, info.coinsupdateindex, info.vipendtime, info.vipStatus, info.svipendtime, info.isinsvip);
                    }
                } else if (type.equals("payVip")) { //vip充值发起的请求,比对会员到期时间
                    if (MusicSelectionHelper.getInstance(context).getVipEndTime().equals(info.vipendtime)) { //到期时间未变则计数并重新请求
                        int count = MusicSelectionHelper.getInstance(context).getConsumeNum() + 1;
                        MusicSelectionHelper.getInstance(context).setConsumeNum(count);

                        loadPayInfo("payVip", listener);
                    } else {
                        updateCoinsAndVip(listener, info.coins, info.coinsupdateindex, info.vipendtime, info.vipStatus, info.svipendtime, info.isinsvip);
                    }
                } else if (type.equals("paySVip")) { //svip充值发起的请求,比对svip到期时间
                    if (MusicSelectionHelper.getInstance(context).getSVipEndTime().equals(info.svipendtime)) { //到期时间未变则计数并重新请求
                        int count = MusicSelectionHelper.getInstance(context).getConsumeNum() + 1;
                        MusicSelectionHelper.getInstance(context).setConsumeNum(count);

                        loadPayInfo("paySVip", listener);
                    } else {
                        updateCoinsAndVip(listener, info.coins, info.coinsupdateindex, info.vipendtime, info.vipStatus, info.svipendtime, info.isinsvip);
                    }
                } else { //其余情况直接更新欧币和vip信息
                    updateCoinsAndVip(listener, info.coins, info.coinsupdateindex, info.vipendtime, info.vipStatus, info.svipendtime, info.isinsvip);
                }
            }
        });
    }

    /**
     * Writes one server reply into local state. id becomes coinsUpdateIndex, which the next
     * "payCoin" poll compares against.
     */
    private void updateCoinsAndVip(ChargeNoticeListener listener, String coins, String id, String vipEndTime, String isVip, String sVipEndTime, String isSVip) {
        UserManager.getInstance().coinsUpdateIndex = id;
        String p = coins;
        // An empty coins value counts as 0, so parseInt gets "0" instead of "".
        if (StringChecker.isEmpty(coins)) {
            p = "0";
        }
        UserManager.getInstance().coins = Integer.parseInt(p);
        MusicSelectionHelper.getInstance(context).setCoins(Integer.parseInt(p));
        // Saved after both the index and the balance are set, so the stored user info holds the
        // two together.
        UserManager.getInstance().saveUserInfo();

        String isVip2 = isVip;
        String isSVip2 = isSVip;
        // Empty statuses become "-1", the same value loadPayInfo writes when logged out.
        if (StringChecker.isEmpty(isVip)) {
            isVip2 = "-1";
        }
        if (StringChecker.isEmpty(isSVip)) {
            isSVip2 = "-1";
        }
        // End times are stored as given, even when empty; the "payVip" and "paySVip" polls compare
        // against these values.
        MusicSelectionHelper.getInstance(context).setVipEndTime(vipEndTime);
        MusicSelectionHelper.getInstance(context).setVipStatus(isVip2);
        MusicSelectionHelper.getInstance(context).setSVipEndTime(sVipEndTime);
        MusicSelectionHelper.getInstance(context).setSVipStatus(isSVip2);

        RxBus.get().post("refresh", new RxEvent("coin"));
        RxBus.get().post("refresh", new RxEvent("userinfo"));
        RxBus.get().post("refresh", new RxEvent("vip"));
        RxBus.get().post("refresh", new RxEvent("export"));

        // charge_num counts expiry notices; an active VIP or SVIP status resets it so later expiry
        // can warn again.
        if (isVip2.equals("1") || isSVip2.equals("1")) {
            PrefsUtils.put(context, "charge_num", 0);
        } //开通vip状态后清除掉记录

        // Notices are considered only when at least one end time is set. Each end time is turned
        // into a timestamp string that is compared with the current time in seconds.
        if (!StringChecker.isEmpty(vipEndTime) || !StringChecker.isEmpty(sVipEndTime)) {
            String chargeTime = "";
            if (!StringChecker.isEmpty(vipEndTime)) {
                chargeTime = CommonUtils.toTimestamp(vipEndTime, "yyyy-MM-dd HH:mm:ss");
            }
            String vipTime = chargeTime;
            if (!StringChecker.isEmpty(sVipEndTime)) {
                String time = CommonUtils.toTimestamp(sVipEndTime, "yyyy-MM-dd HH:mm:ss");
                if (!StringChecker.isEmpty(chargeTime)) {
                    // With both times set, SVIP wins ties. For example, a VIP end and an SVIP end
                    // both at 1000 give 1000 - 1000 = 0 <= 0, so chargeTime takes the SVIP time.
                    if ((Long.parseLong(vipTime) - Long.parseLong(time)) <= 0) {
                        chargeTime = time;
                    }
                } else {
                    chargeTime = time;
                }
            } //取vip和svip到期时间中较晚的一个
            // 259200 is 3 × 24 × 3600 seconds. An end time 172800 seconds (2 days) ahead triggers
            // a notice; one exactly now or already past does not.
            if ((Long.parseLong(chargeTime) - System.currentTimeMillis() / 1000) > 0 && (Long.parseLong(chargeTime) - System.currentTimeMillis() / 1000) < 259200) { //小于3天则弹出提示
                if (listener != null) {
                    // 引用比较：判断选中的是否为vip的到期时间
                    if (chargeTime == vipTime) {
                        listener.onChargeNotice(1, vipEndTime);
                    } else {
                        listener.onChargeNotice(2, sVipEndTime);
                    }
                }
            }
            // Each call with an expired end time raises charge_num while it is below 3, so stored
            // values 0, 1 and 2 allow a notice and 3 stops them. The count rises even when
            // listener is null.
            if (Long.parseLong(chargeTime) < System.currentTimeMillis() / 1000) { //已经过期,最多提示三次
                int chargeNum = (int) PrefsUtils.get(context, "charge_num", 0);
                if (chargeNum < 3) {
                    PrefsUtils.put(context, "charge_num", chargeNum + 1);
                    if (listener != null) {
                        if (chargeTime == vipTime) {
                            listener.onChargeNotice(3, vipEndTime);
                        } else {
                            listener.onChargeNotice(4, sVipEndTime);
                        }
                    }
                }
            }
        }
    }
}
