/*
 * Shows the signed-in user's bill history and lets them apply for an invoice on some bill types.
 * On create, a signed-in user gets a BillsPresenter that loads bills and reports back through
 * onBillsLoaded or onError. Both callbacks post to a Handler that owns every list, empty and
 * loading view change and stores the loaded Bills. Tapping an eligible row opens a bottom dialog
 * with enterprise and person tabs. Submitting checks the fields the chosen tab requires, builds a
 * key:value text, sends it through FeedbackSubmitter, and closes the activity on success.
 */
package com.my.ldnpy.ui.usercenter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.ButterKnife;
import butterknife.OnItemClick;

import com.my.ldnpy.R;
import com.my.ldnpy.HandlerCompat.BillsView;
import com.my.ldnpy.HandlerCompat.ImmersionHelper;
import com.my.ldnpy.account.login.BillsPresenter;
import com.my.ldnpy.account.login.FeedbackSubmitter;
import com.my.ldnpy.core.callback.ErrorHandler;
import com.my.ldnpy.core.callback.ResultCallback;
import com.my.ldnpy.core.user.UserManager;
import com.my.ldnpy.bl.bizinterface.model.Bills;
import com.my.ldnpy.dialog.CustomDialog;
import com.my.ldnpy.ui.adapter.BillAdapter;
import com.my.ldnpy.ui.main.BaseActivity;

public class BillsActivity extends BaseActivity implements BillsPresenter.BillsPresenterView, BillsView {
    /**
     * Set only when the handler gets a loaded-bills message; OnItemClick reads it, so row clicks
     * rely on a list already shown.
     */
    BillsPresenter presenter;
    BillAdapter billsAdapter;
    Bills bills;

    LinearLayout emptyLayout;
    ListView listView;

    /**
     * Launch helper; the plain context start adds no intent flags or extras.
     */
    public static final void start(Context context) {
        Intent intent = new Intent(context, BillsActivity.class);
        context.startActivity(intent);
    }

    /**
     * Compared with equals in the submit listener to pick which fields are required. It starts on
     * the enterprise value, so a submit without touching a tab checks enterprise fields. As a
     * field, it is not reset when the dialog is opened again.
     */
    String buyerType = "企业单位";
    /**
     * This and the fields below are filled from the dialog's EditTexts on every submit and hold
     * the last values entered.
     */
    String invoiceTitle;
    String personNum;
    String personName;
    String idCard;
    String personEmail;
    String enterpriseName;
    String taxNo;
    String enterpriseEmail;
    String mobile;
    String enterprisePhone;
    String enterpriseAddress;
    String bankName;
    String bankAccount;

    /**
     * Built fresh on each valid submit and passed as the content of the feedback request.
     */
    String applyContent;

    /**
     * Builds and shows the invoice dialog for one bill; the bill's trade number and fee go into
     * the submitted text.
     */
    private void showInvoiceDialog(Activity act, Bills.HistoryBean history) {
        CustomDialog.DialogBuilder dialog = new CustomDialog.DialogBuilder<>(act);
        dialog.setLayout(R.layout.dialog_invoice);
        dialog.setGravity(Gravity.BOTTOM);
        dialog.setAnimStyle(R.style.BottomAnimStyle);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        // Only dismisses; the entered values live in the views and are dropped with the dialog.
        dialog.setOnClickListener(R.id.close_iv, (customDialog, view) -> {
            if (customDialog != null)
                customDialog.dismiss();
        });

        TextView enterpriseHeading = (TextView) dialog.findView(R.id.heading_type_enterprise);
        TextView personHeading = (TextView) dialog.findView(R.id.heading_type_person);

        LinearLayout personLayout = (LinearLayout) dialog.findView(R.id.person_ll);
        LinearLayout enterpriseLayout = (LinearLayout) dialog.findView(R.id.enterprise_ll);

        // Each tab listener sets buyerType, gives itself the theme style and the other tab the
        // gray style, and shows only its own form section.
        enterpriseHeading.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                buyerType = "企业单位";
                enterpriseHeading.setBackgroundResource(R.drawable.rect_theme_5);
                enterpriseHeading.setTextColor(ContextCompat.getColor(view.getContext(), R.color.white));
                personHeading.setBackgroundResource(R.drawable.rect_gray_5);
                personHeading.setTextColor(ContextCompat.getColor(view.getContext(), R.color.third_txt));

                personLayout.setVisibility(View.GONE);
                enterpriseLayout.setVisibility(View.VISIBLE);
            }
        });

        personHeading.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                buyerType = "个人用户";
                personHeading.setBackgroundResource(R.drawable.rect_theme_5);
                personHeading.setTextColor(ContextCompat.getColor(view.getContext(), R.color.white));
                enterpriseHeading.setBackgroundResource(R.drawable.rect_gray_5);
                enterpriseHeading.setTextColor(ContextCompat.getColor(view.getContext(), R.color.third_txt));

                personLayout.setVisibility(View.VISIBLE);
                enterpriseLayout.setVisibility(View.GONE);
            }
        });

        EditText personNumEt = (EditText) dialog.findView(R.id.person_num_et);
        EditText personNameEt = (EditText) dialog.findView(R.id.person_name_et);
        EditText personCardEt = (EditText) dialog.findView(R.id.person_card_et);
        EditText personMailboxEt = (EditText) dialog.findView(R.id.person_mailbox_et);

        EditText enterpriseNameEt = (EditText) dialog.findView(R.id.enterprise_name_et);
        EditText enterpriseTaxEt = (EditText) dialog.findView(R.id.enterprise_tax_et);
        EditText enterpriseMailboxEt = (EditText) dialog.findView(R.id.enterprise_mailbox_et);
        EditText enterpriseNumEt = (EditText) dialog.findView(R.id.enterprise_num_et);
        EditText enterprisePhoneEt = (EditText) dialog.findView(R.id.enterprise_phone_et);
        EditText enterpriseAddressEt = (EditText) dialog.findView(R.id.enterprise_address_et);
        EditText enterpriseBankEt = (EditText) dialog.findView(R.id.enterprise_bank_et);
        EditText enterpriseBankNumEt = (EditText) dialog.findView(R.id.enterprise_bank_num_et);

        TextView submitHeading = (TextView) dialog.findView(R.id.apply_for);
        // Reads every field from both sections whatever tab is active, then checks only the active
        // tab's required fields.
        submitHeading.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                personNum = personNumEt.getText().toString();
                personName = personNameEt.getText().toString();
                idCard = personCardEt.getText().toString();
                personEmail = personMailboxEt.getText().toString();
                enterpriseName = enterpriseNameEt.getText().toString();
                taxNo = enterpriseTaxEt.getText().toString();
                enterpriseEmail = enterpriseMailboxEt.getText().toString();
                mobile = enterpriseNumEt.getText().toString();
                enterprisePhone = enterprisePhoneEt.getText().toString();
                enterpriseAddress = enterpriseAddressEt.getText().toString();
                bankName = enterpriseBankEt.getText().toString();
                bankAccount = enterpriseBankNumEt.getText().toString();

                // Only exact empty strings fail; a field holding only spaces passes the check.
                if ("企业单位".equals(buyerType)) {
                    if ("".equals(enterpriseName) || "".equals(taxNo) || "".equals(enterpriseEmail) || "".equals(mobile)) {
                        showToast("请填写完整的信息!");
                        return;
                    }
                    // Enterprise example: "appname:<app name>;bills:<trade
                    // no>;fee:<fee>;抬头名称:<name>;…". Phone, address, bank name and account are
                    // optional but always appended, so empty ones appear as "企业电话:;".
                    applyContent = "appname:" + getString(R.string.app_name)
                            + ";bills:" + history.getTradeno()
                            + ";fee:" + history.getFee()
                            + ";抬头名称:" + enterpriseName
                            + ";税号:" + taxNo
                            + ";email:" + enterpriseEmail
                            + ";手机号:" + mobile
                            + ";企业电话:" + enterprisePhone
                            + ";企业地址:" + enterpriseAddress
                            + ";开户银行:" + bankName
                            + ";银行账号:" + bankAccount;

                    invoiceTitle = mobile;
                } else {
                    // Personal tab requires number, name, ID card and email; the number is not put
                    // in applyContent and goes only in the invoiceTitle argument.
                    if ("".equals(personNum) || "".equals(personName) || "".equals(idCard) || "".equals(personEmail)) {
                        showToast("请填写完整的信息!");
                        return;
                    }
                    applyContent = "appname:" + getString(R.string.app_name)
                            + ";bills:" + history.getTradeno()
                            + ";fee:" + history.getFee()
                            + ";姓名:" + personName
                            + ";身份证:" + idCard
                            + ";email:" + personEmail;
                    invoiceTitle = personNum;
                }
                // The loading indicator stays up until a callback dismisses it.
                showLoading("申请中...");
                FeedbackSubmitter feedbackSubmitter = new FeedbackSubmitter(view.getContext());
                // Arguments are fixed subject "开发票", buyer type, built content, the title value
                // and an empty string.
                feedbackSubmitter.submitFeedback("开发票", buyerType, applyContent, invoiceTitle, "", new ResultCallback() {
                    @Override
                    public void onSuccess(String content) {
                        showToast("申请成功");
                        dismissLoading();

                        // Success closes the whole activity, not just the dialog, returning to the
                        // previous screen.
                        finish();
                    }

                    @Override
                    public void onFailed(String msg, String code) {
                        // Passes this anonymous callback object, not the activity, to
                        // ErrorHandler.
                        ErrorHandler.handle(this, msg, code);
                    }

                    @Override
                    public void onFailed(String msg) {
                        showToast("申请失败");
                        dismissLoading();

                        // On plain failure the activity stays open and only the dialog closes, so
                        // the user is back at the bill list.
                        dialog.dismiss();
                    }
                });
            }
        });

        dialog.show();
    }

    @OnItemClick(R.id.m_bills_lv)
    public void OnItemClick(int pos) {
        Bills.HistoryBean history = bills.getHistory().get(pos);
        String type = history.getType();
        // Only these bill types can be invoiced
        if (!("3".equals(type) || "4".equals(type) || "12".equals(type) || "13".equals(type) || "14".equals(type))){
            return;
        }

        showInvoiceDialog(this, history);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // All view setup is in initView, run after the base class's onCreate.
        super.onCreate(savedInstanceState);

        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Drops queued messages so a late presenter callback cannot touch views after the activity
        // is destroyed.
        handler.removeCallbacksAndMessages(null);
    }

    void initView(){
        setContentView(R.layout.activity_bills_list);
        // Connects the row click listener through BillsActivity_ViewBinding; this needs the
        // content view set first.
        ButterKnife.bind(this);
        initStatusBar(findViewById(R.id.title_layout));

        emptyLayout = findViewById(R.id.empty_layout);
        listView = findViewById(R.id.m_bills_lv);
        // Signed-out users skip loading entirely and see the empty state at once, with the loading
        // view hidden here as the handler would do.
        if (UserManager.getInstance().isLogin()) {
            presenter = new BillsPresenter(this);
            presenter.loadBills(this);
        }else{
            emptyLayout.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
            TextView imageSlogan = (TextView) findViewById(R.id.hint);
            imageSlogan.setText(getText(R.string.empty_bill));

            findViewById(R.id.loading_layout).setVisibility(View.GONE);
        }

        // Back button only finishes this activity.
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    // what: 1 = bills loaded, 2 = nothing to show, 3 = only hide the loading view
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The handler's messages replace the three views' visibility in a fixed order, so
            // whichever message arrives last decides the screen.
            switch (msg.what) {
                case 1:
                    findViewById(R.id.loading_layout).setVisibility(View.GONE);

                    listView.setVisibility(View.VISIBLE);
                    emptyLayout.setVisibility(View.GONE);

                    bills = (Bills) msg.obj;
                    // A new adapter is built per message rather than updating the old one, so the
                    // list always matches the latest Bills.
                    billsAdapter = new BillAdapter(bills, BillsActivity.this);
                    listView.setAdapter(billsAdapter);
                    billsAdapter.notifyDataSetChanged();
                    break;
                case 2:
                    findViewById(R.id.loading_layout).setVisibility(View.GONE);
                    // The hint text is always the fixed empty-bill string; the message's obj is
                    // not read here.
                    emptyLayout.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);

                    TextView imageSlogan = (TextView) findViewById(R.id.hint);
                    imageSlogan.setText(getText(R.string.empty_bill));
                    break;
                case 3:
                    findViewById(R.id.loading_layout).setVisibility(View.GONE);
                    break;
            }
        }
    };

    /**
     * Posts what 1 with the Bills as obj for the handler to show; sendToTarget queues it on the
     * handler's looper.
     */
    @Override
    public void onBillsLoaded(Bills myBills) {
        // An empty history posts nothing, so with this path alone the loading view stays visible;
        // the empty state must come through onError.
        if (myBills.getHistory().size() == 0)
            return;
        Message message = handler.obtainMessage();
        message.obj = myBills;
        message.what = 1;
        message.sendToTarget();
    }

    @Override
    public void onError(String hint) {
        // Posts what 2 so the handler shows the empty state.
        Message message = handler.obtainMessage();
        message.obj = hint;
        message.what = 2;
        message.sendToTarget();
    }

    @Override
    public void showToast(CharSequence msg) {
        ImmersionHelper.showToast(this, msg);
    }
}
