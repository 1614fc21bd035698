package com.my.ldnpy.ui.usercenter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.my.ldnpy.R;
import com.my.ldnpy.ui.main.BaseActivity;

/**
 * Shows a web page (terms, help) under a title.
 */
public class HelpActivity extends BaseActivity {

    /**
     * onCreate reads the extras "title" and "url". A missing extra reads as null.
     */
    public static void start(Activity activity, String title, String url) {
        Intent intent = new Intent(activity, HelpActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        TextView title = findViewById(R.id.tv_title);
        initStatusBar(title);
        title.setText(getIntent().getStringExtra("title"));
        findViewById(R.id.iv_back).setOnClickListener(v -> finish());
        WebView webView = findViewById(R.id.web_view);
        // A plain WebViewClient keeps followed links inside this WebView instead of handing them
        // to a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
