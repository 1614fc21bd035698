/*
 * Offers four share targets and a cancel button, forwarding the stored title, content and URL to
 * ShareManager for the tapped platform. setShareInfo should run before the dialog is first shown,
 * because onCreate fills a default title and description only when both are missing. Each share
 * button chooses between a media share and a web share by testing the URL with
 * ShareManager.isMediaUrl. Only cancel closes the dialog, after notifying the optional cancel
 * listener.
 */
package com.my.ldnpy.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.my.ldnpy.R;
import com.my.ldnpy.core.common.ShareManager;
import com.my.lrcview.DisplayUtil;
import com.umeng.socialize.bean.SHARE_MEDIA;


// 自定义的分享dialog 界面给使用者提供了QQ微信圈子,空间,和取消选项
public class ShareDialog extends Dialog implements View.OnClickListener {

    TextView cancelButton; // 取消
    LinearLayout wechatButton,
            qqButton,
            circleButton,
            qzoneButton;    // 分享弹窗4个按钮（微信,QQ,微信圈子,QQ空间）
    Context context;
    /**
     * Optional; cancel still dismisses the dialog when it is null.
     */
    private View.OnClickListener cancelListener; // 取消接口

    /**
     * Read on each tap, so a later setShareInfo call changes what the next share sends.
     */
    String url, title, content; // 分享内容(链接地址,分享标题,内容)

    public ShareDialog(Context context) {
        super(context, R.style.DialogStyle);
        this.context = context;
    }

    private void initViews() {
        wechatButton = (LinearLayout) findViewById(R.id.m_wechat_ll);
        qqButton = (LinearLayout) findViewById(R.id.m_qq_ll);
        circleButton = (LinearLayout) findViewById(R.id.m_circle_ll);
        qzoneButton = (LinearLayout) findViewById(R.id.m_qzone_ll);
        cancelButton = (TextView) findViewById(R.id.m_cancle_tv);

        wechatButton.setOnClickListener(this);
        qqButton.setOnClickListener(this);
        circleButton.setOnClickListener(this);
        qzoneButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {    // 视图点击监听事件
        // For a media URL the title plus ShareManager's suffix is sent and content is dropped;
        // otherwise URL, title and content go to shareWeb. Share taps leave the dialog open.
        switch (v.getId()) {
            case R.id.m_wechat_ll:  // 微信分享
                if(ShareManager.isMediaUrl(url))
                    ShareManager.getInstance(context).shareMedia(url,SHARE_MEDIA.WEIXIN,title+ShareManager.getShareSuffix());
                else
                    ShareManager.getInstance(context).shareWeb(SHARE_MEDIA.WEIXIN,url,title,content);
                break;
            case R.id.m_qq_ll:     // QQ分享
                if(ShareManager.isMediaUrl(url))
                    ShareManager.getInstance(context).shareMedia(url,SHARE_MEDIA.QQ,title+ShareManager.getShareSuffix());
                else
                    ShareManager.getInstance(context).shareWeb(SHARE_MEDIA.QQ,url,title,content);
                break;
            // Same media-or-web choice as the other targets, sent to WEIXIN_CIRCLE.
            case R.id.m_circle_ll:
                if(ShareManager.isMediaUrl(url))
                    ShareManager.getInstance(context).shareMedia(url,SHARE_MEDIA.WEIXIN_CIRCLE,title+ShareManager.getShareSuffix());
                else
                    ShareManager.getInstance(context).shareWeb(SHARE_MEDIA.WEIXIN_CIRCLE,url,title,content);
                break;
            case R.id.m_qzone_ll:      // QQ 空间分享
                if(ShareManager.isMediaUrl(url))
                    ShareManager.getInstance(context).shareMedia(url,SHARE_MEDIA.QZONE,title+ShareManager.getShareSuffix());
                else
                    ShareManager.getInstance(context).shareWeb(SHARE_MEDIA.QZONE,url,title,content);
                break;
            case R.id.m_cancle_tv: // 取消按钮
                // The listener runs before dismiss, so it still sees the dialog showing.
                if (cancelListener != null) {
                    cancelListener.onClick(v);
                }
                dismiss();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_share_invite);// 布局id
        // Width is the screen width less 30 dp, leaving a margin on both sides; height wraps the
        // layout.
        getWindow().setLayout(DisplayUtil.getScreenWidth(context) - DisplayUtil.dip2px(context, 30.0F), WindowManager.LayoutParams.WRAP_CONTENT); // 分享模态窗体宽度大小设置
        // Must follow setContentView, since findViewById searches the content just set.
        initViews();  // 初始化视图(绑定标签事件监听)

        // Defaults apply only when title and content are both null or empty; an empty title with
        // non-empty content is kept as is.
        if (title == null || title.isEmpty())    // 主题标题(为空时候设置标题内容)
            if (content == null || content.isEmpty()) {
                title = context.getString(R.string.app_name);
                content = context.getString(R.string.share_desc);
            }
    }

    public void setCancelListener(View.OnClickListener listener) {
        cancelListener = listener;
    }

    /**
     * 设置内容部分(分享标题,内容,链接)
     *
     * @param title     分享 二级标题
     * @param content   内容
     * @param url       链接
     * @param thumbnail 未使用
     */
    public void setShareInfo(String title, String content, String url, String thumbnail) {
        // Overwrites all three fields, even with null; onCreate's defaults replace them only on
        // first creation and only when title and content are both empty.
        this.title = title;
        this.content = content;
        this.url = url;
    }
}
