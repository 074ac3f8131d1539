/*
 * Shows the page at the "URL" extra in a CustomWebView. A WebViewClient shows the progress bar
 * while a page loads, hides it when done and copies the page title into the navigation bar. Back
 * steps through the web view's history before leaving the screen.
 */
package com.yahoo.hkdeals.ui.view;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.yahoo.hkdeals.NActivity;
import com.yahoo.hkdeals.R;

/**
 * A web page inside the app (banners and notifications that link out): extra "URL" is loaded, the
 * page's title becomes the screen's title, links open in the same view.
 */
public class WebViewActivity extends NActivity {

    private CustomWebView webView;

    @Override
    protected void initComp() {
        webView = findViewById(R.id.web_view_wv);
    }

    @Override
    protected void initData() {
        String url = getIntent().getStringExtra("URL");
        // Without the extra nothing is loaded.
        if (url != null) {
            webView.loadUrl(url);
        }
    }

    @Override
    protected void initListener() {
        // Setting a WebViewClient keeps followed links in this view.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                displayProgressBar();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                hiddenProgressBar();
                // Pages without a title leave the bar's title as it was.
                if (view.getTitle() != null) {
                    navigationBar.setTitle(view.getTitle());
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back leaves the screen only once the history has no earlier page.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        navigationBar.hiddenRightButton();
    }
}
