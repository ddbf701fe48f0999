package com.dalvevio.user.activity;

import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dalvevio.library.base.BaseActivity;
import com.dalvevio.user.R;

/**
 * Shows a page (a protocol or a message link) under the title it is given.
 */
public class ViiMeSettlementProtocoltActivity extends BaseActivity {

    public static Intent createIntent(Context context, String title, String url) {
        Intent intent = new Intent(context, ViiMeSettlementProtocoltActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        return intent;
    }

    @Override
    protected int initLayout() {
        return R.layout.activity_me_protocol;
    }

    @Override
    protected void initView() {
    }

    @Override
    protected void initData() {
        WebView webView = findViewById(R.id.web_protocol);
        // Links open inside this page instead of an outside browser.
        webView.setWebViewClient(new WebViewClient());
        String url = getIntent().getStringExtra("url");
        if (url != null) {
            webView.loadUrl(url);
        }
    }

    @Override
    protected CharSequence setTitle() {
        return getIntent().getStringExtra("title");
    }
}
