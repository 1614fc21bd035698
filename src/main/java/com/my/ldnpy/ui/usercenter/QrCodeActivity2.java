/*
 * Shows a QR code image and two commission-rate lines, then offers a share dialog once the image
 * is on screen. onCreate inflates the layout and calls initViews, which fills the rate texts from
 * a semicolon-separated config string, creates the storage directory, wires the back and share
 * buttons and starts loadQrCode. loadQrCode first fetches a URL and then a bitmap; the bitmap is
 * shown on the UI thread and checkSharePermission runs. The permission callback sets qrReady,
 * which the share button depends on. onDestroy deletes the file at qrCodePath.
 */
package com.my.ldnpy.ui.usercenter;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.my.ldnpy.R;
import com.my.ldnpy.core.callback.ChargeCallback;
import com.my.ldnpy.core.callback.ErrorHandler;
import com.my.ldnpy.core.callback.ResultCallback;
import com.my.ldnpy.config.settings.ConfigManager;
import com.my.ldnpy.account.login.NoOpReporter;
import com.my.ldnpy.core.login.ShareHelper;
import com.my.ldnpy.core.util.StoragePaths;
import com.my.ldnpy.core.util.CommonUtils;
import com.my.ldnpy.core.util.PhoneUtils;
import com.my.ldnpy.core.util.ToastUtils;
import com.my.ldnpy.dialog.ShareDialog;
import com.my.ldnpy.ui.main.BaseActivity;

import java.io.File;

public class QrCodeActivity2 extends BaseActivity implements View.OnClickListener {
    ImageView qrImageView;
    ImageView backImageView;
    ImageView shareImageView;
    /**
     * Read from StoragePaths.getCachePath once, when the activity object is built; onDestroy
     * deletes the file at this path.
     */
    String qrCodePath = StoragePaths.getCachePath() ;
    private TextView tierOneRateView;
    private TextView tierTwoRateView;
    /**
     * Set to true only inside the permission callback in checkSharePermission; before that, a tap
     * on the share button shows a failure toast and closes the screen.
     */
    boolean qrReady = false ;
    ConstraintLayout rootLayout;
    /**
     * Cancel handler for the dialog opened from the share button in onClick; cancelling that
     * dialog closes the whole screen.
     */
    private void closeActivity(View view){
        finish();
    }

    private void initViews() {
        // The "qrcode" extra is read but its value is discarded.
        getIntent().getStringExtra("qrcode");
        qrImageView = findViewById(R.id.m_qr_iv);
        backImageView = findViewById(R.id.m_back_iv);
        rootLayout = findViewById(R.id.layout);
        shareImageView = findViewById(R.id.m_share_iv);
        tierOneRateView = (TextView) findViewById(R.id.tier_one_commission_rate_tv);
        tierTwoRateView= (TextView) findViewById(R.id.tier_two_commission_rate_tv);
        String strProxyReward = ConfigManager.getInstance(this).getProxyReward() ;
        // At least two ";"-separated entries are needed: "0.1;0.05" gives rewards[0]="0.1" and
        // rewards[1]="0.05", while a value with no ";" yields one element, and rewards[1] throws
        // ArrayIndexOutOfBoundsException.
        String[] rewards = strProxyReward.split(";") ;
        // Each rate is passed to CommonUtils.calculateRate with "100" and 0 before being placed into
        // the localized template.
        String tierOneStrRate = String.format(getString(R.string.lower_commission_rate), CommonUtils.calculateRate(rewards[0],"100",0)) ;
        String tierTwoStrRate = String.format(getString(R.string.subordinate_commission_rate), CommonUtils.calculateRate(rewards[1],"100",0)) ;

        // Highlight the last three characters of each rate text
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(getResources().getColor(R.color.base_red));
        SpannableStringBuilder tierOneBuilder = new SpannableStringBuilder(tierOneStrRate) ;
        // The span runs from length-3 to length, so formatted text shorter than three characters
        // gives a negative start and setSpan throws.
        tierOneBuilder.setSpan(colorSpan, tierOneStrRate.length() - 3, tierOneStrRate.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tierOneRateView.setMovementMethod(LinkMovementMethod.getInstance());
        tierOneRateView.setText(tierOneBuilder);

        SpannableStringBuilder tierTwoBuilder = new SpannableStringBuilder(tierTwoStrRate) ;
        tierTwoBuilder.setSpan(colorSpan, tierTwoStrRate.length() - 3, tierTwoStrRate.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tierTwoRateView.setMovementMethod(LinkMovementMethod.getInstance());
        tierTwoRateView.setText(tierTwoBuilder);

        // The storage directory is created if absent before loadQrCode runs; the boolean returned
        // by mkdirs is not checked.
        File folder = new File(StoragePaths.getStorageDir()) ;
        if(!folder.exists()){
            folder.mkdirs() ;
        }


        backImageView.setOnClickListener(this);
        shareImageView.setOnClickListener(this);
        // Called last, so both click listeners are already set when the asynchronous load starts.
        loadQrCode();
    }


    /**
     * Passes rootLayout's position from PhoneUtils.getViewPosition along with a callback; the int
     * code given to onClick is ignored. Any exception from the check is printed and swallowed,
     * which leaves qrReady false.
     */
    private void checkSharePermission(){
        try{
            PhoneUtils.checkPermission(PhoneUtils.getViewPosition(rootLayout),
                    this, new ChargeCallback() {
                        @Override
                        public void onClick(int code) {
                            qrReady = true ;
                            ShareDialog shareDialog = new ShareDialog(QrCodeActivity2.this) ;
                            shareDialog.setCancelable(false);
                            shareDialog.setCancelListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    onDialogCancel(v);
                                }
                            });
                            shareDialog.show() ;
                        }

                        // Finishes the enclosing activity, so cancelling this non-cancelable
                        // dialog leaves the screen.
                        private void onDialogCancel(View view){
                            finish();
                        }
                    });
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * Two asynchronous stages: fetchQrCode yields a URL, and setShareInfo turns that URL into a
     * bitmap. The one-argument onFailed does nothing, so that failure leaves the image empty and
     * qrReady false.
     */
    private void loadQrCode(){
        ShareHelper shareHelper = new ShareHelper(this) ;
        shareHelper.fetchQrCode(new ResultCallback() {
            @Override
            public void onFailed(String code) {

            }

            @Override
            public void onFailed(String code, String message) {
                // Here this is the anonymous ResultCallback, not the activity.
                ErrorHandler.handle(this, code, message);

            }

            @Override
            public void onSuccess(String url) {
                shareHelper.setShareInfo(url, new ShareHelper.BitmapCallback() {

                    @Override
                    public void onBitmapLoaded(final Bitmap bitmap) {
                        // The image view and the dialog are touched inside runOnUiThread, because
                        // views must be changed on the main thread.
                        QrCodeActivity2.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                qrImageView.setImageBitmap(bitmap);
                                // A screen left before the image came shows no share dialog.
                                if (!isFinishing()) {
                                    checkSharePermission();
                                }
                            }
                        });
                    }

                    @Override
                    public void onFailed(String code) {
                        // Here this is the anonymous BitmapCallback; a bitmap failure shows no
                        // image and never opens the share dialog.
                        NoOpReporter.report(this, code);

                    }
                });
            }
        });
    }
    /**
     * The back icon finishes the screen. The share icon opens a non-cancelable ShareDialog only
     * when qrReady is true; otherwise it toasts a share-failed message and finishes.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.m_back_iv:
                finish();
                break;
            case R.id.m_share_iv:
                if(qrReady){
                    ShareDialog shareDialog = new ShareDialog(QrCodeActivity2.this) ;
                    shareDialog.setCancelable(false);
                    shareDialog.setCancelListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            closeActivity(v);

                        }
                    });
                    shareDialog.show() ;
                }else{
                    ToastUtils.show(this, "分享失败");
                    finish();
                }
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrcode2);

        initViews() ;
    }

    /**
     * Deletes the cached file at qrCodePath when the screen goes away; the result of delete is
     * ignored.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        File qrFile = new File(qrCodePath) ;
        qrFile.delete() ;

    }
}
