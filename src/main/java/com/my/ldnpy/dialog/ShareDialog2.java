/*
 * Shows a share dialog for one AudioWork and sends it to WeChat, WeChat Moments, QQ, a WeChat
 * mini-program card or the system chooser. Callers set the work and the textOnly and customUrl
 * flags before the dialog is first shown, because onCreate reads them once. From them it picks the
 * visible rows, builds shareUrl, title and desc, and prepares the music card. onClick then routes
 * each row to shareTo, shareMiniProgram or an ACTION_SEND intent, and SDK shares report back
 * through the shared listener.
 */
package com.my.ldnpy.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.my.ldnpy.MyApplication;
import com.my.ldnpy.R;
import com.my.ldnpy.bl.bizinterface.model.AudioWork;
import com.my.ldnpy.config.settings.ConfigManager;
import com.my.lrcview.DisplayUtil;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMMin;
import com.umeng.socialize.media.UMusic;

import android.text.TextUtils;

import com.my.ldnpy.core.util.ToastUtils;

import java.util.Random;

public class ShareDialog2 extends Dialog implements View.OnClickListener {
    /**
     * smallLayout is shown only when the mini-program entry is enabled; circleLayout and
     * otherLayout are shown only when it is disabled.
     */
    LinearLayout smallLayout;
    LinearLayout circleLayout;
    LinearLayout otherLayout;

    /**
     * wechatLayout and qqLayout keep their visibility in both modes; in mini-program mode
     * circle1Layout is toggled against divider.
     */
    LinearLayout wechatLayout;
    LinearLayout qqLayout;
    LinearLayout circle1Layout;
    LinearLayout other1Layout;

    View divider;
    TextView cancelText;
    LinearLayout container;

    /**
     * Filled in onCreate from audioWork with fallbacks, then read by shareTo, shareMiniProgram and
     * onClick.
     */
    String title;
    String desc;
    String musicUrl;
    String shareUrl;
    /**
     * Built only when textOnly is false, which is the only case where shareTo reads it.
     */
    UMusic music;

    /**
     * Must be an Activity, since every ShareAction casts it to one.
     */
    Context context;
    AudioWork audioWork;

    boolean textOnly = false;

    /**
     * When true, onCreate keeps audioWork.shareUrl instead of checking it against the configured
     * prefix, and the Moments entry is always shown.
     */
    boolean customUrl = false;

    /**
     * Must be called before the dialog is first shown, because onCreate reads audioWork's fields.
     */
    public void setAudioWork(AudioWork audioWork) {
        this.audioWork = audioWork;
    }

    /**
     * Read by onCreate and shareTo, so set it before the dialog is shown to keep the rows and the
     * shared content consistent.
     */
    public void setTextOnly(boolean textOnly) {
        this.textOnly = textOnly;
    }

    private void shareTo(SHARE_MEDIA shareMedia) {
        // Text-only mode shares audioWork.shareUrl, not the music card built in onCreate.
        if (textOnly) {
            new ShareAction((Activity) context).setPlatform(shareMedia)
                    .withText(audioWork.shareUrl)
                    .setCallback(listener).share();

            return;
        }
        new ShareAction((Activity) context).setPlatform(shareMedia).withMedia(music)
                .setCallback(listener).share();
    }

    private void shareMiniProgram(String[] shopIdArr) {
        // 兼容低版本的网页链接
        UMMin umMin = new UMMin(shareUrl);

        //小程序消息封面图片
        umMin.setThumb(new UMImage(context, "https://share-assets.example/app/small_wx/wechat_small.png"));
        umMin.setTitle(title);//小程序消息title
        //小程序消息描述
        umMin.setDescription(desc);
        //小程序页面路径
        if (shareUrl.contains("homesample.php")) {
            umMin.setPath("pages/share/share?id=" + shopIdArr[1] + "&type=1");
        } else {
            umMin.setPath("pages/share/share?id=" + shopIdArr[1] + "&type=2");
        }

        //小程序原始id,在微信平台查询
        umMin.setUserName(ConfigManager.getInstance(context).getShareWxAppId());
        // The mini-program card goes only to WeChat chats, using the configured mini-program user
        // name.
        new ShareAction((Activity) context).withMedia(umMin).setPlatform(SHARE_MEDIA.WEIXIN)
                .setCallback(listener).share();
    }

    /**
     * Shared by every SDK share in this dialog: toasts a success, failure or cancel message and
     * does nothing on start.
     */
    private UMShareListener listener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {
        }

        @Override
        public void onResult(SHARE_MEDIA share_media) {
            ToastUtils.show(context, "成功");
        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
            ToastUtils.show(context, "失败");
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {
            ToastUtils.show(context, "取消");
        }
    };


    public static String replaceOssHost(String url) {
        String cdn = ConfigManager.getInstance(MyApplication.getInstance()).getCdnUrl();
        return url.replace("https://audio-bucket.example", cdn)
                .replace("http://audio-bucket.example", cdn)
                .replace("http://oss-cn-qingdao.aliyuncs.com/audio-bucket", cdn);
    }

    public ShareDialog2(Context context) {
        super(context, R.style.DialogStyle);
        this.context = context;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.m_small_ll:
                // Without an "id=" in shareUrl there is no mini-program id, so a plain WeChat
                // share is sent instead.
                String[] shopIdArr = shareUrl.split("id=");  //获取从指定特定字符之后的字符串
                if (shopIdArr.length > 1) {
                    shareMiniProgram(shopIdArr);
                } else {
                    shareTo(SHARE_MEDIA.WEIXIN);
                }
                break;
            case R.id.m_circle_ll:
            case R.id.m_circle1_ll:
                shareTo(SHARE_MEDIA.WEIXIN_CIRCLE);
                break;
            case R.id.m_other_ll:
            case R.id.m_other1_ll:
                // Hands shareUrl as plain text to the system chooser, so this path skips the share
                // SDK and its listener.
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareUrl);
                context.startActivity(Intent.createChooser(shareIntent, "分享到:"));
                break;
            case R.id.m_wechat_ll:
                // Percentage chance that the WeChat row sends the mini-program card: nextInt(100)
                // gives 0 to 99, so a ratio of 30 matches 30 of 100 values, 0 never matches and
                // 100 or more always does.
                int curRand = ConfigManager.getInstance(context).getShareWxSmallAppRatio();

                if (new Random().nextInt(100) < curRand) {
                    shopIdArr = shareUrl.split("id=");  //获取从指定特定字符之后的字符串
                    if (shopIdArr.length > 1) {
                        shareMiniProgram(shopIdArr);
                    } else {
                        shareTo(SHARE_MEDIA.WEIXIN);
                    }
                } else {
                    shareTo(SHARE_MEDIA.WEIXIN);
                }
                break;
            case R.id.m_qq_ll:
                shareTo(SHARE_MEDIA.QQ);
                break;
            case R.id.m_cancle_tv:
                this.dismiss();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_share);

        Window window = getWindow();
        // Dialog width is the screen width minus 30dp, with height fitting the content.
        window.setLayout(DisplayUtil.getScreenWidth(context) - DisplayUtil.dip2px(context, 30.0F), ViewGroup.LayoutParams.WRAP_CONTENT);

        smallLayout = findViewById(R.id.m_small_ll);
        circleLayout = findViewById(R.id.m_circle_ll);
        otherLayout = findViewById(R.id.m_other_ll);
        container = findViewById(R.id.layout);

        wechatLayout = findViewById(R.id.m_wechat_ll);
        qqLayout = findViewById(R.id.m_qq_ll);
        circle1Layout = findViewById(R.id.m_circle1_ll);
        other1Layout = findViewById(R.id.m_other1_ll);

        cancelText = findViewById(R.id.m_cancle_tv);
        divider = findViewById(R.id.view);

        int smallApp = ConfigManager.getInstance(context).getShareWxSmallApp();
        boolean showCircle = ConfigManager.getInstance(context).isShowCircle();
        // customUrl forces the Moments entry on and textOnly forces the mini-program entry off,
        // overriding the configuration.
        if (customUrl) showCircle = true;
        if (textOnly) smallApp = 0;

        if (smallApp == 0) {   //不显示小程序
            smallLayout.setVisibility(View.GONE);
            container.setVisibility(View.GONE);

            if (showCircle) {
                circleLayout.setVisibility(View.VISIBLE);
            } else {
                circleLayout.setVisibility(View.GONE);
            }

            otherLayout.setVisibility(View.VISIBLE);
        } else {
            smallLayout.setVisibility(View.VISIBLE);
            container.setVisibility(View.VISIBLE);

            circleLayout.setVisibility(View.GONE);
            otherLayout.setVisibility(View.GONE);

            // In mini-program mode the divider appears only when the Moments entry is hidden.
            if (showCircle) {
                circle1Layout.setVisibility(View.VISIBLE);
                divider.setVisibility(View.GONE);
            } else {
                circle1Layout.setVisibility(View.GONE);
                divider.setVisibility(View.VISIBLE);
            }
        }

        title = audioWork.title;
        desc = audioWork.desc;

        if (!customUrl) {
            String prefix = ConfigManager.getInstance(context).getPrefixShareUrl();

            String url = audioWork.shareUrl;
            if (url != null) {
                if (!url.contains(prefix)) {
                    shareUrl = prefix + "?id=" + audioWork.shareUrl.split("id=")[1];
                } else {
                    shareUrl = audioWork.shareUrl == null ? String.format(ConfigManager.getInstance(context).getPrefixShareUrl() + "?id=%s", audioWork.id) : audioWork.shareUrl;
                    shareUrl = replaceOssHost(shareUrl);
                }
            } else {
                // With no URL on the work, the link is built from the prefix and audioWork.id, so
                // id 7 gives P?id=7.
                shareUrl = audioWork.shareUrl == null ? String.format(ConfigManager.getInstance(context).getPrefixShareUrl() + "?id=%s", audioWork.id) : audioWork.shareUrl;
                shareUrl = replaceOssHost(shareUrl);
            }
        } else {
            shareUrl = audioWork.shareUrl == null ? String.format(ConfigManager.getInstance(context).getPrefixShareUrl() + "?id=%s", audioWork.id) : audioWork.shareUrl;
            shareUrl = replaceOssHost(shareUrl);
        }

        // The audio file link also has its storage host swapped for the CDN base.
        musicUrl = audioWork.ossMp3Url;
        musicUrl = replaceOssHost(musicUrl);

        if (TextUtils.isEmpty(title)) {
            title = context.getString(R.string.app_name);
        }

        if (title == null || title.isEmpty()) {
            if (desc == null || desc.isEmpty()) {
                title = context.getString(R.string.app_name);
                desc = context.getString(R.string.share_desc);
            }
        }

        // desc falls back to a fixed product slogan when the work has none.
        if (desc == null || desc.isEmpty()) {
            desc = "专业配音服务软件";
        }

        // Titles are cut to 10 chars, so a 12-char title keeps only its first 10.
        if (title.length() > 10) {
            title = title.substring(0, 10);
        }

        if (!shareUrl.startsWith("http")) {
            shareUrl = "http://" + shareUrl;
        }

        // The music card plays musicUrl and links to shareUrl, with a fixed logo as thumbnail.
        if (!textOnly) {
            music = new UMusic(musicUrl);
            music.setTitle(title);
            music.setThumb(new UMImage(context, "https://audio-bucket.example/android/logo/ldnpy.png"));
            music.setDescription(desc);
            music.setmTargetUrl(shareUrl);
        }

        // Every row gets the listener whatever its visibility; onClick maps circle and circle1,
        // and other and other1, to the same actions.
        wechatLayout.setOnClickListener(this);
        qqLayout.setOnClickListener(this);
        smallLayout.setOnClickListener(this);
        circleLayout.setOnClickListener(this);
        otherLayout.setOnClickListener(this);

        circle1Layout.setOnClickListener(this);
        other1Layout.setOnClickListener(this);

        cancelText.setOnClickListener(this);
    }

    /**
     * Has effect only if set before onCreate runs, since the URL and row choices are made there
     * once.
     */
    public void setCustomUrl(boolean customUrl) {
        this.customUrl = customUrl;
    }
}
