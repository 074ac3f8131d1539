package com.yahoo.hkdeals.ui.home;

import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yahoo.hkdeals.NActivity;
import com.yahoo.hkdeals.R;

public class CopyRightActivity extends NActivity {
    private TextView wechatIdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.comp_copyright);
        navigationBar.setTitle("版權說明");
        navigationBar.hiddenRightButton();
    }
    @Override
    public void initComp() {
        LinearLayout crLayout = findViewById(R.id.cr_layout);
        wechatIdView = findViewById(R.id.wechat_id);

        wechatIdView.setText("http://open.weixin.qq.com/");
        // The auto-link mask marks links in the text, and LinkMovementMethod makes those links
        // respond to taps.
        wechatIdView.setAutoLinkMask(Linkify.ALL);
        wechatIdView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public void initData() {

    }

    @Override
    public void initListener() {

    }
}
