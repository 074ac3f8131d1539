/*
 * Fills the seller section: setTag picks the section title, and setMerchantData writes each
 * merchant field into its row through showRow, which hides a row whose text is empty. Both setters
 * use the views initComp finds, so they need it to have run first.
 */
package com.yahoo.hkdeals.ui.store;

import android.view.View;
import android.widget.TextView;

import cn.pelsanex.core.BasicActivity;
import cn.pelsanex.core.base.BaseComponent;

import com.yahoo.hkdeals.R;
import com.yahoo.hkdeals.model.response.Merchant;
import com.yahoo.hkdeals.utils.StringUtils;

/**
 * The seller section of an order's detail: the merchant's name, phone, e-mail and address. Rows
 * the merchant has no value for are hidden.
 */
public class StoreInformationComponent extends BaseComponent {

    private TextView labelTv;
    private TextView nameTv;
    private TextView phoneTv;
    private TextView emailTv;
    private TextView addressTv;

    public StoreInformationComponent(BasicActivity activity, int container) {
        super(activity, container);
    }

    @Override
    public int onCreate() {
        return R.layout.comp_store_information;
    }

    @Override
    public void initComp() {
        labelTv = (TextView) findViewById(R.id.comp_store_information_label_tv);
        nameTv = (TextView) findViewById(R.id.comp_store_information_name_tv);
        phoneTv = (TextView) findViewById(R.id.comp_store_information_phone_tv);
        emailTv = (TextView) findViewById(R.id.comp_store_information_email_tv);
        addressTv = (TextView) findViewById(R.id.comp_store_information_address_tv);
    }

    @Override
    public void initData() {

    }

    @Override
    public void initListener() {

    }

    /**
     * "STORE" for a store order, "DEALS" for a deal order; it names the section.
     */
    public void setTag(String tag) {
        labelTv.setText("STORE".equals(tag) ? "商店資訊" : "商家資訊");
    }

    /**
     * merchant must not be null; its four fields map to the name, phone, e-mail and address rows.
     */
    public void setMerchantData(Merchant merchant) {
        showRow(nameTv, merchant.name);
        showRow(phoneTv, merchant.contactPhone);
        showRow(emailTv, merchant.contactEmail);
        showRow(addressTv, merchant.contactAddress);
    }

    private void showRow(TextView row, String text) {
        // The text is set even when the row is hidden, so a later non-empty value only needs the
        // visibility switched back, which the same call does.
        row.setText(text);
        row.setVisibility(StringUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }
}
