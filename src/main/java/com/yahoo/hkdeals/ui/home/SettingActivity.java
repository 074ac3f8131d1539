/*
 * Runs an about screen with a version label and seven tappable text rows. The help row starts the
 * feedback flow. Every other row goes through one shared click handler, which opens AboutActivity
 * with an "about_id" extra naming the tapped row. When the privacy-label feature flag is on,
 * onCreate appends an update marker to the service-terms and privacy rows after it sets the
 * layout.
 */
package com.yahoo.hkdeals.ui.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.yahoo.hkdeals.NActivity;
import com.yahoo.hkdeals.R;
import com.yahoo.hkdeals.utils.FeatureControlUtils;
import com.yahoo.mobile.client.android.libs.feedback.FeedbackManager;

public class SettingActivity extends NActivity implements View.OnClickListener {


    @BindView(R.id.help_center_tv)
    TextView helpCenterTv;
    @BindView(R.id.service_provision_tv)
    TextView serviceProvisionTv;
    @BindView(R.id.privacy_tv)
    TextView privacyTv;
    @BindView(R.id.shop_privacy_tv)
    TextView shopPrivacyTv;
    @BindView(R.id.yahoo_service_provision_tv)
    TextView yahooServiceProvisionTv;
    @BindView(R.id.copyright_description_tv)
    TextView copyrightDescriptionTv;
    @BindView(R.id.evaluate_tv)
    TextView evaluateTv;

    @BindView(R.id.app_version_tv)
    TextView versiontv;

    /**
     * Filled in initData from the package manager, and left null if that lookup throws.
     */
    private String versionName;


    @Override
    protected void initComp() {
        ButterKnife.bind(this);
        setTitle("關於");
    }

    @Override
    protected void initData() {
        try {
            // Flags of 0 ask only for basic package info. Any exception is swallowed, so the label
            // then reads the prefix followed by the text "null".
            versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (Exception e) {
        }
        versiontv.setText("Yahoo購物 目前版本" + versionName);
    }

    @Override
    protected void initListener() {
        // All rows share this activity as their listener, so onClick tells them apart by view id.
        helpCenterTv.setOnClickListener(this);
        serviceProvisionTv.setOnClickListener(this);
        privacyTv.setOnClickListener(this);
        shopPrivacyTv.setOnClickListener(this);
        yahooServiceProvisionTv.setOnClickListener(this);
        copyrightDescriptionTv.setOnClickListener(this);
        evaluateTv.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // Built before the switch so each row case only adds its extra; the help-center case never
        // launches it.
        Intent intent = new Intent();
        intent.setClass(SettingActivity.this, AboutActivity.class);
        switch (v.getId()) {
            case R.id.help_center_tv:
                FeedbackManager.getInstance().startFeedback();
                break;
            case R.id.service_provision_tv:
                // The extra value is the row's id name as a string; for example, tapping the
                // privacy row sends about_id "privacy_tv".
                intent.putExtra("about_id", "service_provision_tv");
                pushActivity(intent);
                break;
            case R.id.privacy_tv:
                intent.putExtra("about_id", "privacy_tv");
                pushActivity(intent);
                break;
            case R.id.shop_privacy_tv:
                intent.putExtra("about_id", "shop_privacy_tv");
                pushActivity(intent);
                break;
            case R.id.yahoo_service_provision_tv:
                intent.putExtra("about_id", "yahoo_service_provision_tv");
                pushActivity(intent);
                break;
            case R.id.copyright_description_tv:
                intent.putExtra("about_id", "copyright_description_tv");
                pushActivity(intent);
                break;
            case R.id.evaluate_tv:
                intent.putExtra("about_id", "evaluate_tv");
                pushActivity(intent);
                break;
            // Any other id shows a toast with the numeric id and then still opens AboutActivity,
            // with no about_id extra.
            default:
                toast("點擊的Id" + v.getId());
                pushActivity(intent);
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set before markPolicyLabelsUpdated runs, because that method reads and
        // rewrites the rows' current text.
        setContentView(R.layout.activity_setting);
        navigationBar.hiddenRightButton();
        markPolicyLabelsUpdated();
    }

    /**
     * Appends the suffix to the existing text, so a row reading X becomes "X (更新)". It is called
     * only from onCreate, so each activity instance adds the suffix once.
     */
    private void markPolicyLabelsUpdated() {
        if (FeatureControlUtils.isEnablePrivacyLabel()) {
            String serviceProvisionText = serviceProvisionTv.getText() + " (更新)";
            String privacyText = privacyTv.getText() + " (更新)";
            serviceProvisionTv.setText(serviceProvisionText);
            privacyTv.setText(privacyText);
        }
    }
}
