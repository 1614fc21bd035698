/*
 * Shows the current user's share card: nickname, invite code, avatar, and a QR code built from the
 * "qrcode" intent extra. onCreate writes the QR image to the cache path file, embedding the launch
 * icon, and displays that file only when generation reports success. When Glide's avatar load
 * ends, whether it succeeded or failed, loadQrCode runs a permission check against the container's
 * on-screen position. That check's callback sets permitted and opens a ShareDialog, and the share
 * button opens the dialog again only once permitted is true.
 */
package com.my.ldnpy.ui.usercenter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.my.ldnpy.R;
import com.my.ldnpy.core.callback.ChargeCallback;
import com.my.ldnpy.core.user.UserManager;
import com.my.ldnpy.core.util.StoragePaths;
import com.my.ldnpy.core.util.PhoneUtils;
import com.my.ldnpy.core.util.QrCodeGenerator;
import com.my.ldnpy.core.util.ToastUtils;
import com.my.ldnpy.dialog.ShareDialog;
import com.my.ldnpy.ui.main.BaseActivity;
import com.my.lrcview.DisplayUtil;
import com.my.widget.RoundImageView;

import java.io.File;

public class QrCodeActivity extends BaseActivity implements View.OnClickListener {
   RoundImageView headIv;
    ImageView qrIv;
    ImageView backIv;
    ImageView shareIv;
    LinearLayout container;
    TextView inviteCodeTv;
    TextView nameTv;
    String qrContent;
    /**
     * The result of QrCodeGenerator.generate; the file is decoded into qrIv only when this is
     * true.
     */
    boolean qrGenerated;
    /**
     * Read once at construction; the generator writes to this path, onCreate decodes from it, and
     * onDestroy marks it for deletion.
     */
    String qrFilePath= StoragePaths.getCachePath();
    /**
     * Becomes true only inside the permission callback in loadQrCode.
     */
    boolean permitted=false;

    private void loadQrCode(){
        try{
            // If this throws, the exception is only printed and permitted stays false, so the
            // share button will toast and close.
            PhoneUtils.checkPermission(PhoneUtils.getViewPosition(container),this,new ChargeCallback(){
                @Override
                public void onClick(int payResult) {
                    permitted=true;
                    new ShareDialog(QrCodeActivity.this).show();
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.m_back_iv:
                finish();
                break;
            case R.id.m_share_iv:
                if(permitted)new ShareDialog(this).show();
                else {
                    // Without permission the share button closes the screen instead of sharing.
                    ToastUtils.show(this,"分享失败");
                    finish();
                }
                break;
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrcode);
        resetStatusBar();
        qrContent=getIntent().getStringExtra("qrcode");
        headIv=(RoundImageView)findViewById(R.id.m_head_iv);
        nameTv=(TextView)findViewById(R.id.m_name_tv);
        qrIv=(ImageView)findViewById(R.id.m_qr_iv);
        backIv=(ImageView)findViewById(R.id.m_back_iv);
        shareIv=(ImageView)findViewById(R.id.m_share_iv);
        inviteCodeTv=(TextView)findViewById(R.id.m_invite_code_tv);
        container=(LinearLayout)findViewById(R.id.layout);
        backIv.setOnClickListener(this);
        shareIv.setOnClickListener(this);
        nameTv.setText(UserManager.getInstance().nickname+" 给你推荐一款");
        inviteCodeTv.setText("我的邀请码:"+UserManager.getInstance().inviteCode);
        // Creates the download directory and any missing parents; the QR file itself goes to the
        // cache path.
        File storeDir=new File(StoragePaths.getDownloadDir());
        if(!storeDir.exists())storeDir.mkdirs();
        Bitmap iconBitmap;
        iconBitmap = BitmapFactory.decodeResource(getResources(), com.my.ldnpy.R.drawable.icon_launch);
        // Width and height are both 135dp converted to pixels, giving a square code with the
        // launch icon inside.
        qrGenerated=QrCodeGenerator.generate(this,"black", qrContent,
                DisplayUtil.dip2px(QrCodeActivity.this,135f),
                DisplayUtil.dip2px(QrCodeActivity.this,135f),
                iconBitmap, qrFilePath);
        if(qrGenerated)qrIv.setImageBitmap(BitmapFactory.decodeFile(qrFilePath));
        RequestBuilder<Drawable> builder= Glide.with(this).load(UserManager.getInstance().avatarUrl);
        // Continue once the avatar load has finished, whether it succeeded or not
        builder.listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                loadQrCode();
                // Returning false lets Glide carry on normally, so on success the avatar is still
                // set into headIv.
                return false;
            }
            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                loadQrCode();
                return false;
            }
        });
        // into starts the load; the listener must be attached before this call, or loadQrCode
        // would never run.
        builder.into(headIv);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        File file=new File(qrFilePath);
        // deleteOnExit only registers the file for deletion when the VM exits; nothing is removed
        // at this point.
        file.deleteOnExit();
    }
}
