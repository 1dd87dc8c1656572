/*
 * Displays one web page inside the app. onCreate sets the layout, colours the status bar, adds a
 * back button and titles the top bar. It then loads the page in a WebView with JavaScript on. Both
 * the title and the address come from the starting Intent's extras.
 */
package com.driver.www.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.driver.www.R;
import com.driver.www.base.BaseActivity;

/**
 * Shows the page of the extra "url" in a WebView, under the title of the extra "webTittle".
 */
public class WebActivity extends BaseActivity {

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        setStatusView(R.color.top_bar_blue);
        setTopBarLeftBackBtn();
        setTopBarTitle(getIntent().getStringExtra("webTittle"));
        WebView webView = findViewById(R.id.web_view);
        // Pages that build their content with script would otherwise render empty or broken.
        webView.getSettings().setJavaScriptEnabled(true);
        // Links open inside this screen, not in a browser.
        webView.setWebViewClient(new WebViewClient());
        // Loading comes after the WebViewClient is attached, so even the first page's redirects
        // stay in this WebView.
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
