/*
 * Shows the shared empty-page layout with a fixed no-notifications message and the secondary text
 * hidden. Its button only shows a toast.
 */
package com.yahoo.hkdeals.ui.mine;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.yahoo.hkdeals.NActivity;
import com.yahoo.hkdeals.R;

public class NoticeActivity extends NActivity {
    private TextView noticeText;
    private TextView emptyText;
    private Button backToLaterButton;

    @Override
    protected void initComp() {
        noticeText = findViewById(R.id.tv_cartdetail_or_next);
        emptyText = findViewById(R.id.public_text_id);
        backToLaterButton = findViewById(R.id.button_backto_laterstnews);
        // The click only shows a toast message and opens no other screen.
        backToLaterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                toast("跳轉訂閱優惠");
            }
        });
    }

    @Override
    protected void initData() {
        noticeText.setText("你沒有任何通知喲~");
        emptyText.setVisibility(View.GONE);

    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_empty_cartdetail);
        navigationBar.hiddenRightButton();
        setTitle("通知");
    }
}
