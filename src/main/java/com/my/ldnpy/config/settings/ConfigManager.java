package com.my.ldnpy.config.settings;

import android.content.Context;
import android.content.SharedPreferences;

import com.my.ldnpy.account.login.SettingsLoader;

import java.util.HashMap;
import java.util.Map;

/**
 * The app settings that the server hands out (sign code 1076, through SettingsLoader), kept in the "config" preferences
 * so the last answer holds until the next refresh.
 */
public class ConfigManager {
    private static ConfigManager instance;
    private final Context context;
    private final SharedPreferences values;

    private ConfigManager(Context context) {
        // Keeps the application context, because the singleton lives for the whole process.
        this.context = context.getApplicationContext();
        values = this.context.getSharedPreferences("config", Context.MODE_PRIVATE);
    }

    /**
     * Only the first caller's context is used; the context passed in later calls is ignored.
     */
    public static synchronized ConfigManager getInstance(Context context) {
        if (instance == null) {
            instance = new ConfigManager(context);
        }
        return instance;
    }

    public void refresh() {
        new SettingsLoader(context).loadSettings(new SettingsLoader.MapCallback() {
            @Override
            public void onFailed(String content) {
            }

            @Override
            public void onSuccess2(HashMap<String, String> map) {
                // Keys in the reply overwrite the saved ones. Keys the reply leaves out keep their
                // old values, so no setting is ever removed.
                SharedPreferences.Editor editor = values.edit();
                for (Map.Entry<String, String> entry : map.entrySet()) {
                    editor.putString(entry.getKey(), entry.getValue());
                }
                // apply writes to disk in the background, but the getters on this instance see the
                // new values at once.
                editor.apply();
            }
        });
    }

    /**
     * Milliseconds in the background after which the app counts as expired; five minutes until the
     * server says otherwise.
     */
    public long getSplashAdRefreshTime() {
        try {
            // Every value is stored as text. Malformed text falls back to the default: 300000 ms,
            // which is 5 minutes.
            return Long.parseLong(values.getString("splash_ad_refresh_time", "300000"));
        } catch (NumberFormatException e) {
            return 300000;
        }
    }

    /** Commission rates of the first and second invite level, "first;second" (e.g. "0.2;0.1"). */
    public String getProxyReward() {
        return values.getString("proxy_reward", "0.2;0.1");
    }

    /** The mini program page an invite opens; the inviter's id is added as "?userid=". */
    public String getMiniProgramStartPath() {
        return values.getString("mini_program_start_path", "pages/index/index");
    }

    /** The mini program's original id for WeChat shares. */
    public String getShareVipSmallId() {
        return values.getString("share_vip_small_id", "");
    }

    /** The version of the online music list (1018); a newer one than the cached list's reloads it. */
    public int getOnlineMusicCount() {
        try {
            // Each numeric getter parses the same way: text that is not a number gives the default
            // instead of throwing.
            return Integer.parseInt(values.getString("online_music_count", "0"));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Coins to use an imported local music file; 0 until the server says otherwise. */
    public int getLocalMusicPrice() {
        try {
            return Integer.parseInt(values.getString("local_music_price", "0"));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Text check limits "percent|length": past the length, a VIP is warned once the used characters pass the percent of the allowance. */
    public String[] getTextCheckSize() {
        // split takes a regex, so the '|' is escaped. "80|1000" gives ["80", "1000"]; a value
        // without '|' gives a single element.
        return values.getString("text_check_size", "80|1000").split("\\|");
    }

    /** Which voice engines have their text checked online, one bit each (1 bd, 2 tx, 4 xzs, 8 al, 16 soft, 32 sbc). */
    public int getTextCheckFlag() {
        try {
            // The bits combine: 5 means engines 1 and 4 (bd and xzs) are checked.
            return Integer.parseInt(values.getString("text_check_flag", "0"));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The text-check labels ("a|b") that refuse a text. */
    public String getBlockLabels() {
        return values.getString("block_labels", "");
    }

    /** The longest text a user may type. */
    public int getMaxTextSize() {
        try {
            return Integer.parseInt(values.getString("max_text_size", "3000"));
        } catch (NumberFormatException e) {
            return 3000;
        }
    }

    /** The longest text a VIP may type. */
    public int getVipMaxTextSize() {
        // Three separate limits by membership, 3000, 10000 and 20000 characters by default.
        try {
            return Integer.parseInt(values.getString("vip_max_text_size", "10000"));
        } catch (NumberFormatException e) {
            return 10000;
        }
    }

    /** The longest text an SVIP may type. */
    public int getSvipMaxTextSize() {
        try {
            return Integer.parseInt(values.getString("svip_max_text_size", "20000"));
        } catch (NumberFormatException e) {
            return 20000;
        }
    }

    /** How much of the text a trial listen with background music plays. */
    public int getSegmentLimit() {
        try {
            return Integer.parseInt(values.getString("segment_limit", "300"));
        } catch (NumberFormatException e) {
            return 300;
        }
    }

    /** Texts shorter than this are synthesized in one request. */
    public int getComposeLimit() {
        try {
            return Integer.parseInt(values.getString("compose_limit", "5000"));
        } catch (NumberFormatException e) {
            return 5000;
        }
    }

    /** Whether the sbc_ voices are offered. */
    public boolean isSbcEnable() {
        // Only the exact text "1" turns this on; any other value, including "true", reads as off.
        return "1".equals(values.getString("sbc_enable", "0"));
    }

    /** Texts shorter than this are not checked online. */
    public int getRealAnchorVersion() {
        try {
            return Integer.parseInt(values.getString("real_anchor_version", "10"));
        } catch (NumberFormatException e) {
            return 10;
        }
    }
    /** The share page of a published work; its id is added as "?id=". */
    public String getPrefixShareUrl() {
        return values.getString("prefix_share_url", "http://share.example/ldnpy/share.php");
    }

    /** The CDN base that stands in for the audio bucket's hosts in shared links. */
    public String getCdnUrl() {
        return values.getString("cdn_url", "https://cdn.example");
    }

    /** 1 shows the WeChat mini program entry in the share dialog, 0 hides it. */
    public int getShareWxSmallApp() {
        try {
            return Integer.parseInt(values.getString("share_wx_small_app", "0"));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Percent of WeChat shares that go to the mini program. */
    public int getShareWxSmallAppRatio() {
        try {
            // A percentage from 0 to 100 is expected, and the value is not clamped here.
            return Integer.parseInt(values.getString("share_wx_small_app_ratio", "0"));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The mini program's original id for work shares (encoded as the server sends it). */
    public String getShareWxAppId() {
        return values.getString("share_wx_app_id", "");
    }

    /** Whether the share dialog offers WeChat moments. */
    public boolean isShowCircle() {
        // The default is the reverse of the flags above: on unless the value is exactly "0".
        return !"0".equals(values.getString("show_circle", "1"));
    }

    /** 1 while human-voice orders are paused (samples can be heard but not ordered). */
    public int getRealVoiceEnable() {
        try {
            return Integer.parseInt(values.getString("real_voice_enable", "0"));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The period in which human-voice orders are paused, as shown to the user. */
    public String getRealVoiceDate() {
        return values.getString("real_voice_date", "");
    }

    /** The version of the TTS anchor list; a newer one than the saved list's reloads it. */
    public int getAnchorDetailVersion() {
        try {
            return Integer.parseInt(values.getString("anchor_detail_version", "0"));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Where the encrypted anchor list (anchors.data) is downloaded from. */
    public String getAnchorDetailUrl() {
        return values.getString("anchor_detail_url", "");
    }

    /** Coins per record when an anchor has no price table. */
    public int getRecordPrice() {
        try {
            return Integer.parseInt(values.getString("record_price", "10"));
        } catch (NumberFormatException e) {
            return 10;
        }
    }

    /** The review account's phone number, or "" (setting "default_phone"). */
    public String getDefaultPhone() {
        return values.getString("default_phone", "");
    }

    /** The VIP screen tips, '|'-separated: not VIP, not SVIP, VIP, SVIP (four blank parts until the server answers: callers index them). */
    public String getVipTextTip() {
        // The default has four parts, so splitting on '|' gives indexes 0 to 3. A server value
        // must keep four parts as well.
        return values.getString("vip_text_tip", " | | | ");
    }

    /** Whether a coupon also applies to the SVIP upgrade. */
    public boolean isUpUseCoupon() {
        return "1".equals(values.getString("up_use_coupon", "0"));
    }

    /** Whether the coupon offer is switched off. */
    public boolean isCouponClosed() {
        return "1".equals(values.getString("coupon_closed", "0"));
    }

    /** Seconds a coupon taken now stays valid. */
    public int getTimeOffset() {
        try {
            // 86400 seconds is one day.
            return Integer.parseInt(values.getString("coupon_time_offset", "86400"));
        } catch (NumberFormatException e) {
            return 86400;
        }
    }

    /** Whether the pay center offers earning coins by tasks. */
    public boolean isOpenEarnCoinInCharge() {
        return "1".equals(values.getString("open_earn_coin_in_charge", "0"));
    }
}
