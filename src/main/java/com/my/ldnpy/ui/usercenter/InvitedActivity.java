/*
 * Shows the current user's invited users in two swipeable tabs. It fetches a history list through
 * WithdrawClient.loadStatus and splits it by each entry's lvl value. initView builds two
 * InvitedFragment pages, binds page 0 to directList and page 1 to indirectList, and starts the
 * first load. The refresh link reloads, with a throttle. Both lists are shared with the fragments
 * and refilled in place on each non-empty response, so one response replaces both tabs' contents
 * together.
 */
package com.my.ldnpy.ui.usercenter;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.flyco.tablayout.SlidingTabLayout;
import com.my.ldnpy.R;
import com.my.ldnpy.bl.bizinterface.model.Bills;
import com.my.ldnpy.account.login.WithdrawClient;
import com.my.ldnpy.core.util.CommonUtils;
import com.my.ldnpy.core.util.JsonUtils2;
import com.my.ldnpy.core.util.ToastUtils;
import com.my.ldnpy.ui.fragment.InvitedFragment;
import com.my.ldnpy.ui.main.BaseActivity;

import core.util.common.text.StringChecker;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class InvitedActivity extends BaseActivity {

    private ViewPager viewPager;

    private SlidingTabLayout tabLayout;

    /**
     * Tab labels in page order. Their count must match getCount and the fragments list, because
     * the page index selects both the label and the list.
     */
    private final String[] titles = {"下级用户", "下下级用户"};

    private FragmentPagerAdapter adapter;

    /**
     * Entries whose lvl is "一级代理", shown on page 0. The list is cleared and refilled in place, so
     * a fragment holding this reference keeps seeing the same list object.
     */
    private List<Bills.HistoryBean> directList = new ArrayList<>();

    /**
     * Entries whose lvl is "二级代理", shown on page 1.
     */
    private List<Bills.HistoryBean> indirectList = new ArrayList<>();

    /**
     * One fragment per page, with indexes matching titles. instantiateItem overwrites each entry
     * with the instance the pager actually shows.
     */
    private List<InvitedFragment> fragments = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invited);
        initView();
    }

    private void initView() {
        initStatusBar(findViewById(R.id.m_root_ll));
        tabLayout = findViewById(R.id.stl_);
        viewPager = findViewById(R.id.vp);
        LinearLayout title = findViewById(R.id.m_root_ll);
        findViewById(R.id.back).setOnClickListener(this::onBackClick);
        findViewById(R.id.refresh_tv).setOnClickListener(this::onRefreshClick);
        if (!fragments.isEmpty()) {
            fragments.clear();
        }
        fragments.add(new InvitedFragment());
        fragments.add(new InvitedFragment());
        adapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                // Fixed at two pages, one per title and one per fragment.
                return 2;
            }

            // After recreation the fragment manager may hand back restored fragments instead of
            // calling getItem, so the list tracks the fragments actually shown.
            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                InvitedFragment fragment = (InvitedFragment) super.instantiateItem(container, position);
                fragments.set(position, fragment);
                // Gives the list to a page as soon as it is created or restored, so a page built
                // after the data arrived still receives it.
                fragment.setHistoryList(position == 0 ? directList : indirectList);
                return fragment;
            }
        };
        viewPager.setAdapter(adapter);
        tabLayout.setViewPager(viewPager, titles);
        // Initial load uses type 0, so a successful result shows no toast.
        loadData(0);
    }

    private void onRefreshClick(View view) {
        // Reloads only when isFastClick(3000) reports no recent click. Otherwise a warning toast
        // is shown and no request is sent.
        if (!CommonUtils.isFastClick(3000)) {
            loadData(1);
        } else {
            ToastUtils.show(this, "请不要快速点击");
        }
    }

    // type 1 marks a manual refresh, which is confirmed with a toast
    private void loadData(int type) {
        new WithdrawClient(this).loadStatus(new WithdrawClient.WithdrawCallback() {
            @Override
            public void onFailed(String errMsg) {
                // A failure only shows the message; the lists and tabs keep their previous
                // contents.
                runOnUiThread(() -> ToastUtils.show(InvitedActivity.this, errMsg));
            }

            // The answer arrives on the request's thread; it is handled on the main thread.
            @Override
            public void onSuccess(String result) {
                runOnUiThread(() -> showResult(result));
            }

            private void showResult(String result) {
                List<Bills.HistoryBean> list = null;
                try {
                    JSONObject obj = new JSONObject(result);
                    // getString throws when the response has no "history" key. The catch then
                    // leaves list null.
                    String history = obj.getString("history");
                    if (!StringChecker.isEmptyJson(history)) {
                        list = JsonUtils2.fromJsonList(history, Bills.HistoryBean.class);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // A null or empty result, including a parse failure, keeps the old lists and shows
                // no success toast. For example, three entries, two with lvl "一级代理" and one with
                // "二级代理", leave two rows on page 0 and one on page 1. An entry with any other lvl
                // goes to neither list.
                if (list != null && !list.isEmpty()) {
                    int len = list.size();
                    directList.clear();
                    indirectList.clear();
                    for (int i = 0; i < len; i++) {
                        Bills.HistoryBean bean = list.get(i);
                        if ("一级代理".equals(bean.getLvl())) {
                            directList.add(bean);
                        } else if ("二级代理".equals(bean.getLvl())) {
                            indirectList.add(bean);
                        }
                    }
                    // Passes the refilled lists again to the fragments currently tracked, so the
                    // pages are told about the new contents.
                    fragments.get(0).setHistoryList(directList);
                    fragments.get(1).setHistoryList(indirectList);
                    if (type == 1) {
                        ToastUtils.show(InvitedActivity.this, "刷新成功");
                    }
                }
            }
        });
    }

    private void onBackClick(View view) {
        finish();
    }
}
