/*
 * Hosts two pager pages for choosing background music, online and local, and keeps two tab labels
 * in sync with the pager. onCreate sets the layout, then initView binds the views, registers on
 * RxBus and builds the pager from the intent's type. Leaving by system back or by the back icon
 * posts a "no_select_music" event on the "refresh" tag before finishing. A "music" event on the
 * same tag closes the screen. The RxBus registration lasts until onDestroy.
 */
package com.my.ldnpy.ui.bgmusic;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.hwangjr.rxbus.thread.EventThread;
import com.my.ldnpy.R;
import com.my.ldnpy.bl.rxbus.RxEvent;
import com.my.ldnpy.dialog.TipDilalog;
import com.my.ldnpy.ui.adapter.TabPagerAdapter;
import com.my.ldnpy.ui.fragment.LocalMusicFragment;
import com.my.ldnpy.ui.fragment.OnlineFragment;
import com.my.ldnpy.ui.main.BaseActivity;

import java.util.ArrayList;

@SuppressLint("HandlerLeak")
public class SelectMusicActivity extends BaseActivity {
    @BindView(R.id.m_root_ll)
    LinearLayout mRootLl;
    @BindView(R.id.m_online_tv)
    TextView mOnlineTv;
    @BindView(R.id.m_native_tv)
    TextView mNativeTv;
    @BindView(R.id.viewpager)
    ViewPager mViewPager;
    int type;

    ArrayList<Fragment> fragments = new ArrayList<>();

    // 0在线 1本地
    private void selectTab(int type) {
        // Passing 0 as the resource clears the background, so only the chosen tab shows the filled
        // shape and white text, while the other uses the theme colour.
        mOnlineTv.setBackgroundResource(type == 0 ? R.drawable.half_left_theme_5 : 0);
        mOnlineTv.setTextColor(ContextCompat.getColor(this, type == 0 ? R.color.white : R.color.theme_color));

        mNativeTv.setBackgroundResource(type == 1 ? R.drawable.half_right_theme_5 : 0);
        mNativeTv.setTextColor(ContextCompat.getColor(this, type == 1 ? R.color.white : R.color.theme_color));

        mViewPager.setCurrentItem(type);
    }

    private void initView() {
        initStatusBar(findViewById(R.id.m_root_ll));
        // Binding must follow setContentView in onCreate and come before any use of mViewPager or
        // the tab views below.
        ButterKnife.bind(this);
        RxBus.get().register(this);

        // A missing extra defaults to 0, and the same value goes to both pages.
        type = getIntent().getIntExtra("type", 0);
        fragments.add(OnlineFragment.newInstance(type));
        fragments.add(LocalMusicFragment.newInstance(type));


        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());
        adapter.setFragments(fragments);
        mViewPager.setAdapter(adapter);
        mViewPager.setCurrentItem(0);

        // The listener is attached after the first item is set, so selectTab does not run for the
        // starting page, and only later page changes restyle the tabs.
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // A tab click calls selectTab, and its setCurrentItem lands here, so the tabs are
                // restyled a second time with the same position.
                selectTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @Override
    public void onBackPressed() {
        RxBus.get().post("refresh", new RxEvent("no_select_music"));
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selectbgmusic);
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        RxBus.get().unregister(this);
    }

    @Subscribe(thread = EventThread.MAIN_THREAD, tags = @Tag("refresh"))
    public void onRefresh(RxEvent event) {
        // This activity also receives its own "no_select_music" posts on this tag, but they don't
        // match here, so only a "music" action closes the screen.
        if (event.action.equals("music")) {
            finish();
        }
    }

    TipDilalog tipDialog;

    @OnClick({R.id.m_back_iv, R.id.m_online_tv, R.id.m_native_tv, R.id.m_tip_iv})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.m_back_iv:
                RxBus.get().post("refresh", new RxEvent("no_select_music"));
                finish();
                break;
            case R.id.m_online_tv:
                selectTab(0);
                break;
            case R.id.m_native_tv:
                selectTab(1);
                break;
            case R.id.m_tip_iv:
                // The dialog is built on the first tap and reused on later taps.
                if (tipDialog != null) {
                    tipDialog.show();
                } else {
                    tipDialog = new TipDilalog(this);
                    tipDialog.setTitleText("背景音乐使用声明");
                    tipDialog.show();
                }
                break;
        }
    }
}
