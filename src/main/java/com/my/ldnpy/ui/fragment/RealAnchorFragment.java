/*
 * Builds a tabbed screen of anchor categories: each category becomes a RealAnchorFragment2 page,
 * and a last tab holds RealOrderFragment. initData takes the categories from RealAnchorManager if
 * it already has them. Otherwise loadAnchorTypes fetches JSON through OrderStatusLoader and puts
 * an "all anchors" entry first. Either way the list lands in anchorTypes and message 1000 is sent
 * to the handler. The handler builds the titles and pages and attaches them to the ViewPager and
 * SlidingTabLayout, and onDestroy drops any message still pending.
 */
package com.my.ldnpy.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.flyco.tablayout.SlidingTabLayout;
import com.google.gson.Gson;
import com.my.ldnpy.R;
import com.my.ldnpy.account.login.OrderStatusLoader;
import com.my.ldnpy.bl.bizinterface.model.AnchorTypes;
import com.my.ldnpy.bl.tts.RealAnchorManager;
import com.my.ldnpy.core.callback.ErrorHandler;
import com.my.ldnpy.core.callback.ResultCallback;
import com.my.ldnpy.ui.adapter.TabPagerAdapter;
import com.my.ldnpy.ui.main.ImmersiveFragment;

import java.util.ArrayList;
import java.util.List;

public class RealAnchorFragment extends ImmersiveFragment {
    ImageView backButton;
    TextView titleView;
    SlidingTabLayout tabLayout;
    ViewPager viewPager;
    List<AnchorTypes.ItemsBean> anchorTypes = new ArrayList<>();
    ArrayList<Fragment> fragments = new ArrayList<>();
    String[] tabTitles;
    // Builds the tab titles and pages once the anchor types are available
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 1000) {
                // One extra slot is kept for the orders tab. With 3 categories, titles 0 to 2 are
                // category names and title 3 is the orders tab, and fragments ends with 4 pages in
                // the same order.
                tabTitles = new String[anchorTypes.size() + 1];
                for (int i = 0; i < anchorTypes.size(); i++) {
                    tabTitles[i] = anchorTypes.get(i).getName();
                    fragments.add(RealAnchorFragment2.newInstance(anchorTypes.get(i).getType()));
                }
                // The last tab lists the user's orders.
                tabTitles[anchorTypes.size()] = "我的订单";
                fragments.add(new RealOrderFragment());
                // Pages are still built when the fragment is detached, but the adapter needs the
                // child fragment manager, which is only usable while the fragment is added.
                if (isAdded()) {
                    TabPagerAdapter pagerAdapter = new TabPagerAdapter(getChildFragmentManager());
                    pagerAdapter.setFragments(fragments);
                    viewPager.setAdapter(pagerAdapter);
                    viewPager.setCurrentItem(0);
                    tabLayout.setViewPager(viewPager, tabTitles);
                }
            }
            return false;
        }
    });

    private void initData() {
        backButton.setVisibility(View.GONE);
        titleView.setText("真人配音");
        AnchorTypes types = RealAnchorManager.instance().getAnchorTypes();
        if (types == null) {
            loadAnchorTypes();
        } else {
            // This cached path uses the items as they are, without the extra first entry added in
            // loadAnchorTypes.
            anchorTypes = types.getItems();
            handler.sendEmptyMessage(1000);
        }
    }

    private void loadAnchorTypes() {
        OrderStatusLoader loader = new OrderStatusLoader(getActivity());
        loader.loadStatus(new ResultCallback() {
            @Override
            public void onSuccess(String data) {
                AnchorTypes types = new Gson().fromJson(data, AnchorTypes.class);
                // This entry, with id and type "0", goes first, so the first tab passes type "0"
                // to RealAnchorFragment2.
                AnchorTypes.ItemsBean all = new AnchorTypes.ItemsBean();
                all.setId("0");
                all.setName("所有主播");
                all.setType("0");
                anchorTypes.clear();
                anchorTypes.add(all);
                anchorTypes.addAll(types.getItems());
                handler.sendEmptyMessage(1000);
            }

            @Override
            public void onFailed(String errMsg) {

            }

            @Override
            public void onFailed(String errMsg, String errorCode) {
                ErrorHandler.handle(this, errMsg, errorCode);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_real_anchor, null);
        backButton = (ImageView) view.findViewById(R.id.m_back_iv);
        titleView = (TextView) view.findViewById(R.id.m_title_tv);
        RelativeLayout titleLayout = (RelativeLayout) view.findViewById(R.id.title_layout);
        tabLayout = (SlidingTabLayout) view.findViewById(R.id.m_slide_tab);
        viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        initImmersionBar(view.findViewById(R.id.m_root_ll));
        initData();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Passing null removes every pending message and callback, so message 1000 cannot set up
        // views after destruction.
        handler.removeCallbacksAndMessages(null);
    }
}
