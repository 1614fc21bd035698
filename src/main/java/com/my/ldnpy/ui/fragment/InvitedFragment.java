/*
 * Shows the invite history as a vertical list, or a hint text when there is nothing to show. Data
 * comes in through setHistoryList: before onCreateView has run it only stores the list in
 * historyList, and onCreateView later replays that stored list through the same method once the
 * views exist. After the first non-empty list, one adapter and layout manager stay attached, and
 * later lists just refill historyList and notify. The login check in onCreateView shows the hint
 * for logged-out users unless a stored list replaces it.
 */
package com.my.ldnpy.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.my.ldnpy.R;
import com.my.ldnpy.core.user.UserManager;
import com.my.ldnpy.bl.bizinterface.model.Bills;
import com.my.ldnpy.ui.adapter.InvitedAdapter;

import java.util.ArrayList;
import java.util.List;

public class InvitedFragment extends Fragment {

    public InvitedFragment() {
        new Handler() {
            @Override
            public void handleMessage(android.os.Message msg) {
                switch (msg.what) {
                    case 1:
                        recyclerView.setVisibility(View.VISIBLE);
                        emptyLayout.setVisibility(View.GONE);
                        Bills pushInfo = (Bills) msg.obj;
                        List<Bills.HistoryBean> histories = pushInfo.getHistory();
                        if (histories == null || histories.isEmpty()) {
                            showEmptyView();
                            return;
                        }
                        adapter.setItems(histories);
                        recyclerView.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                        break;
                    case 2:
                        showEmptyView();
                        break;
                }
            }
        };
    }

    RecyclerView recyclerView;
    ConstraintLayout emptyLayout;
    private List<Bills.HistoryBean> historyList = new ArrayList<>();
    InvitedAdapter adapter;

    View rootView;

    /**
     * Needs rootView and the looked-up views, so it can only run after onCreateView.
     */
    private void showEmptyView() {
        emptyLayout.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        TextView hint = rootView.findViewById(R.id.hint);
        hint.setText("您还没有邀请~");
    }

    /**
     * Only switches to the hint; when logged in it leaves the views as inflated.
     */
    private void updateEmptyState() {
        boolean isLogin = UserManager.getInstance().isLogin();
        if (!isLogin) {
            showEmptyView();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_invited, null);

        recyclerView = rootView.findViewById(R.id.recycler_view);
        emptyLayout = rootView.findViewById(R.id.empty_layout);
        // Runs before the stored list is replayed, so a non-empty stored list overrides the
        // logged-out hint.
        updateEmptyState();
        // A list that arrived before the view was made is shown now.
        if (!historyList.isEmpty()) {
            // A copy is passed because setHistoryList clears historyList before adding the given
            // list; passing historyList itself would empty it and show nothing.
            setHistoryList(new ArrayList<>(historyList));
        }
        return rootView;
    }

    /**
     * Before the view is created the list is only kept. A null or empty list shows the hint and
     * leaves the previous items untouched.
     */
    public void setHistoryList(List<Bills.HistoryBean> list) {
        if (rootView == null) {
            // Not shown yet (the pager makes the page later): kept for onCreateView.
            historyList.clear();
            if (list != null) {
                historyList.addAll(list);
            }
            return;
        }
        // This path does not touch the adapter, so any earlier items stay bound to the now hidden
        // RecyclerView.
        if (list == null || list.isEmpty()) {
            emptyLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            TextView hint = rootView.findViewById(R.id.hint);
            hint.setText("您还没有邀请~");
            return;
        }

        recyclerView.setVisibility(View.VISIBLE);
        emptyLayout.setVisibility(View.GONE);
        historyList.clear();
        historyList.addAll(list);
        // The adapter is created only on the first non-empty list; for example, a second call with
        // 3 items after a first with 5 refills historyList to 3 entries and only notifies.
        if (adapter == null) {
            adapter = new InvitedAdapter(getContext());
            adapter.setItems(historyList);
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            recyclerView.setAdapter(adapter);
        }
        adapter.notifyDataSetChanged();
    }


}
