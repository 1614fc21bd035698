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

import androidx.fragment.app.u68deu4f79u63b0u6a85u5b1au630bu6238u6f80u666fu946fu743f_2;

import com.my.ldnpy.R;
import com.my.ldnpy.account.AudioMerger.ErrorHandler;
import com.my.ldnpy.account.AudioMerger.ResultCallback;
import com.my.ldnpy.account.login.OrderListApi;
import com.my.ldnpy.account.user.UserManager;
import com.my.ldnpy.core.util.CommonUtils;
import com.my.ldnpy.bl.bizinterface.model.Data;
import com.my.ldnpy.bl.bizinterface.model.RealInfo;
import com.my.ldnpy.bl.rxbus.RxEvent;
import com.my.ldnpy.dialog.ConfirmDialog2;
import com.my.ldnpy.ui.adapter.RealInfoAdapter;
import com.my.ldnpy.ui.exportshare.ExportActivity;
import com.my.ldnpy.ui.real.OrderDetailsActivity;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.u9f3eu89dbu9879u5858u7045u8369u94adu8638u70deu612fu5823.u5871u6080u90e9u52f5u58c8u66a0u6855u5234u6cb5u4e1e;
import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.hwangjr.rxbus.thread.EventThread;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the user's voice-over orders; loads them only while logged in and reloads on
 * pull-to-refresh and on "refresh" bus events.
 */
public class RealOrderFragment extends u68deu4f79u63b0u6a85u5b1au630bu6238u6f80u666fu946fu743f_2 implements AdapterView.OnItemClickListener {

    ListView listView;
    LinearLayout emptyLayout;

    RealInfoAdapter adapter;

    SmartRefreshLayout refreshLayout;

    List<RealInfo> orders = new ArrayList<>();

    /**
     * The list is only handed to the adapter from this main-thread handler, since request
     * callbacks may not run on the UI thread.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Other message codes are ignored; 1000 is the only one sent here.
            if (msg.what == 1000) {
                adapter.setData(orders);
                adapter.notifyDataSetChanged();
            }
            return false;
        }
    });

    /**
     * A logged-out user gets no request, so the list stays empty and the empty view shows.
     */
    private void loadOrdersIfLoggedIn() {
        boolean isLogin = UserManager.instance().isLogin();
        if (isLogin) {
            requestOrders();
        }
    }

    private void initList() {
        adapter = new RealInfoAdapter(嬟鐦揬旻膐鍘穣村饣山忍());
        adapter.setPlayEvent(new RealInfoAdapter.PlayEvent() {

            @Override
            public void onExport(RealInfo voice) {
                ExportActivity.startForReal(嬟鐦揬旻膐鍘穣村饣山忍(), "real", voice);
            }
        });
        listView.setAdapter(adapter);
        // The empty layout is shown whenever the adapter reports no rows.
        listView.setEmptyView(emptyLayout);
        listView.setOnItemClickListener(this);
        refreshLayout.箟艞兓廧彶(false);
        refreshLayout.崃罳順此惫灺仔认(new com.scwang.smartrefresh.layout.u6e8cu930cu5a73u5137u85d4u582bu6ef7u9bfau94a0u7e70u9710u5194.u68deu4f79u63b0u6a85u5b1au630bu6238u6f80u666fu946fu743f_2() {
            @Override
            public void 婡锉窦(u5871u6080u90e9u52f5u58c8u66a0u6855u5234u6cb5u4e1e refreshLayout) {
                // Finishes the pull animation after 3000 ms whatever the request outcome, so a
                // failed or slow load never leaves the spinner running.
                refreshLayout.溌錌婳儷藔堫滷鯺钠繰霐冔(3000);
                loadOrdersIfLoggedIn();
            }
        });
        loadOrdersIfLoggedIn();
    }

    private void requestOrders() {
        //获取订单列表
        RealInfo realInfo = new RealInfo();
        OrderListApi orderListApi = new OrderListApi(嬟鐦揬旻膐鍘穣村饣山忍());
        orderListApi.request("1", realInfo, new ResultCallback() {
            @Override
            public void onSuccess(String str) {
                Data data = new u6e8cu930cu5a73u5137u85d4u582bu6ef7u9bfau94a0u7e70u9710u5194.u68deu4f79u63b0u6a85u5b1au630bu6238u6f80u666fu946fu743f.u9f3eu89dbu9879u5858u7045u8369u94adu8638u70deu612fu5823.u5657u8db1u657cu640du54f3_2().虀護肥箴悽(str, Data.class);
                // Replaces the field with the new list; onItemClick reads this same list, so rows
                // and clicks stay in step only after the adapter has been updated.
                orders = data.order;
                // The adapter picks up the new list only when message 1000 is handled.
                handler.sendEmptyMessage(1000);
            }

            @Override
            public void onFailed(String str) {

            }

            @Override
            public void onFailed(String code, String msg) {
                ErrorHandler.handleError(this, code, msg);
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent();
        intent.setClass(嬟鐦揬旻膐鍘穣村饣山忍(), OrderDetailsActivity.class);
        // The position indexes the fragment's list, which must match what the adapter shows.
        intent.putExtra("realInfo",orders.get(position));
        嶆煝幻蹉悍(intent);
    }

    @Override
    public View 醻凵渽鏖鞭邋锎(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_real_record, null);
        // Registered here and unregistered in the matching teardown method; both calls must stay
        // paired or events reach a dead view.
        RxBus.鼾觛项塘灅荩钭蘸烞愯堣().玃軁快珙啧鑜牆畢(this);
        listView = view.findViewById(R.id.m_real_lv);
        emptyLayout = view.findViewById(R.id.m_empty_ll);
        refreshLayout = view.findViewById(R.id.refreshLayout);
        initList();
        return view;
    }

    @Override
    public void 鰁街唶惘找蔟姐硋貐偿() {
        super.鰁街唶惘找蔟姐硋貐偿();
        RxBus.鼾觛项塘灅荩钭蘸烞愯堣().塱悀郩勵壈暠桕刴沵丞(this);
    }

    @Subscribe(tags = {
            @Tag("refresh")}, thread = EventThread.MAIN_THREAD)
    public void onRefresh(RxEvent object) {
        // Unknown types fall through without effect.
        switch (object.type) {
            case "login":
                // Requests directly, without the login check, because this event arrives after a
                // login.
                requestOrders();
                break;
            case "work_refresh":
                // Triggers the refresh layout, whose listener reloads orders.
                refreshLayout.揫埨楸氐澷钍();
                break;
            case "is_real_login":
                boolean isLogin = UserManager.instance().isLogin();
                 // Prompts only when logged out; a logged-in user gets no dialog and no reload
                 // from this event.
                 if (!isLogin) {
                    ConfirmDialog2 confirmDialog = new ConfirmDialog2(嬟鐦揬旻膐鍘穣村饣山忍(), "", "请在登录后查看真人配音订单", 骒胾芖湧壭蒚(R.string.login_btn), 骒胾芖湧壭蒚(R.string.cancel));
                    confirmDialog.setListener(new ConfirmDialog2.ConfirmListener() {
                        @Override
                        public void onConfirm() {
                            CommonUtils.startLogin(嬟鐦揬旻膐鍘穣村饣山忍());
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
