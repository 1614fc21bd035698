package com.my.ldnpy.ui.personal;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.my.ldnpy.R;
import com.my.ldnpy.ui.main.BaseActivity;
import com.my.ldnpy.ui.adapter.PersonalAdapter;

import java.util.ArrayList;
import java.util.List;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import core.util.common.PrefsUtils;

/**
 * One part of the personal-information list (extra "type" from PersonalActivity: 0 user info,
 * 1 use records, 2 device content read, 3 device attributes): each key collected and how often;
 * a row opens HistoryActivity with its key. The logins (type 0) are counted by LoginManager in
 * PrefsUtils; the rest are PersonalInfo lists in PersonalInfoCache.
 */
public class Personal2Activity extends BaseActivity {

    @BindView(R.id.title_layout)
    RelativeLayout mRootLl;

    @BindView(R.id.m_title_tv)
    TextView mTitleTv;

    @BindView(R.id.m_personal_lv)
    ListView mPersonalLv;

    @BindView(R.id.m_name_tv)
    TextView mNameTv;

    /**
     * TITLES and KEYS are both indexed by type and must keep the same length.
     */
    static final String[] TITLES = {"用户基本信息", "使用记录", "设备内容读取", "设备属性信息"};
    static final String[][] KEYS = {
            {PersonalInfoCache.userInfoPhoneKey, PersonalInfoCache.userInfoThirdKey},
            {PersonalInfoCache.systemLogKey, PersonalInfoCache.packageInfoKey},
            {PersonalInfoCache.clipboardKey},
            {PersonalInfoCache.systemVersionKey, PersonalInfoCache.screenDisplayKey, PersonalInfoCache.modelKey,
                    PersonalInfoCache.oaidKey, PersonalInfoCache.androidIdKey, PersonalInfoCache.snKey,
                    PersonalInfoCache.ipInfoKey, PersonalInfoCache.wifiStatusKey}};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal2);
        ButterKnife.bind(this);
        initStatusBar(mRootLl);

        int type = getIntent().getIntExtra("type", 0);
        // An unknown type falls back to 0.
        if (type < 0 || type >= TITLES.length) {
            type = 0;
        }
        mTitleTv.setText(TITLES[type]);
        mNameTv.setText(TITLES[type]);

        List<String> rows = new ArrayList<>();
        final List<String> keys = new ArrayList<>();
        for (String key : KEYS[type]) {
            // For type 0 the count is an int stored under the key; for the other types it is the
            // size of that key's cached list.
            int count = type == 0 ? (Integer) PrefsUtils.get(this, key, 0)
                    : PersonalInfoCache.getInstance().getPersonalInfos(key).size();
            // Keys never collected are left out. keys stays in step with rows, so a row's position
            // is also its key's index.
            if (count > 0) {
                rows.add(key + "：已收集" + count + "次");
                keys.add(key);
            }
        }
        // The placeholder row has no key, so tapping it does nothing.
        if (rows.isEmpty()) {
            rows.add("暂无收集记录");
        }
        PersonalAdapter adapter = new PersonalAdapter(this);
        adapter.setType(2);
        adapter.setData(rows.toArray(new String[0]));
        mPersonalLv.setAdapter(adapter);
        mPersonalLv.setOnItemClickListener((parent, view, position, id) -> {
            // Skips the placeholder row, whose position is past the keys.
            if (position < keys.size()) {
                startActivity(new Intent(this, HistoryActivity.class).putExtra("key", keys.get(position)));
            }
        });
    }

    @OnClick({R.id.m_back_iv})
    public void onViewClicked(View view) {
        finish();
    }
}
