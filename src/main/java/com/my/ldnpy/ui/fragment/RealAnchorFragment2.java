/*
 * Shows anchors filtered by the type passed in the fragment arguments, and opens a detail screen
 * for a tapped row. On view creation it reads the cached anchor set from RealAnchorManager. If
 * that cache is empty, it fetches the list through AnchorListApi, prefixes each type, and stores
 * the set before filtering. Both paths put the filtered list in anchors and post message 1001,
 * whose handler hands it to the adapter.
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
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.my.ldnpy.R;
import com.google.gson.Gson;
import com.my.ldnpy.core.callback.ErrorHandler;
import com.my.ldnpy.core.callback.ResultCallback;
import com.my.ldnpy.account.login.AnchorListApi;
import com.my.ldnpy.bl.bizinterface.model.AnchorDetails;
import com.my.ldnpy.bl.tts.RealAnchorManager;
import com.my.ldnpy.ui.adapter.RealAnchorAdapter;
import com.my.ldnpy.ui.real.RealAnchorDetailActivity;

import java.util.List;

public class RealAnchorFragment2 extends Fragment implements AdapterView.OnItemClickListener{
    ListView listView;
    String type;
    RealAnchorAdapter adapter;
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 1001) {
                adapter.setData(anchors);
                adapter.notifyDataSetChanged();
            }
            return false;
        }
    });
    /**
     * The list the adapter shows; onItemClick indexes it by row position, so it must stay the list
     * passed to the adapter.
     */
    private List<AnchorDetails.AnchorsBean> anchors;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_real_list, null);
        listView = (ListView) view.findViewById(R.id.m_real_lv);
        initData();
        return view;
    }

    private void initData() {
        if (getArguments() != null){
            // type stays null unless arguments were set, as newInstance does, and is then passed
            // as-is to getAnchorsByType.
            type = getArguments().getString("type");
        }
        AnchorDetails anchorDetails = RealAnchorManager.instance().getAnchors();
        if (anchorDetails == null || anchorDetails.getAnchors() == null) {
            // No cached set or no anchor list in it, so the list is fetched and filled in later by
            // the callback.
            requestAnchors();
        } else {
            anchors  = RealAnchorManager.instance().getAnchorsByType(type);
            // The message is only queued, so it is handled after the adapter below has been
            // created and attached.
            handler.sendEmptyMessage(1001);
        }
        adapter = new RealAnchorAdapter(getActivity());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    private void requestAnchors() {
        AnchorListApi anchorListApi = new AnchorListApi(getActivity());
        anchorListApi.getAnchorList(null, new ResultCallback() {
            @Override
            public void onSuccess(String str) {
                AnchorDetails anchorDetails = new Gson().fromJson(str, AnchorDetails.class);
                for (int i = 0; i < anchorDetails.getAnchors().size(); i++) {
                    // Each type gets "0," prepended before caching, e.g. "3" becomes "0,3", so
                    // later getAnchorsByType lookups see the prefixed value.
                    String type = "0," + anchorDetails.getAnchors().get(i).getAnchor().getType();
                    anchorDetails.getAnchors().get(i).getAnchor().setType(type);
                }
                RealAnchorManager.instance().setAnchorDetails(anchorDetails);

                // This type is the fragment field from the arguments; the loop's local type is out
                // of scope here.
                anchors = RealAnchorManager.instance().getAnchorsByType(type);
                handler.sendEmptyMessage(1001);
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

    public static RealAnchorFragment2 newInstance(String type) {
        RealAnchorFragment2 fragment = new RealAnchorFragment2();
        Bundle args = new Bundle();
        args.putString("type", type);
        // Stored under the "type" key that initData reads back.
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(getActivity(), RealAnchorDetailActivity.class);
        intent.putExtra("id",anchors.get(position).getAnchor().getId());
        startActivity(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops any queued 1001 message so the adapter is not updated after the fragment is
        // destroyed.
        handler.removeCallbacksAndMessages(null);
    }
}
