/*
 * Shows a list of PersonalInfo entries. onCreate inflates the layout, binds the annotated views,
 * then loadHistory sets the title, reads the "key" string extra from the launching intent, fetches
 * the matching list from the PersonalInfoCache singleton and hands it to a HistoryAdapter shown in
 * the ListView; the back icon finishes the activity.
 */
package com.my.ldnpy.ui.personal;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.my.ldnpy.R;
import com.my.ldnpy.bl.bizinterface.model.PersonalInfo;
import com.my.ldnpy.ui.adapter.HistoryAdapter;
import com.my.ldnpy.ui.main.BaseActivity;

import java.util.List;

public class HistoryActivity extends BaseActivity {
    @BindView(R.id.title_layout)
    RelativeLayout mRootLl;
    @BindView(R.id.m_title_tv)
    TextView mTitleTv;
    @BindView(R.id.m_history_lv)
    ListView mHistoryLv;

    HistoryAdapter adapter;
    String historyKey;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);
        // Must follow setContentView so the bound fields are non-null before loadHistory uses
        // them.
        ButterKnife.bind(this);
        loadHistory();
    }

    private void loadHistory() {
        // mRootLl is the title bar layout handed to the base class's status-bar setup.
        initStatusBar(mRootLl);
        mTitleTv.setText("个人信息收集清单");
        historyKey=getIntent().getStringExtra("key");
        List<PersonalInfo> his=PersonalInfoCache.getInstance().getPersonalInfos(historyKey);
        adapter=new HistoryAdapter(this);
        adapter.setItems(his);
        mHistoryLv.setAdapter(adapter);
    }

    @OnClick({R.id.m_back_iv})
    public void onViewClicked(View view) {
        if(view.getId()==R.id.m_back_iv)
            finish();
    }
}
