/*
 * Shows a merchant's description as an HTML page in a web view, with a bottom-in animation on open
 * and a bottom-out animation on close. The "description" intent extra is placed into an HTML
 * template, and the template is loaded against the app's asset folder. logScreen sends an
 * analytics view event built from the "MERCHANT_DATA" extra.
 */
package com.yahoo.hkdeals.ui.store;

import android.os.Bundle;

import com.yahoo.hkdeals.NActivity;
import com.yahoo.hkdeals.R;
import com.yahoo.hkdeals.model.response.Merchant;
import com.yahoo.hkdeals.ui.view.CustomWebView;
import com.yahoo.hkdeals.utils.I13nUtil;

public class StoreinfoActivity extends NActivity {

    private CustomWebView webView;
    private String description;
    /**
     * The %s is replaced by the description text as it is, so any markup in it is rendered as
     * HTML. The viewport meta fixes the scale at device width. The relative product.css link only
     * resolves because of the asset base URL given in initComp.
     */
    String htmlTemplate = "<html><head><body><meta name=\"viewport\" content=\"width=device-width," +
            "initial-scale=1.0," +
            "maximum-scale=1.0," +
            "minimum-scale=1.0," +
            "user-scalable=no\">\n" +
            "<meta name=\"format-detection\" content=\"telephone=no\" />\n" +
            "<meta name=\"apple-mobile-web-app-capable\" content=\"yes\" />\n" +
            "<meta name=\"apple-mobile-web-app-status-bar-style\" content=\"black\">\n" +
            "<meta http-equiv=\"pragma\" content=\"no-cache\" /><meta http-equiv=\"Content-Type\" content=\"text/html charset=utf-8\" /><link href=\"product.css\" type=\"text/css\" rel=\"stylesheet\"/></head><div class=\"mobile-html\"><font color = #000000>%s</font></div></body></html>";

    @Override
    public void finish() {
        super.finish();
        // Replaces the default exit animation for this close. It is called after super.finish() so
        // that it applies to the transition that finish starts.
        overridePendingTransition(0, R.anim.push_bottom_out_with_fadein);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initComp() {
        // Reads views from activity_store_info, so this needs the layout that onCreate sets.
        description = getIntent().getStringExtra("description");
        webView = findViewById(R.id.web_info_layout);
        webView.getSettings();
        webView.loadDataWithBaseURL("file:///android_asset/", String.format(htmlTemplate, description), "text/html", "UTF-8", null);
    }

    @Override
    protected void initListener() {

    }

    @Override
    public boolean logScreen() {
        // Needs the "MERCHANT_DATA" extra. Without it, data is null and reading data.id throws a
        // NullPointerException.
        Merchant data = (Merchant) getIntent().getSerializableExtra("MERCHANT_DATA");
        I13nUtil.logForAnalytics(new I13nUtil.I13nPayloadBuilder(964445331L)
                .setEventName("storeinfo_view_classic")
                .setParam("screen_name", "store_info")
                .setParam("space_id", Long.valueOf(964445331L))
                .setParam("content_id", data.id)
                .setParam("screen_name", data.name)
                .build());
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store_info);
        navigationBar.setTitle("商店介紹");
        navigationBar.hiddenRightButton();
        navigationBar.setLeftIcon(getResources().getDrawable(R.mipmap.ic_appbar_close_white), null, null, null);
        // Sets the entry animation that pairs with the exit animation in finish.
        overridePendingTransition(R.anim.push_bottom_in, R.anim.push_fadein_out);

    }
}
