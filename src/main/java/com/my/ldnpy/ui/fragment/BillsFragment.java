/*
 * Shows a bill history list, or only an image when the type argument is 0. For other types it
 * reads a JSON list of entries saved in preferences under "PayBillsData". If that list is missing
 * or dated another day, it is replaced with 20 randomly priced entries dated today and saved back.
 * The list is then handed to BillsAdapter. initView does all of this from onCreateView, so the
 * list is checked again each time the view is created.
 */
package com.my.ldnpy.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.my.ldnpy.R;
import com.my.ldnpy.core.util.PhoneUtils;
import com.my.ldnpy.bl.bizinterface.model.Bills;
import com.my.ldnpy.ui.adapter.BillsAdapter;

import core.util.common.PrefsUtils;
import core.util.common.text.StringChecker;

import java.util.ArrayList;

public class BillsFragment extends Fragment {
    ArrayList<Bills.HistoryBean> histories = new ArrayList<>();
    private RecyclerView recyclerView;
    private View rootView;
    private ImageView imageView;
    private BillsAdapter adapter;
    private int type;

    /**
     * Stores type in the arguments so it survives recreation; initView reads it back with
     * getArguments(), which is null unless the fragment was made here.
     */
    public static BillsFragment newInstance(int type) {

        BillsFragment fragment = new BillsFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    private void initView() {
        imageView = rootView.findViewById(R.id.how_to_make_money_iv);
        recyclerView = rootView.findViewById(R.id.m_bills_lv);
        type = getArguments().getInt("type", 0);
        adapter = new BillsAdapter(getContext());
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        if (type == 0) {
            imageView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            String bills = (String) PrefsUtils.get(getContext() ,"PayBillsData","");
            // The time in seconds, not milliseconds, is passed as a string to formatTime with a
            // yyyy-MM-dd pattern. Entries are compared only by this date string, so every entry
            // made on one day matches.
            long time = System.currentTimeMillis() / 1000;
            String timeStr = PhoneUtils.formatTime(time + "", "yyyy-MM-dd");
            Gson commonUtils = new Gson();
            // Nothing stored yet: generate 20 entries dated today
            if (StringChecker.isEmpty(bills)) {
                Bills.HistoryBean historyBean;
                for (int num = 0; num < 20; num++) {
                    // Math.random()*20+1 lies in [1, 21), so rounding gives 1 to 21 and fees from
                    // "100" to "2100", stored as strings.
                    int m = (int) Math.round(Math.random() * 20 + 1);
                    historyBean = new Bills.HistoryBean();
                    historyBean.setTime(timeStr);
                    historyBean.setFee(m * 100 + "");
                    histories.add(historyBean);
                }
                PrefsUtils.put(getContext(), "PayBillsData", commonUtils.toJson(histories));
            } else {
                histories = commonUtils.fromJson(bills, new TypeToken<ArrayList<Bills.HistoryBean>>() {}.getType());
                // Only the first entry's date is checked, since all 20 entries are stamped with
                // the same date; this assumes the stored list is not empty.
                Bills.HistoryBean historyBean = histories.get(0);
                // Stored entries are from another day: regenerate them
                if (!timeStr.equals(historyBean.getTime())) {
                    histories.clear();
                    for (int num = 0; num < 20; num++) {
                        // Here rounding Math.random()*20 gives 0 to 20, so fees run from "0" to
                        // "2000".
                        int m = (int) Math.round(Math.random() * 20);
                        historyBean = new Bills.HistoryBean();
                        historyBean.setTime(timeStr);
                        historyBean.setFee(m * 100 + "");
                        histories.add(historyBean);
                    }
                    PrefsUtils.put(getContext(), "PayBillsData", commonUtils.toJson(histories));
                }
            }
            imageView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            adapter.setHistory(histories);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_invite_to_earn_cash, null);
        initView();
        return rootView;
    }
}
