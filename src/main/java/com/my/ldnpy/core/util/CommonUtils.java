package com.my.ldnpy.core.util;
import com.my.ldnpy.ui.usercenter.LoginActivity;
import com.my.ldnpy.dialog.CommonTipsDialog;
import com.my.ldnpy.core.callback.ChargeCallback;
import java.text.DecimalFormat;
import android.content.Intent;
import android.app.Activity;

import java.util.Locale;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import java.math.BigDecimal;
import java.math.RoundingMode;

import android.provider.Settings;
import android.net.Uri;
import com.my.ldnpy.core.callback.AgreementCallback;
/**
 * Small static helpers for numbers, text, dialogs, permissions, login and device checks.
 */
public class CommonUtils {
    /** The bundled free track ("免费音乐"): an empty url or the server's diamond.wav. */
    public static boolean isDiamondUrl(String url) {
        // A null or empty url also counts as the free track.
        return url == null || url.isEmpty() || url.endsWith("diamond.wav");
    }

    /**
     * Shared by every caller, so a tap on one button counts against the next tap anywhere.
     */
    private static long lastClickTime;

    /** True when the previous call was less than the given milliseconds ago (a repeated tap). */
    public static synchronized boolean isFastClick(long interval) {
        long now = System.currentTimeMillis();
        // Every call moves the mark, even a call reported as fast. The first call is fast only if
        // the interval exceeds the current epoch milliseconds.
        boolean fast = now - lastClickTime < interval;
        lastClickTime = now;
        return fast;
    }

    /** a times b, as text with the given number of decimals (a rate of "0.2" times "100" is "20"). */
    public static String calculateRate(String a, String b, int scale) {
        // Text that is not a number throws NumberFormatException. HALF_UP rounds "0.125" times "1"
        // at scale 2 to "0.13". toPlainString keeps exponent notation out.
        return new BigDecimal(a).multiply(new BigDecimal(b)).setScale(scale, RoundingMode.HALF_UP).toPlainString();
    }

    /** a minus b, as text with the given number of decimals. */
    public static String subtract(String a, String b, int scale) {
        return new BigDecimal(a).subtract(new BigDecimal(b)).setScale(scale, RoundingMode.HALF_UP).toPlainString();
    }

    /** The current time in milliseconds, as text. */
    public static String now() {
        return String.valueOf(System.currentTimeMillis());
    }

    /** Puts the text on the clipboard. */
    public static void copyText(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
    }

    /** A duration in milliseconds as "mm:ss" (e.g. 65000 gives "01:05"). */
    public static String formatDuration(long ms) {
        long s = ms / 1000;
        // Minutes are not wrapped at 60, so 3725000 ms gives "62:05".
        return String.format(Locale.CHINA, "%02d:%02d", s / 60, s % 60);
    }

    /** The percentage the synthesis progress may reach while waiting for the server. */
    public static int calcProgressMax(int textLength) {
        return textLength > 1000 ? 80 : 90;
    }

    /** The expected synthesis time in seconds for a text: about one second per 20 characters. */
    public static int calcMaxSeconds(int textLength) {
        // There is a floor of ten seconds: 100 characters give 10, and 1000 give 50.
        return Math.max(10, textLength / 20);
    }

    public static void goLogin(Activity activity) {
        startLogin(activity);
    }

    /** a divided by b, rounded to the given number of decimals. */
    public static float divide(String a, String b, int scale) {
        // A b of "0" throws ArithmeticException. "1" divided by "3" at scale 2 gives 0.33, as a
        // float.
        return new BigDecimal(a).divide(new BigDecimal(b), scale, RoundingMode.HALF_UP).floatValue();
    }

    /** A number (as text) in the given DecimalFormat pattern: ("#.##", "2.50") gives "2.5". */
    public static String formatNumber(String pattern, String number) {
        // The decimal separator follows the device locale, so some locales show "2,5".
        return new DecimalFormat(pattern).format(Double.parseDouble(number));
    }

    /** A two-button question; the callback hears 0 for the left button and 1 for the right. */
    public static void showConfirmDialog(Context context, String message, String left, String right, ChargeCallback callback) {
        CommonTipsDialog dialog = new CommonTipsDialog(context, new CommonTipsDialog.DialogCallback() {
            @Override
            public void onLeftClick() {
                callback.onClick(0);
            }

            @Override
            public void onDismiss() {
                callback.onClick(1);
            }
        });
        dialog.show(message, left, right);
    }

    /** A mainland mobile number: 11 digits starting with 1. */
    public static boolean isPhoneNumber(String phone) {
        // The whole string must match, so spaces or a "+86" prefix fail.
        return phone != null && phone.matches("1\\d{10}");
    }

    /**
     * A real anchor's price table "chars,yuan|chars,yuan|..." as text: "100字以内40元，200字以内80元".
     */
    public static String formatPrice(String priceTable) {
        StringBuilder text = new StringBuilder();
        // The "|" is escaped because split takes a regex. A tier without a comma throws
        // ArrayIndexOutOfBoundsException.
        for (String tier : priceTable.split("\\|")) {
            String[] pair = tier.split(",");
            if (text.length() > 0) {
                text.append("，");
            }
            text.append(pair[0]).append("字以内").append(pair[1]).append("元");
        }
        return text.toString();
    }

    /**
     * The price in yuan of a text of the given length by the anchor's price table: the first tier
     * whose character count covers it; past the last tier, the last tier's rate per character,
     * rounded up.
     */
    public static int calcPrice(String priceTable, String textLength) {
        int length = Integer.parseInt(textLength);
        int count = 0;
        int price = 0;
        // Tiers must be in ascending order of characters. With "100,40|200,80", 150 characters
        // cost 80. 300 characters cost ceil(300 × 80 / 200) = 120. An empty table throws
        // NumberFormatException.
        for (String tier : priceTable.split("\\|")) {
            String[] pair = tier.split(",");
            count = Integer.parseInt(pair[0].trim());
            price = Integer.parseInt(pair[1].trim());
            if (length <= count) {
                return price;
            }
        }
        return (int) Math.ceil((double) length * price / count);
    }

    /** True when the device has a connected network. */
    public static boolean isNetworkAvailable(Context context) {
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** A time text in the given pattern as epoch seconds (text); "" when it does not parse. */
    public static String toTimestamp(String time, String pattern) {
        try {
            // Parsed in the device's default time zone. The result is in seconds, not
            // milliseconds.
            return String.valueOf(new java.text.SimpleDateFormat(pattern, Locale.CHINA).parse(time).getTime() / 1000);
        } catch (Exception e) {
            return "";
        }
    }

    /** The file's text decrypted with the key (DesUtils), or null when it is missing or unreadable. */
    public static String readFile(String path, String key) {
        try {
            java.io.File file = new java.io.File(path);
            if (!file.exists()) {
                return null;
            }
            String text = new String(java.nio.file.Files.readAllBytes(file.toPath()), java.nio.charset.StandardCharsets.UTF_8);
            return UserManager.decrypt(text, key);
        } catch (Exception e) {
            return null;
        }
    }

    /** A file of that name in the app's cache dir. */
    public static String getCacheFilePath(Context context, String name) {
        return context.getCacheDir().getAbsolutePath() + "/" + name;
    }

    /** Checks that a payment can start (payType 1 WeChat, 2 Alipay): 1 when online, else 0 and a toast. */
    public static void checkPay(Context context, int payType, ChargeCallback callback) {
        // Reports synchronously, before returning.
        if (!isNetworkAvailable(context)) {
            ToastUtils.show(context, "无网络，请联网重试！");
            callback.onClick(0);
            return;
        }
        callback.onClick(1);
    }

    /** Says why the storage permission is needed; agreeing runs the callback. */
    public static void requestStoragePermission(Context context, final AgreementCallback callback) {
        showConfirmDialog(context, "需要读取手机存储权限，用于选择和保存音频文件", "取消", "同意", new ChargeCallback() {
            @Override
            public void onClick(int buttonNo) {
                // Only the right button runs the callback; the left one does nothing.
                if (buttonNo == 1) {
                    callback.onAgree();
                }
            }
        });
    }

    /** Tells the user to grant the named permission in the system settings. */
    public static void showPermissionTip(Context context, String permissionName) {
        ToastUtils.show(context, "请在系统设置中开启" + permissionName);
    }

    /** Opens the system page where the app is allowed to manage all files. */
    public static void openManageStorageSettings(Context context) {
        // This settings action only exists from Android 11 (API 30).
        Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
        intent.setData(Uri.parse("package:" + context.getPackageName()));
        // A context that is not an activity needs NEW_TASK, or startActivity throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** True for an Activity that is neither finishing nor destroyed; false for other contexts. */
    public static boolean isActivityAlive(Context context) {
        if (!(context instanceof Activity)) {
            return false;
        }
        Activity activity = (Activity) context;
        return !activity.isFinishing() && !activity.isDestroyed();
    }

    /** Tells the user the server refused the app (status 100027). */
    public static void showAccessDenied(Context context) {
        ToastUtils.show(context, "无访问权限，请检查权限或升级版本");
    }

    /** Opens the login screen (from any context). */
    public static void startLogin(Context context) {
        Intent intent = new Intent(context, LoginActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** Shows the sign-in agreement sheet; the callback hears onAgree once the user agrees. */
    public static void showAgreement(Context context, AgreementCallback callback) {
        com.my.ldnpy.dialog.AgreementDialog dialog = new com.my.ldnpy.dialog.AgreementDialog(context);
        dialog.setAgreement(callback);
        dialog.show();
    }

    /** This device's id (the Android ID). */
    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Never null, unlike AdHelper.getDeviceId().
        return id == null ? "" : id;
    }

    /** A fresh id for a user who has none: a random UUID. */
    public static String generateUuid(Context context) {
        // Every call gives a different id, so the caller must store the one it keeps.
        return java.util.UUID.randomUUID().toString();
    }

    /**
     * Keeps the signed-in user's info as it now stands, then reads the profile from the backend
     * (a phone-code or one-click login brings only the ids); once it is in, the account tab redraws.
     */
    public static void syncUserInfo() {
        // Saved first, so a failed read leaves the current info stored. Failures are ignored, and
        // the account tab redraws only on success.
        com.my.ldnpy.core.user.UserManager.getInstance().saveUserInfo();
        if (com.my.ldnpy.core.user.UserManager.getInstance().isLogin()) {
            new com.my.ldnpy.account.login.UserInfoUpdater(com.my.ldnpy.MyApplication.getInstance()).read(new com.my.ldnpy.account.login.UserInfoUpdater.ResultCallback() {
                @Override
                public void onSuccess(String userId) {
                    com.hwangjr.rxbus.RxBus.get().post("refresh", new com.my.ldnpy.bl.rxbus.RxEvent("login_complete"));
                }

                @Override
                public void onFailed(String errorMsg) {
                }
            });
        }
    }

    /** The picture at a URL, or null when it can't be had. */
    public static android.graphics.Bitmap downloadBitmap(String url) {
        // This is a blocking network read. On the main thread Android throws
        // NetworkOnMainThreadException, which lands here as null.
        try (java.io.InputStream in = new java.net.URL(url).openStream()) {
            return android.graphics.BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            return null;
        }
    }

    /** True when the epoch-seconds time is empty or already past. */
    public static boolean isExpired(String seconds) {
        // A non-numeric value throws NumberFormatException. The value is compared in seconds, not
        // milliseconds.
        return seconds == null || seconds.isEmpty() || Long.parseLong(seconds) < System.currentTimeMillis() / 1000;
    }

    /** Whether an app with this package name is installed. */
    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            // From Android 11 a package this app cannot see reads as not installed.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** Whether the free characters left this month (free size minus used, as the consume info gives them) reach size. */
    public static boolean isFreeLimit(int size) {
        MusicSelectionHelper sp = MusicSelectionHelper.getInstance(com.my.ldnpy.MyApplication.getInstance());
        // With a free size of "5000" and "1200" used, 3800 characters are left. So a size of 3000
        // gives true and 4000 gives false. Non-numeric values throw.
        return Integer.parseInt(sp.getFreeTextSize()) - Integer.parseInt(sp.getFreeTextNum()) >= size;
    }
}
