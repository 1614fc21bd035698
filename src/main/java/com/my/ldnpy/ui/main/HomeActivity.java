package com.my.ldnpy.ui.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.my.ldnpy.R;
import com.my.ldnpy.ui.fragment.HomeFragment;
import com.my.ldnpy.ui.fragment.WorksFragment;
import com.my.ldnpy.ui.fragment.RealAnchorFragment;
import com.my.ldnpy.ui.fragment.UserCenterFragment;

/**
 * The main screen: a bottom bar of tabs over their fragments (dub, works, human voice, account);
 * the "index" extra picks the tab that opens.
 */
public class HomeActivity extends BaseActivity implements View.OnClickListener {
    private TextView[] tabs;
    private final Fragment[] fragments = new Fragment[4];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        tabs = new TextView[]{findViewById(R.id.tab_home), findViewById(R.id.tab_media),
                findViewById(R.id.tab_real), findViewById(R.id.tab_user)};
        for (TextView tab : tabs) {
            tab.setOnClickListener(this);
        }
        selectTab(getIntent().getIntExtra("index", 0));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        selectTab(intent.getIntExtra("index", 0));
    }

    @Override
    public void onClick(View v) {
        for (int i = 0; i < tabs.length; i++) {
            if (tabs[i] == v) {
                selectTab(i);
            }
        }
    }

    private void selectTab(int index) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].setSelected(i == index);
            if (fragments[i] == null) {
                fragments[i] = getSupportFragmentManager().findFragmentByTag("tab" + i);
            }
            if (i == index && fragments[i] == null) {
                fragments[i] = createFragment(i);
                transaction.add(R.id.home_container, fragments[i], "tab" + i);
            } else if (i == index) {
                transaction.show(fragments[i]);
            } else if (fragments[i] != null) {
                transaction.hide(fragments[i]);
            }
        }
        transaction.commitAllowingStateLoss();
    }

    private static Fragment createFragment(int index) {
        switch (index) {
            case 1:
                return new WorksFragment();
            case 2:
                return new RealAnchorFragment();
            case 3:
                return new UserCenterFragment();
            default:
                return new HomeFragment();
        }
    }
}
