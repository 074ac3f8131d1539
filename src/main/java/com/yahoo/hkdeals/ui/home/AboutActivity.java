/*
 * Shows one of several fixed web pages in a WebView, chosen by the "about_id" string extra, and
 * sets up the navigation bar to match. initComp configures the WebView and reads the extra.
 * initData then switches on that extra to load the page, shows the progress bar, and attaches a
 * client that hides the bar when a page finishes. Because initData uses both the WebView and the
 * extra, initComp has to run before it.
 */
package com.yahoo.hkdeals.ui.home;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.yahoo.hkdeals.NActivity;
import com.yahoo.hkdeals.R;

/**
 *  about加载h5
 */

public class AboutActivity extends NActivity {

    /**
     * Set up in initComp with JavaScript and wide viewport enabled; every page selected in
     * initData is loaded into this one view.
     */
    private WebView         mWebView;
    /**
     * Read from the intent in initComp and switched on in initData, so it must be non-null by
     * then; a switch on a null String throws NullPointerException.
     */
    private String          aboutId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        // Hidden here for every page; some cases in initData hide it again or hide the whole bar.
        navigationBar.hiddenRightButton();
    }

    @Override
    protected void initComp() {
        mWebView = findViewById(R.id.web_info_layout);
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        mWebView.requestFocus(View.FOCUS_DOWN);
        // On each press or release the WebView takes focus if it lacks it; returning false leaves
        // the event to the WebView's own handling, so scrolling and taps still work.
        mWebView
                .setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                            case MotionEvent.ACTION_UP:
                                if (!v.hasFocus()) {
                                    v.requestFocus();
                                }
                                break;
                        }
                        return false;
                    }
                });
        aboutId = getIntent().getStringExtra("about_id");
    }

    @Override
    protected void initData() {
        // The only place this bar is hidden is onPageFinished of the client attached at the end of
        // this method.
        displayProgressBar();
        switch (aboutId) {
            case "service_provision_tv":
                mWebView.loadUrl("https://policies.yahoo.com/hk/zh-hant/yahoo/terms/utos/index.htm");
                navigationBar.setTitle("雅虎香港--服務條款");
                navigationBar.hiddenRightButton();
                break;
            case "yahoo_service_provision_tv":
                mWebView.loadUrl("https://m.hk.deals.yahoo.com/hong-kong/about/policy");
                // This page hides the whole bar instead of only setting a title.
                navigationBar.hidden();
                break;
            case "privacy_tv":
                mWebView.loadUrl("https://policies.yahoo.com/hk/zh-hant/yahoo/privacy/index.htm");
                navigationBar.setTitle("Yahoo 私隱政策");
                navigationBar.hiddenRightButton();
                break;
            case "copyright_description_tv":
                // Loaded from the app's bundled assets; unlike the other titled pages, this case
                // leaves the right button as onCreate set it.
                mWebView.loadUrl("file:///android_asset/copyright.html");
                navigationBar.setTitle("版權說明");
                break;
            case "shop_privacy_tv":
                mWebView.loadUrl("https://embed.tumblr.com/embed/post/mubxem_mSDx-VLGL2kcypA/144190394015");
                navigationBar.setTitle("Tumblr");
                navigationBar.hiddenRightButton();
                break;
            case "help_center_tv":
                mWebView.loadUrl("https://io.help.yahoo.com/contact/index?page=home&locale=zh_HK&y=PROD_HKDEALS");
                navigationBar.setTitle("客戶服務");
                navigationBar.hiddenRightButton();
                break;
            case "evaluate_tv":
                mWebView.loadUrl("https://play.google.com/store/apps/details?id=com.yahoo.hkdeals&hl=zh_HK");
                navigationBar.setTitle("評價");
                navigationBar.hiddenRightButton();
                break;
            // This id and any unknown id load no page and leave the title as it was.
            case "clear_setting_tv":
                break;
            default:
                break;
        }
        //设置WebViewClient类
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                hiddenProgressBar();
            }
        });
    }
    @Override
    protected void initListener() {

    }

}
