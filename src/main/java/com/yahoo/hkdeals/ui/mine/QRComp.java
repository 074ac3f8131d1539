/*
 * Builds a full-size view that shows one coupon as a QR image, with its coupon code and validation
 * code beneath. The constructor inflates comp_qr and fills it at once, and getview hands the
 * finished view to the caller.
 */
package com.yahoo.hkdeals.ui.mine;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.pelsanex.core.BasicActivity;

import com.google.zxing.WriterException;
import com.yahoo.hkdeals.R;
import com.yahoo.hkdeals.model.response.CouponCodeResponse;
import com.yahoo.hkdeals.utils.QRCodeUtils;

/**
 * 二维码界面
 *
 */

public class QRComp {
    private final View qrView;

    QRComp(BasicActivity activity, CouponCodeResponse.CouponsBean couponsBean) {
        qrView = activity.inflater.inflate(R.layout.comp_qr, null);
        qrView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // The QR image size is 170dp, converted to pixels for this screen.
        bindCoupon(couponsBean, activity.dip2px(170));
    }

    private void bindCoupon(CouponCodeResponse.CouponsBean couponsBean, int size) {
        // If the coupon is null or any of its three values is empty, the view is returned with
        // nothing filled in.
        if (couponsBean == null || TextUtils.isEmpty(couponsBean.qrcode) || TextUtils.isEmpty(couponsBean.couponCode) || TextUtils.isEmpty(couponsBean.validationCode))
            return;
        try {
            ImageView qrcode = qrView.findViewById(R.id.qr_id);
            Bitmap bitmap = QRCodeUtils.createQRCode(couponsBean.qrcode, size);
            qrcode.setImageBitmap(bitmap);
        } catch (WriterException e) {
            // A failed QR encoding leaves the image empty, but the two codes are still shown.
            e.printStackTrace();
        }
        TextView couponCode = qrView.findViewById(R.id.code_id);
        couponCode.setText(couponsBean.couponCode);
        TextView privilegeCode = qrView.findViewById(R.id.code_secret_id);
        privilegeCode.setText(couponsBean.validationCode);

    }

    public View getview() {
        return qrView;
    }
}
