/*
 * Keeps one e-code state, appliedEcode together with its ecodeResponse, and drives it from the
 * apply button, which either removes the code in force or sends the typed one for checking.
 * checkEcode builds an EcodeRequest from the OuterDataListener's products and payment key, then on
 * the async answer either locks the field with the accepted code or resets the state. Each hint in
 * the answer goes to a toast, the amount listener or the message line. The checkout reads the
 * outcome back through getDiscountPrice and getDisCount, and setDataGrappler must come before any
 * check, or checks do nothing.
 */
package com.yahoo.hkdeals.ui.deals.comp;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.pelsanex.core.BasicActivity;
import cn.pelsanex.core.base.BaseComponent;
import cn.pelsanex.core.enums.RequestType;

import com.yahoo.hkdeals.NActivity;
import com.yahoo.hkdeals.R;
import com.yahoo.hkdeals.constans.Constants;
import com.yahoo.hkdeals.model.request.CreateOrderRequest;
import com.yahoo.hkdeals.model.request.EcodeRequest;
import com.yahoo.hkdeals.model.response.BaseProduct;
import com.yahoo.hkdeals.model.response.EcodeResponse;
import com.yahoo.hkdeals.model.service.EcodeService;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * The e-code (coupon code) box of a checkout: the buyer types a code and applies it; the shop API
 * checks it against the products, amount and payment method being bought and answers the discount.
 * An applied code is checked again when the purchase changes, and can be removed.
 */
public class UseCouponComp extends BaseComponent {

    /**
     * Code of an e-code the shop API accepted.
     */
    private static final String CODE_SUCCESS = Constants.CODE_USE_COUPON_OK;
    private static final String DISCOUNT_TYPE_ECODE = "ECODE";

    /**
     * Told what the e-code does to the purchase.
     */
    public interface OnCouponInfoChangeListener {
        /**
         * The answer for the code checked, or null when no code is applied.
         */
        void onEcodeApplied(@Nullable EcodeResponse response);

        void onEcodeFocusChanged(@NonNull boolean hasFocus);

        /**
         * A hint about the amount (e.g. how much more to buy), or null to clear it.
         */
        void onAmountHintMessageChanged(@Nullable String message);
    }

    /**
     * Gives the checkout's products and chosen payment method, which the code is checked against.
     */
    public interface OuterDataListener {
        List<BaseProduct> getPayListings();

        String getPaymentOptionKey();
    }

    public interface OnBtnClickListener {
        void onUseCouponBtnClick();

        void onCancelCouponBtnClick();
    }

    private EditText ecodeEt;
    private Button applyBt;
    private TextView messageTv;

    private OnCouponInfoChangeListener onCouponChangeListener;
    private OuterDataListener dataGrappler;
    private OnBtnClickListener btnClickListener;

    /**
     * Set only when the shop API accepts a code, and cleared on removal or on any rejected check;
     * while it is non-empty a click on the button removes the code.
     */
    private String appliedEcode;
    private EcodeResponse ecodeResponse;
    /**
     * Passed to specialToast as the toast's height; stays 0 until setToastShowHeight is called.
     */
    private int toastShowHeight;
    /**
     * Defaults to false, in which case buildRequest leaves Google Pay out of paymentCapability.
     */
    private boolean googlePayEnable;

    public UseCouponComp(BasicActivity activity, View view) {
        super(activity, view);
    }

    @Override
    public int onCreate() {
        return R.layout.comp_use_coupon;
    }

    @Override
    public void initComp() {
        ecodeEt = (EditText) findViewById(R.id.use_coupon_ecode_et);
        applyBt = (Button) findViewById(R.id.use_coupon_apply_bt);
        messageTv = (TextView) findViewById(R.id.use_coupon_message_tv);
    }

    @Override
    public void initData() {

    }

    @Override
    public void initListener() {
        ecodeEt.setOnFocusChangeListener((v, hasFocus) -> {
            if (onCouponChangeListener != null) {
                onCouponChangeListener.onEcodeFocusChanged(hasFocus);
            }
        });
        // One button both applies and removes: while a code is in force a click removes it,
        // otherwise it checks the typed text.
        applyBt.setOnClickListener(v -> {
            if (!TextUtils.isEmpty(appliedEcode)) {
                if (btnClickListener != null) {
                    btnClickListener.onCancelCouponBtnClick();
                }
                cancelEcode();
            } else {
                // Trimmed, so input of only spaces counts as empty and shows the input error
                // without telling the listener or calling the API.
                String ecode = ecodeEt.getText().toString().trim();
                if (TextUtils.isEmpty(ecode)) {
                    showMessage(activity.getString(R.string.error_coding_input));
                    return;
                }
                if (btnClickListener != null) {
                    btnClickListener.onUseCouponBtnClick();
                }
                checkEcode(ecode);
            }
        });
    }

    public void setOnCouponChangeListener(OnCouponInfoChangeListener listener) {
        this.onCouponChangeListener = listener;
    }

    public void setDataGrappler(OuterDataListener dataGrappler) {
        this.dataGrappler = dataGrappler;
    }

    public void setBtnClickListener(OnBtnClickListener listener) {
        this.btnClickListener = listener;
    }

    /**
     * With no dataGrappler left, later checks return at once, and no listener hears of an answer
     * that arrives afterwards.
     */
    public void clearListeners() {
        onCouponChangeListener = null;
        dataGrappler = null;
        btnClickListener = null;
    }

    /**
     * Where a toast about the code is shown (the height of the bar under it).
     */
    public void setToastShowHeight(int toastShowHeight) {
        this.toastShowHeight = toastShowHeight;
    }

    /**
     * Whether the buyer can pay with Google Pay, which some codes require or exclude.
     */
    public void setGooglePayEnable(boolean googlePayEnable) {
        this.googlePayEnable = googlePayEnable;
    }

    public EditText getEcodeEt() {
        return ecodeEt;
    }

    /**
     * The code in force, or null.
     */
    public String getAppliedEcode() {
        return appliedEcode;
    }

    public boolean isEcodeAppliedSuccessful() {
        // Needs both the code and a success answer; checkEcode sets them together, so this is
        // false before any check and after any removal or rejection.
        return !TextUtils.isEmpty(appliedEcode) && ecodeResponse != null && CODE_SUCCESS.equals(ecodeResponse.code);
    }

    /**
     * The discount of the code in force; 0 without one.
     */
    public float getDiscountPrice() {
        // Also returns 0 when the accepted answer has no amount; e.g. an amount of "12.5" gives
        // 12.5f.
        if (!isEcodeAppliedSuccessful() || TextUtils.isEmpty(ecodeResponse.amount)) {
            return 0;
        }
        return Float.parseFloat(ecodeResponse.amount);
    }

    /**
     * The discounts to send with the order: the code in force, or none.
     */
    public List<CreateOrderRequest.Discount> getDisCount() {
        List<CreateOrderRequest.Discount> discounts = new ArrayList<>();
        if (isEcodeAppliedSuccessful()) {
            // Discount is an inner class of CreateOrderRequest, so a CreateOrderRequest is made
            // only to build the discount, which carries the API's amount string.
            CreateOrderRequest.Discount discount = new CreateOrderRequest().new Discount(DISCOUNT_TYPE_ECODE, appliedEcode);
            discount.amount = ecodeResponse.amount;
            discounts.add(discount);
        }
        return discounts;
    }

    /**
     * Checks again, against the purchase as it is now, the code in force or else the one typed.
     */
    public void verifyChangeEcode() {
        // The code in force wins over whatever the field holds; with neither, no request is sent.
        // If the new check rejects a code that was in force, the code is dropped, but the field
        // keeps its text.
        String ecode = !TextUtils.isEmpty(appliedEcode) ? appliedEcode : ecodeEt.getText().toString().trim();
        if (!TextUtils.isEmpty(ecode)) {
            checkEcode(ecode);
        }
    }

    private void cancelEcode() {
        appliedEcode = null;
        ecodeResponse = null;
        ecodeEt.setEnabled(true);
        ecodeEt.setText("");
        applyBt.setText("使用");
        showMessage(null);
        // The amount hint is cleared before the null answer is sent, the same order in which
        // checkEcode reports.
        if (onCouponChangeListener != null) {
            onCouponChangeListener.onAmountHintMessageChanged(null);
            onCouponChangeListener.onEcodeApplied(null);
        }
    }

    private void checkEcode(final String ecode) {
        // Without a source of products and payment method no request can be built, so the check is
        // dropped silently.
        if (dataGrappler == null) {
            return;
        }
        EcodeService service = new EcodeService();
        service.setEcodenum(ecode);
        // buildRequest is evaluated before async is called, so the request reflects the purchase
        // at the moment of this call; the callback updates state and views when the answer comes.
        activity.async(object -> {
            EcodeResponse response = object instanceof EcodeResponse ? (EcodeResponse) object : null;
            // Accepted only when an answer came, its HTTP status counts as success for a POST, and
            // its code is the success code.
            boolean accepted = response != null && activity.isHttpSuccess(response.resCode, RequestType.POST)
                    && CODE_SUCCESS.equals(response.code);
            String amountHint = null;
            String ecodeHint = null;
            if (response != null && response.hintMessages != null) {
                // Toast hints are shown at once; of the rest, amount-field hints go to the
                // listener and all others to the message line, and when several share a target the
                // last one wins.
                for (EcodeResponse.HintMessage hint : response.hintMessages) {
                    if (EcodeResponse.HintMessage.TYPE_TOAST.equals(hint.type)) {
                        showToast(hint.message, hint.severity);
                    } else if (EcodeResponse.HintMessage.FIELD_AMOUNT.equals(hint.field)) {
                        amountHint = hint.message;
                    } else {
                        ecodeHint = hint.message;
                    }
                }
            }
            if (accepted) {
                appliedEcode = ecode;
                ecodeResponse = response;
                ecodeEt.setText(ecode);
                ecodeEt.setEnabled(false);
                applyBt.setText("取消");
            } else {
                // A rejection also drops a code that was in force before, since verifyChangeEcode
                // re-checks it through here.
                appliedEcode = null;
                ecodeResponse = null;
                ecodeEt.setEnabled(true);
                applyBt.setText("使用");
                // A hint from the API takes priority; otherwise no answer gives the no-network
                // message and a rejected answer gives its own message.
                if (ecodeHint == null) {
                    ecodeHint = response == null ? activity.getString(R.string.message_not_net) : response.message;
                }
            }
            showMessage(ecodeHint);
            if (onCouponChangeListener != null) {
                onCouponChangeListener.onAmountHintMessageChanged(amountHint);
                // Listeners get the answer only when it is accepted; a rejection reports null, as
                // a removal does.
                onCouponChangeListener.onEcodeApplied(accepted ? response : null);
            }
        }, buildRequest(), service);
    }

    private EcodeRequest buildRequest() {
        EcodeRequest request = new EcodeRequest();
        // A null product is skipped entirely; a product with no current price is still listed as
        // an item but adds nothing to the amount.
        request.items = new ArrayList<>();
        BigDecimal itemsAmount = BigDecimal.ZERO;
        for (BaseProduct product : dataGrappler.getPayListings()) {
            if (product == null) {
                continue;
            }
            EcodeRequest.ProductItem item = new EcodeRequest.ProductItem();
            item.id = product.id;
            item.parentId = product.parentId;
            item.merchantId = product.merchantId;
            item.paymentMethods = product.paymentMethods;
            request.items.add(item);
            if (!TextUtils.isEmpty(product.currentPrice)) {
                // BigDecimal keeps decimal prices exact; e.g. "19.90" × 2 plus "5" × 1 gives
                // 44.80.
                itemsAmount = itemsAmount.add(new BigDecimal(product.currentPrice).multiply(BigDecimal.valueOf(product.getQuantity())));
            }
        }
        // stripTrailingZeros turns 44.80 into 44.8, and toPlainString keeps a whole amount such as
        // 100 from being written as 1E+2.
        request.itemsAmount = itemsAmount.stripTrailingZeros().toPlainString();
        // Credit card gateway and Octopus are always offered; Google Pay is added, in first place,
        // only when enabled.
        request.paymentCapability = googlePayEnable
                ? new String[]{EcodeRequest.PAYMENT_METHOD_GOOGLEPAY, EcodeRequest.PAYMENT_METHOD_CREDITCARD_GATEWAY, EcodeRequest.PAYMENT_METHOD_OCTOPUS}
                : new String[]{EcodeRequest.PAYMENT_METHOD_CREDITCARD_GATEWAY, EcodeRequest.PAYMENT_METHOD_OCTOPUS};
        String paymentKey = dataGrappler.getPaymentOptionKey();
        // An empty key is sent as null, meaning no preferred method.
        request.preferredPaymentMethod = TextUtils.isEmpty(paymentKey) ? null : paymentKey;
        request.platform = "ANDROID";
        return request;
    }

    private void showMessage(String message) {
        messageTv.setText(message);
        messageTv.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
    }

    private void showToast(String message, String severity) {
        if (TextUtils.isEmpty(message)) {
            return;
        }
        if (activity instanceof NActivity) {
            // Info severity maps to icon 1, and any other severity, null included, maps to 2.
            int icon = EcodeResponse.HintMessage.SEVERITY_INFO.equals(severity) ? 1 : 2;
            ((NActivity) activity).specialToast(message, icon, null, toastShowHeight);
        } else {
            activity.toast(message);
        }
    }
}
