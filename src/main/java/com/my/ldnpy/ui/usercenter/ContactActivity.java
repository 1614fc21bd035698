/*
 * Shows a contact screen: it inflates the activity_contact layout, passes its root layout to the
 * base class's status-bar setup, sets the title text, and closes itself when the back image is
 * tapped.
 */
package com.my.ldnpy.ui.usercenter;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.my.ldnpy.R;
import com.my.ldnpy.ui.main.BaseActivity;

public class ContactActivity extends BaseActivity implements View.OnClickListener {
    ImageView backImage;
    TextView titleText;
    LinearLayout rootLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact);

        initViews();
    }

    private void initViews() {
        rootLayout = findViewById(R.id.m_root_ll);
        backImage = findViewById(R.id.m_back_iv);
        titleText = findViewById(R.id.m_title_tv);

        // rootLayout is passed in here, so it must be looked up before this call or null would be
        // handed over.
        initStatusBar(rootLayout);

        titleText.setText("联系我们");
        backImage.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the back image is registered with this listener; any other id falls through with no
        // action.
        switch (v.getId()){
            case R.id.m_back_iv:
                finish();
                break;
        }
    }
}
