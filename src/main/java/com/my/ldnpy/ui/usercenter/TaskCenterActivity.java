package com.my.ldnpy.ui.usercenter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;

import com.my.ldnpy.R;
import com.my.ldnpy.account.login.SignProvider;
import com.my.ldnpy.bl.bizinterface.model.SignInfos;
import com.my.ldnpy.core.callback.ErrorHandler;
import com.my.ldnpy.core.callback.ResultCallback;
import com.my.ldnpy.core.user.UserManager;
import com.my.ldnpy.core.util.JsonUtils2;
import com.my.ldnpy.core.util.ToastUtils;
import com.my.ldnpy.ui.adapter.SignAdapter;
import com.my.ldnpy.ui.main.BaseActivity;

/**
 * The task center (赚取金币): the week's daily sign-in list and the sign-in button. Type "0" asks
 * the server for the week, type "1" signs in for today; a second sign-in the same day is refused
 * with the server's message.
 */
public class TaskCenterActivity extends BaseActivity implements View.OnClickListener {
    GridView signGrid;
    SignAdapter signAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_center);
        initStatusBar(findViewById(R.id.title_layout));
        signGrid = findViewById(R.id.m_sign_gv);
        signAdapter = new SignAdapter(this);
        signGrid.setAdapter(signAdapter);
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.m_sign_tv).setOnClickListener(this);
        // The week is fetched only here, in onCreate, and only when signed in; otherwise the grid
        // stays empty.
        if (UserManager.getInstance().isLogin()) {
            loadSigns();
        }
    }

    private void loadSigns() {
        new SignProvider(this).getSign(new ResultCallback() {
            @Override
            public void onSuccess(String sign) {
                // Adapter changes and toasts are moved onto the main thread, whichever thread
                // SignProvider answers on.
                runOnUiThread(() -> {
                    // The reply is a JSON list of SignInfos and replaces the adapter's whole list.
                    signAdapter.setSigns(JsonUtils2.fromJsonList(sign, SignInfos.class));
                    signAdapter.notifyDataSetChanged();
                });
            }

            @Override
            public void onFailed(String msg) {
                runOnUiThread(() -> ToastUtils.show(TaskCenterActivity.this, msg));
            }

            @Override
            public void onFailed(String code, String msg) {
                // Coded failures go to ErrorHandler, with no toast from this screen.
                ErrorHandler.handle(this, code, msg);
            }
        }, "0");
    }

    /**
     * Type "1" signs in. The reply is the updated week, so the grid is refreshed from it without a
     * second "0" request.
     */
    private void signIn() {
        new SignProvider(this).getSign(new ResultCallback() {
            @Override
            public void onSuccess(String sign) {
                runOnUiThread(() -> {
                    ToastUtils.show(TaskCenterActivity.this, "签到成功");
                    signAdapter.setSigns(JsonUtils2.fromJsonList(sign, SignInfos.class));
                    signAdapter.notifyDataSetChanged();
                });
            }

            @Override
            public void onFailed(String msg) {
                runOnUiThread(() -> ToastUtils.show(TaskCenterActivity.this, msg));
            }

            @Override
            public void onFailed(String code, String msg) {
                ErrorHandler.handle(this, code, msg);
            }
        }, "1");
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.back) {
            finish();
        } else if (id == R.id.m_sign_tv) {
            // Signing in needs an account. Without one, LoginActivity opens and no request is
            // made.
            if (!UserManager.getInstance().isLogin()) {
                startActivity(new Intent(this, LoginActivity.class));
                return;
            }
            signIn();
        }
    }
}
