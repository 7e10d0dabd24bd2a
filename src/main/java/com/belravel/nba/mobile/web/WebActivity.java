package com.belravel.nba.mobile.web;

import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.belravel.common.android.ui.menu.YinzMenuActivity;
import com.belravel.nfl.giants.R;

/**
 * Shows the web page it is given, keeping the links the page follows inside the app.
 */
public class WebActivity extends YinzMenuActivity {

    @Override
    protected void populateViews() {
        setContentView(R.layout.web_activity);
        WebView webView = findViewById(R.id.web_view);
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        String url = getIntent().getStringExtra("YinzMenuActivity url param");
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }
}
