/*
 * Shows a merchant's email, phone and extra contact text taken from the launching intent, and
 * turns taps on the email and phone texts into an email chooser or a phone call. initComp reads
 * the three string extras into fields and underlines the two tappable texts. initData copies those
 * fields into the views, and initListener routes both taps to onClick. The screen slides in from
 * the bottom when created and out to the bottom on finish. logScreen reports a view event built
 * from a serialized Merchant extra.
 */
package com.yahoo.hkdeals.ui.store;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.yahoo.hkdeals.NActivity;
import com.yahoo.hkdeals.R;
import com.yahoo.hkdeals.model.response.Merchant;
import com.yahoo.hkdeals.utils.I13nUtil;
import com.yahoo.hkdeals.utils.StringUtils;

public class StoreContactActivity extends NActivity implements View.OnClickListener {

    @BindView(R.id.store_contactextrainfo_tv)
    TextView infotv;
    @BindView(R.id.store_email_tv)
    TextView emailtv;
    @BindView(R.id.store_phone_tv)
    TextView phonetv;

    /**
     * Set from intent extras in initComp. onClick skips the email or phone action when
     * StringUtils.isEmpty reports the value empty.
     */
    private String merchantEmail;
    private String contactExtraInfo;
    private String contactPhone;

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish so this exit transition replaces the default: the revealed
        // screen has no enter animation and this one pushes out to the bottom.
        overridePendingTransition(0, R.anim.push_bottom_out_with_fadein);
    }

    @Override
    protected void initComp() {
        // Views must be bound before initComp and initData write to them.
        ButterKnife.bind(this);
        Intent inteIntent = getIntent();
        merchantEmail = inteIntent.getStringExtra("merchant_email");
        contactExtraInfo = inteIntent.getStringExtra("merchant_contactExtraInfo");
        contactPhone = inteIntent.getStringExtra("merchant_contactPhone");

        // setFlags replaces the paint's whole flag set with the underline flag alone rather than
        // adding to it.
        emailtv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        phonetv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
    }

    @Override
    protected void initData() {
        emailtv.setText(merchantEmail);
        infotv.setText(contactExtraInfo);
        phonetv.setText(contactPhone);
    }

    @Override
    protected void initListener() {
        phonetv.setOnClickListener(this);
        emailtv.setOnClickListener(this);
    }

    @Override
    public boolean logScreen() {
        Intent intent = getIntent();
        // Expects a Merchant under MERCHANT_DATA; its id and name go into the event payload. The
        // space id is passed both to the builder and as a parameter.
        Merchant merchant = (Merchant)intent.getSerializableExtra("MERCHANT_DATA");
        I13nUtil.logForAnalytics(new I13nUtil.I13nPayloadBuilder(964445333L)
                .setEventName("storecontact_view_classic")
                .setParam("screen_name", "store_contact")
                .setParam("space_id", Long.valueOf(964445333L))
                .setParam("content_id", merchant.id)
                .setParam("screen_name", merchant.name)
                .build());
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.store_email_tv:
                if (!StringUtils.isEmpty(merchantEmail)) {
                    Uri uri = Uri.parse("mailto:" + merchantEmail);
                    // ACTION_SEND with the message/rfc822 type offers apps that accept that type.
                    // The address goes in EXTRA_EMAIL as a one-element array, and the subject and
                    // body come from string resources.
                    Intent sendIntent = new Intent(Intent.ACTION_SEND);
                    sendIntent.setType("message/rfc822");
                    sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{merchantEmail});
                    sendIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.email_title));
                    sendIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.email_content));
                    try {
                        startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.select_mail_to_send)));
                    } catch (ActivityNotFoundException ex) {
                        ex.printStackTrace();
                        Toast.makeText(this, getString(R.string.NotFoundActivityNotify_email), Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case R.id.store_phone_tv:
                if (!StringUtils.isEmpty(contactPhone)) {
                    // Dialing is handed to the inherited startPhoneCall helper with the raw number
                    // from the intent.
                    startPhoneCall(contactPhone);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store_contact);
        navigationBar.setTitle("聯絡方式");
        navigationBar.hiddenRightButton();
        navigationBar.setLeftIcon(getResources().getDrawable(R.mipmap.ic_appbar_close_white), null, null, null);
        // Entry transition: this screen pushes in from the bottom while the previous one fades
        // out.
        overridePendingTransition(R.anim.push_bottom_in, R.anim.push_fadein_out);
    }
}
