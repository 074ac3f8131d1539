/*
 * Builds a standalone view from comp_bar that shows a coupon's code and validation code both as
 * text and as generated barcode images, with the bar_comp layout rotated 270 degrees. The
 * constructor inflates the layout and then runs initComp, initListener and initData in that order;
 * callers take the finished view from getview.
 */
package com.yahoo.hkdeals.ui.mine;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pelsanex.core.BasicActivity;

import com.yahoo.hkdeals.R;
import com.yahoo.hkdeals.model.response.CouponCodeResponse;
import com.yahoo.hkdeals.utils.QRCodeUtils;

public class BarComp {
    private BasicActivity activity;
    private View layoutView;
    private View rootView;
    public BarComp(BasicActivity activity, CouponCodeResponse.CouponsBean barCode) {
        this.activity = activity;
        this.rootView = this.activity.inflater.inflate(this.onCreate(), null);
        this.layoutView = this.rootView;
        // Sized to fill whatever parent the caller adds it to.
        this.layoutView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        this.initComp(barCode);
        this.initListener();
        this.initData();
    }

    public View getview() {
        return this.layoutView;
    }

    @SuppressWarnings("EmptyMethod")
    public void initData() {
    }

    @SuppressWarnings("EmptyMethod")
    public void initListener() {
    }

    public void initComp(CouponCodeResponse.CouponsBean barCode) {
        // A null coupon or an empty code or validation code returns early, leaving the layout's
        // defaults in place and unrotated.
        if (barCode == null || TextUtils.isEmpty(barCode.couponCode) || TextUtils.isEmpty(barCode.validationCode)) {
            return;
        }
        TextView codeText = this.rootView.findViewById(R.id.code_id);
        TextView secretCode = this.rootView.findViewById(R.id.code_secret_id);
        // The coupon barcode is drawn at 300 by 60dp, and the validation barcode below at 160 by
        // 60dp.
        Bitmap bitmap = QRCodeUtils.creatBarcode(barCode.couponCode, activity.dip2px(300f), activity.dip2px(60));
        ImageView imageView = this.rootView.findViewById(R.id.bar_id);
        imageView.setImageBitmap(bitmap);

        Bitmap secretBitmap = QRCodeUtils.creatBarcode(barCode.validationCode, activity.dip2px(160), activity.dip2px(60));
        ImageView secretImage = this.rootView.findViewById(R.id.bar_secret_id);
        secretImage.setImageBitmap(secretBitmap);

        codeText.setText(barCode.couponCode);
        secretCode.setText(barCode.validationCode);
        LinearLayout barLayout = this.rootView.findViewById(R.id.bar_comp);
        barLayout.setRotation(270);
    }

    public int onCreate() {
        return R.layout.comp_bar;
    }
}
