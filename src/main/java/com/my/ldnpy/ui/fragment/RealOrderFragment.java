/*
 * Shows the logged-in user's order list with pull-to-refresh, and lets a row open its details or
 * be exported. initList builds the adapter, wires the empty view and refresh listener, then loads
 * orders if a user is logged in. requestOrders fetches through OrderListApi, replaces orders with
 * the parsed list and posts message 1000 so the handler pushes it into the adapter. Between
 * onCreateView and onDestroy the fragment also takes RxBus "refresh" events, which reload after
 * login, start an auto-refresh, or ask a logged-out user to log in.
 */
package com.my.ldnpy.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.my.ldnpy.R;
import com.my.ldnpy.core.callback.ErrorHandler;
import com.my.ldnpy.core.callback.ResultCallback;
import com.my.ldnpy.account.login.OrderListApi;
import com.my.ldnpy.core.user.UserManager;
import com.my.ldnpy.core.util.CommonUtils;
import com.my.ldnpy.bl.bizinterface.model.Data;
import com.my.ldnpy.bl.bizinterface.model.RealInfo;
import com.my.ldnpy.bl.rxbus.RxEvent;
import com.my.ldnpy.dialog.ConfirmDialog2;
import com.my.ldnpy.ui.adapter.RealInfoAdapter;
import com.my.ldnpy.ui.exportshare.ExportActivity;
import com.my.ldnpy.ui.real.OrderDetailsActivity;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.google.gson.Gson;
import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.hwangjr.rxbus.thread.EventThread;

import java.util.ArrayList;
import java.util.List;

public class RealOrderFragment extends Fragment implements AdapterView.OnItemClickListener {

    ListView listView;
    LinearLayout emptyLayout;

    RealInfoAdapter adapter;

    SmartRefreshLayout refreshLayout;

    /**
     * Starts empty and is replaced, not appended to, by each successful request; onItemClick
     * indexes it by row position.
     */
    List<RealInfo> orders = new ArrayList<>();

    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Message 1000 copies the current orders into the adapter and redraws.
            if (msg.what == 1000) {
                adapter.setData(orders);
                adapter.notifyDataSetChanged();
            }
            return false;
        }
    });

    private void loadOrdersIfLoggedIn() {
        boolean isLogin = UserManager.instance().isLogin();
        // Without a login no request is sent, so the list keeps what it showed before, or the
        // empty view if nothing.
        if (isLogin) {
            requestOrders();
        }
    }

    private void initList() {
        adapter = new RealInfoAdapter(getActivity());
        adapter.setPlayEvent(new RealInfoAdapter.PlayEvent() {

            @Override
            public void onExport(RealInfo voice) {
                // A row's export action opens ExportActivity with that row's order, tagged "real".
                ExportActivity.startForReal(getActivity(), "real", voice);
            }
        });
        listView.setAdapter(adapter);
        // The empty layout replaces the list while the adapter has no rows.
        listView.setEmptyView(emptyLayout);
        listView.setOnItemClickListener(this);
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Ends the refresh indicator after a fixed 3000 ms delay, whether or not the
                // request below has returned.
                refreshLayout.finishRefresh(3000);
                loadOrdersIfLoggedIn();
            }
        });
        loadOrdersIfLoggedIn();
    }

    private void requestOrders() {
        //获取订单列表
        RealInfo realInfo = new RealInfo();
        OrderListApi orderListApi = new OrderListApi(getActivity());
        orderListApi.request("1", realInfo, new ResultCallback() {
            @Override
            public void onSuccess(String str) {
                Data data = new Gson().fromJson(str, Data.class);
                // The parsed list replaces orders wholesale, and the adapter update is posted to
                // the handler rather than done here.
                orders = data.order;
                handler.sendEmptyMessage(1000);
            }

            @Override
            public void onFailed(String str) {

            }

            @Override
            public void onFailed(String code, String msg) {
                ErrorHandler.handle(this, code, msg);
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent();
        intent.setClass(getActivity(), OrderDetailsActivity.class);
        // The whole RealInfo at the tapped position is passed as the "realInfo" extra.
        intent.putExtra("realInfo",orders.get(position));
        startActivity(intent);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_real_record, null);
        // Paired with the unregister in onDestroy, so refresh events reach this fragment only
        // between these two points.
        RxBus.get().register(this);
        listView = view.findViewById(R.id.m_real_lv);
        emptyLayout = view.findViewById(R.id.m_empty_ll);
        refreshLayout = view.findViewById(R.id.refreshLayout);
        initList();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        RxBus.get().unregister(this);
    }

    /**
     * Runs on the main thread, so it may touch views and show dialogs directly; actions other than
     * the three cases are ignored.
     */
    @Subscribe(tags = {
            @Tag("refresh")}, thread = EventThread.MAIN_THREAD)
    public void onRefresh(RxEvent object) {
        switch (object.action) {
            case "login":
                // A "login" event fetches directly, skipping the login check in
                // loadOrdersIfLoggedIn.
                requestOrders();
                break;
            case "work_refresh":
                refreshLayout.autoRefresh();
                break;
            case "is_real_login":
                // Only a logged-out user gets the dialog; confirming opens the login flow and
                // cancelling does nothing.
                boolean isLogin = UserManager.instance().isLogin();
                 if (!isLogin) {
                    ConfirmDialog2 confirmDialog = new ConfirmDialog2(getActivity(), "", "请在登录后查看真人配音订单", getString(R.string.login_btn), getString(R.string.cancel));
                    confirmDialog.setListener(new ConfirmDialog2.ConfirmListener() {
                        @Override
                        public void onConfirm() {
                            CommonUtils.goLogin(getActivity());
                        }

                        @Override
                        public void onCancel() {
                        }
                    });
                    confirmDialog.show();
                 }
                break;
        }
    }
}
