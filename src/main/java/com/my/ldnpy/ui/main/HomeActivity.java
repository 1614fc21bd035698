package com.my.ldnpy.ui.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.my.ldnpy.R;

/**
 * The main screen: a bottom bar of tabs; the "index" extra picks the tab that opens.
 */
public class HomeActivity extends BaseActivity implements View.OnClickListener {
    private TextView[] tabs;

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
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].setSelected(i == index);
        }
    }
}
