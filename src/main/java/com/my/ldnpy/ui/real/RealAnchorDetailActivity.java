/*
 * Shows a swipeable pager of real-voice anchors taken from RealAnchorManager. It opens on the
 * anchor whose id came in the "id" intent extra, and below the pager it shows that anchor's
 * description, price and audio samples. Swiping stores the new index in position, stops any
 * playing sample and rebuilds the detail area through refreshDetail. Samples play through the
 * shared MediaPlayerManager with this activity as callback, and completion, page changes and
 * destroy each release the player. The make button and a sample tap both build a RealInfo, open
 * MakeActivity and finish this screen.
 */
package com.my.ldnpy.ui.real;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.aliyun.player.bean.ErrorInfo;
import com.my.ldnpy.R;
import com.my.ldnpy.core.callback.AudioPlayer;
import com.my.ldnpy.bl.bizinterface.model.AnchorDetails;
import com.my.ldnpy.bl.bizinterface.model.RealInfo;
import com.my.ldnpy.bl.tts.RealAnchorManager;
import com.my.ldnpy.config.settings.ConfigManager;
import com.my.ldnpy.media.manager.MediaPlayerManager;
import com.my.ldnpy.core.util.CommonUtils;
import com.my.ldnpy.core.util.PagerTransformer;
import com.my.ldnpy.dialog.DialogUtils;
import com.my.ldnpy.ui.adapter.AnchorPagerAdapter;
import com.my.ldnpy.ui.adapter.SampleAdapter;
import com.my.ldnpy.ui.main.BaseActivity;
import com.my.widget.ListViewForScrollView;

import java.util.List;

import core.util.common.text.StringChecker;

public class RealAnchorDetailActivity extends BaseActivity implements View.OnClickListener, AnchorPagerAdapter.PlayerCallback, ViewPager.OnPageChangeListener, MediaPlayerManager.PlaybackCallback {

    ImageView backImage;
    TextView titleText;

    SampleAdapter sampleAdapter;

    String anchorId;
    ViewPager viewPager;

    List<AnchorDetails.AnchorsBean> anchors;
    AnchorPagerAdapter pagerAdapter;

    TextView introText;

    ListViewForScrollView sampleList;

    Button makeButton;
    TextView priceText;

    /**
     * Index of the shown anchor in the manager's list. refreshDetail and both MakeActivity paths
     * read it, so it must be set before refreshDetail runs.
     */
    int position;
    List<AnchorDetails.AnchorsBean.SampleBean> samples;

    @Override
    public void onError(ErrorInfo errorInfo) {
        MediaPlayerManager.PlaybackCallback.super.onError(errorInfo);
    }

    /**
     * Frees the player and sets the playing row to -1, so no sample stays marked as playing once
     * audio ends.
     */
    @Override
    public boolean onCompletion() {
        MediaPlayerManager.getInstance().release();
        sampleAdapter.setPlayingPosition(-1);
        sampleAdapter.notifyDataSetChanged();
        return true;
    }

    @Override
    public void onPrepared() {
        MediaPlayerManager.PlaybackCallback.super.onPrepared();
    }

    @Override
    public void onReset() {}

    @Override
    public void onPositionChanged(long currentMs) {
        MediaPlayerManager.PlaybackCallback.super.onPositionChanged(currentMs);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_real_anchor_detail);
        initViews();
    }


    private void initViews() {
        initStatusBar(findViewById(R.id.m_root_ll));
        anchorId = getIntent().getStringExtra("id");
        backImage = findViewById(R.id.m_back_iv);
        titleText = findViewById(R.id.m_title_tv);
        viewPager = findViewById(R.id.viewpager);
        introText = findViewById(R.id.m_intro_tv);
        priceText = findViewById(R.id.m_anchor_price_tv);
        sampleList = findViewById(R.id.m_sample_lv);
        makeButton = findViewById(R.id.m_make_btn);

        titleText.setText("主播详情");

        backImage.setOnClickListener(this);
        makeButton.setOnClickListener(this);

        // Anchor data is read from RealAnchorManager's already loaded result, and the start index
        // is looked up from the incoming id.
        anchors = RealAnchorManager.instance().getAnchors().getAnchors();
        position = RealAnchorManager.instance().getPositionById(anchorId);

        pagerAdapter = new AnchorPagerAdapter(this, this);
        pagerAdapter.setAnchors(anchors);
        // Keeps up to four pages on each side of the current one alive, so nearby anchor pages are
        // not rebuilt on every swipe.
        viewPager.setOffscreenPageLimit(4);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setPageTransformer(false, new PagerTransformer());
        // The start page is set before the change listener is added, so this jump does not call
        // onPageSelected; refreshDetail is called at the end of initViews instead.
        viewPager.setCurrentItem(position);
        viewPager.addOnPageChangeListener(this);

        // Select mode is on only when the config value is exactly 1.
        boolean editMode = ConfigManager.getInstance(this).getRealVoiceEnable() == 1;
        sampleAdapter = new SampleAdapter(this);
        sampleAdapter.setSelectMode(editMode);
        sampleAdapter.setPlayer(new AudioPlayer() {
            @Override
            public void onSampleSelected(String sampleUrl, boolean isActive) {
                // 只负责播放逻辑，不修改 UI
                if (isActive) {
                    // Playback starts only for a sample with a URL.
                    if (!StringChecker.isEmpty(sampleUrl)) {
                        // The player is started only for a non-empty URL, so an entry without
                        // audio stays silent.
                        playSample(sampleUrl);
                    }
                } else {
                    // Turning a sample off stops playback by releasing the shared player.
                    MediaPlayerManager.getInstance().release();
                }
            }
            @Override
            public void onItemClick(int position) {
                // 负责跳转逻辑
                if (position == -1) {
                    // 默认项：显示提示
                    String date = ConfigManager.getInstance(RealAnchorDetailActivity.this).getRealVoiceDate();
                    // The notice text is the configured date followed by a fixed suffix.
                    String message = date + "期间,真人配音停止接单";
                    DialogUtils.showTipDialog(RealAnchorDetailActivity.this, null, message);
                } else {
                    // 真实项：跳转
                    Intent makeIntent = new Intent(RealAnchorDetailActivity.this, MakeActivity.class);
                    // The anchor is picked by the activity's own position field, the current pager
                    // page, because the parameter named position indexes the sample inside that
                    // anchor. For example, on page 2 tapping sample 1 sends anchor 2's sample 1
                    // name and URL.
                    AnchorDetails.AnchorsBean anchorsBean = RealAnchorManager.instance().getAnchors().getAnchors().get(RealAnchorDetailActivity.this.position);
                    RealInfo realInfo = new RealInfo();
                    realInfo.anchorid = anchorsBean.getAnchor().getId();
                    realInfo.anchorname = anchorsBean.getAnchor().getName();
                    realInfo.anchorprice = anchorsBean.getAnchor().getPrice();
                    realInfo.anchorPic = anchorsBean.getAnchor().getIcon();
                    realInfo.samplename = anchorsBean.getSample().get(position).getName();
                    realInfo.sampleurl = anchorsBean.getSample().get(position).getUrl();
                    makeIntent.putExtra("realInfo", realInfo);
                    startActivity(makeIntent);
                    // Finishing here means leaving MakeActivity does not return to this detail
                    // screen.
                    finish();
                }
            }

        });

        sampleList.setAdapter(sampleAdapter);

        refreshDetail();

    }


    private void playSample(String playUrl) {
        // Passing this activity as callback routes completion and the other playback events back
        // to the methods above.
        MediaPlayerManager.getInstance().startPlayer(playUrl, this);
    }

    /**
     * Redraws the detail area for the current position and resets the playing row to -1, so no
     * highlight carries over from the previous anchor.
     */
    private void refreshDetail() {
        introText.setText(anchors.get(position).getAnchor().getDesc());
        // The sample list is read again from the manager rather than from the anchors field,
        // though both come from the same getAnchors() result.
        samples = RealAnchorManager.instance().getAnchors().getAnchors().get(position).getSample();
        sampleAdapter.setSamples(samples);
        sampleAdapter.setPlayingPosition(-1);
        sampleAdapter.notifyDataSetChanged();
        String price = RealAnchorManager.instance().getAnchors().getAnchors().get(position).getAnchor().getPrice();
        priceText.setText(CommonUtils.formatPrice(price));
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // The new page index is stored first, because refreshDetail reads it.
        this.position = position;
        // A sample from the previous anchor is stopped before that anchor's list is replaced.
        MediaPlayerManager.getInstance().release();
        refreshDetail();
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.m_back_iv:
                finish();
                break;
            case R.id.m_make_btn:
                Intent intent = new Intent(this, MakeActivity.class);
                // Unlike a sample tap, this path sends only anchor fields and leaves the RealInfo
                // sample name and URL unset.
                AnchorDetails.AnchorsBean.AnchorBean anchorsBean = RealAnchorManager.instance().getAnchors().getAnchors().get(position).getAnchor();
                RealInfo realInfo = new RealInfo();
                realInfo.anchorid = anchorsBean.getId();
                realInfo.anchorname = anchorsBean.getName();
                realInfo.anchorprice = anchorsBean.getPrice();
                realInfo.anchorPic = anchorsBean.getIcon();
                intent.putExtra("realInfo", realInfo);
                startActivity(intent);
                finish();

                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releasing the player here stops audio from outliving the screen that started it.
        MediaPlayerManager.getInstance().release();
    }

}
