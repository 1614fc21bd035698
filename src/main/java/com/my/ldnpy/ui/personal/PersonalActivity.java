/*
 * Shows three lists, for personal, usage and device items, each backed by its own PersonalAdapter
 * built from a fixed title array. A tap on any row goes to openDetail, which turns the list and
 * row into one integer. openDetail then starts Personal2Activity with that integer as the "type"
 * extra. Fields are injected by ButterKnife in onCreate, so view setup has to come after binding.
 */
package com.my.ldnpy.ui.personal;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnItemClick;

import com.my.ldnpy.R;
import com.my.ldnpy.ui.adapter.PersonalAdapter;
import com.my.ldnpy.ui.main.BaseActivity;

public class PersonalActivity extends BaseActivity {

    @BindView(R.id.title_layout)
    RelativeLayout mRootLl;

    @BindView(R.id.m_title_tv)
    TextView mTitleTv;

    @BindView(R.id.m_personal_lv)
    ListView mPersonalLv;

    @BindView(R.id.m_use_lv)
    ListView mUseLv;

    @BindView(R.id.m_device_lv)
    ListView mDeviceLv;

    PersonalAdapter personalAdapter;
    PersonalAdapter useAdapter;
    PersonalAdapter deviceAdapter;

    String[] personalTitles = {"用户基本信息"};
    String[] useTitles = {"使用记录", "设备内容读取"};
    String[] deviceTitles = {"设备属性信息"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal);
        // Until bind runs, every @BindView field is null, so initViews must stay after this call.
        ButterKnife.bind(this);

        initViews();
    }

    @OnClick({R.id.m_back_iv})
    public void onViewClicked(View view) {
        if (view.getId() == R.id.m_back_iv) {
            finish();
        }
    }

    private void initViews() {
        initStatusBar(mRootLl);

        mTitleTv.setText("个人信息收集清单");

        // Each list gets its own adapter instance, so the three lists keep separate data arrays
        // while sharing the same type setting.
        personalAdapter = new PersonalAdapter(this);
        personalAdapter.setData(personalTitles);
        personalAdapter.setType(1);
        mPersonalLv.setAdapter(personalAdapter);

        useAdapter = new PersonalAdapter(this);
        useAdapter.setData(useTitles);
        useAdapter.setType(1);
        mUseLv.setAdapter(useAdapter);

        deviceAdapter = new PersonalAdapter(this);
        deviceAdapter.setData(deviceTitles);
        deviceAdapter.setType(1);
        mDeviceLv.setAdapter(deviceAdapter);
    }

    // type: 0 = personal info, 1-2 = use list items, 3 = device info
    private void openDetail(int type) {
        Intent intent = new Intent(this, Personal2Activity.class);
        intent.putExtra("type", type);
        startActivity(intent);
    }

    @OnItemClick({R.id.m_personal_lv})
    public void OnPersonalItemClick(int position)
    {
        // The position is ignored: the personal list has one title, so its single row always opens
        // detail type 0.
        openDetail(0);
    }

    @OnItemClick({R.id.m_use_lv})
    public void OnUseItemClick(int position)
    {
        // The row is shifted by one, so row 0 opens type 1 and row 1 opens type 2.
        openDetail(position+1);
    }

    @OnItemClick({R.id.m_device_lv})
    public void OnDeviceItemClick(int position)
    {
        // The offset puts device rows after the usage rows: the single row 0 opens type 3, and
        // added device titles would continue at 4.
        openDetail(position+3);
    }

}
