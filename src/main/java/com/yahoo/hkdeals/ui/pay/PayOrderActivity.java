/*
 * Hosts a web payment page in a WebView and moves the user on once the page navigates to one of
 * three result URLs passed in the launching intent. The WebViewClient set in initListener checks
 * each navigation. A URL equal to the success URL opens the success screen, and a URL equal to the
 * failed or cancel URL opens the failure screen; each of these also finishes this activity. The
 * back key and the close icon both open a confirmation dialog. Its first button asks the order
 * service to mark the order failed before moving to the failure screen. The order number, goods
 * type and flow flag are copied from the incoming intent to each next screen.
 */
package com.yahoo.hkdeals.ui.pay;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.pelsanex.core.enums.RequestType;
import cn.pelsanex.core.net.IBasicAsyncTask;
import cn.pelsanex.core.net.http.ServiceResponse;
import cn.pelsanex.toolkit.Lg;

import com.yahoo.hkdeals.NActivity;
import com.yahoo.hkdeals.R;
import com.yahoo.hkdeals.helper.SoftKeyboardStateHelper;
import com.yahoo.hkdeals.helper.event.OperateEvent;
import com.yahoo.hkdeals.model.request.OrderRequest;
import com.yahoo.hkdeals.model.service.OrderService;
import com.yahoo.hkdeals.ui.shoppingcart.commodity.PayFailActivity;
import com.yahoo.hkdeals.ui.shoppingcart.commodity.PaySuccessChangeActivity;
import com.yahoo.hkdeals.utils.I13nUtil;

import de.greenrobot.event.EventBus;

import java.net.URISyntaxException;

public class PayOrderActivity extends NActivity {


    /**
     * Created on the first exit request and reused on every later one.
     */
    private PayDialog dialog;
    private String goodsType;
    private String orderNumber;
    private String payUrl;
    private String successUrl;
    private String failedUrl;
    private String cancelUrl;


    private WebView webView;

    /**
     * Overwritten in onCreate from the intent, where a missing extra counts as true.
     */
    private boolean isDealsPurchaseFlow = false;


    @Override
    protected void initComp() {
        webView = findViewById(R.id.pay_order_web_view);
        WebSettings ws = webView.getSettings();
        ws.setJavaScriptEnabled(true);
        ws.setJavaScriptCanOpenWindowsAutomatically(true);
        webView.setWebChromeClient(new WebChromeClient() {


            @Override
            public void onProgressChanged(WebView view, int progress) {
                setTitle(R.string.payment_in_progressing);
                // WebChromeClient progress runs from 0 to 100, while Activity.setProgress expects
                // 0 to 10000, so 45 becomes 4500. The in-progress title is set on every update and
                // switches back to the plain payment title only at 100.
                setProgress(progress * 100);
                if (progress == 100)
                    setTitle(R.string.payment);

            }
        });
        Intent intent = this.getIntent();
        payUrl = intent.getStringExtra("pay_url");
        successUrl = intent.getStringExtra("pay_success_url");
        failedUrl = intent.getStringExtra("pay_failed_url");
        cancelUrl = intent.getStringExtra("pay_cancel_url");
        Lg.print(TAG,"payUrl:" + payUrl);
        Lg.print(TAG,String.format("payUrl:%s->>successUrl:%s->>failedUrl%s->>cancelUrl:%s->>",payUrl,successUrl,failedUrl,cancelUrl));
        webView.loadUrl(payUrl);

        // Hidden again by onPageFinished in the WebViewClient set in initListener.
        displayProgressBar();


    }

    @Override
    protected void initData() {
        // The key, leading space included, must match the one used when the order number is passed
        // on below and in cancelOrder; any other spelling yields null.
        orderNumber = getIntent().getStringExtra(" order_number");
        goodsType = getIntent().getStringExtra("TYPE");
        Lg.print("webber","goodstype:" + goodsType);
        Lg.print("webber","orderNumber:" + orderNumber);

    }

    @Override
    protected void initListener() {
        SoftKeyboardStateHelper softKeyboardStateHelper = new SoftKeyboardStateHelper(getWindow().getDecorView());
        softKeyboardStateHelper.addSoftKeyboardStateListener(new SoftKeyboardStateHelper.SoftKeyboardStateListener() {
            public void onSoftKeyboardOpened(int keyboardHeightInPx) {
                Lg.print(TAG, "onSoftKeyboardOpened");
                float h = webView.getHeight();
                // Scrolls the page up by the keyboard height only when the WebView is at least
                // that tall. For example, a height of 1500, a keyboard of 600 and a scrollY of 100
                // give a scrollY of 700. A keyboard taller than the WebView leaves the scroll
                // position unchanged.
                if (h >= keyboardHeightInPx) {
                    webView.scrollTo(0, webView.getScrollY() + keyboardHeightInPx);
                }
            }
            public void onSoftKeyboardClosed() {
                Lg.print(TAG, "onSoftKeyboardClosed");
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView webView, String s) {
                super.onPageFinished(webView, s);
                hiddenProgressBar();
            }

            @Override
            public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
                super.onPageStarted(webView, s, bitmap);

            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String s) {
                Lg.print("fwd_test", s);
                Lg.print("fwd_test", "成功" + successUrl);
                Lg.print("fwd_test", "失敗" + failedUrl);
                Lg.print("fwd_test", "取消" + cancelUrl);
                // URLs that contain this substring are handled only in this branch. Those that
                // start with a web scheme skip the inner block and reach the final return false,
                // so the WebView loads them itself.
                if (s.contains("octopus")) {
                    // Hand non-web schemes over to an external app
                    if (!s.startsWith("http") && !s.startsWith("https") && !s.startsWith("ftp")) {

                        Intent intent;
                        try {
                            // URI_INTENT_SCHEME parses an intent-style URI into an action, data
                            // and extras. If parsing fails, returning false lets the WebView try
                            // to load the URL.
                            intent = Intent.parseUri(s, Intent.URI_INTENT_SCHEME);
                        } catch (URISyntaxException ex) {
                            Lg.print(TAG, "URISyntaxException: " + ex.getLocalizedMessage());
                            return false;
                        }

                        // Clearing the component and selector leaves only the action and data, so
                        // the system chooses the receiving app rather than a component named in
                        // the URL.
                        intent.setComponent(null);
                        intent.setSelector(null);

                        try {
                            startActivity(intent);
                            return true;
                        } catch (ActivityNotFoundException ex) {
                            // When no app can take the intent, returning false hands the URL back
                            // to the WebView.
                            toast("調用失敗");
                            Lg.print(TAG, "ActivityNotFoundException: " + ex.getLocalizedMessage());
                            return false;
                        }
                    }
                } else {
                    // Every other URL is loaded here, and returning true stops the WebView from
                    // loading it a second time. When the URL matches a result URL, the next screen
                    // replaces this one soon after.
                    webView.loadUrl(s);
                    displayProgressBar();
                    // Reuses the launching intent, so its existing extras, such as the URLs and
                    // the merchant email, are carried over, and the flow values are written again
                    // on top.
                    Intent intent = getIntent();
                    intent.putExtra("is_deals_purchase_flow", isDealsPurchaseFlow);
                    intent.putExtra("TYPE", goodsType);
                    intent.putExtra(" order_number", orderNumber);
                    // Uses exact string equality, so a result URL with an extra query parameter or
                    // a trailing slash does not match and stays in this WebView.
                    if (s.equals(successUrl)) {
                        intent.setClass(PayOrderActivity.this, PaySuccessChangeActivity.class);
                        intent.putExtra("merchant_email",getIntent().getStringExtra("merchant_email"));
                        Lg.print(TAG,"Email" + getIntent().getStringExtra("merchant_email"));
                        pushActivity(intent);
                        getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                        finish();
                    } else if (s.equals(failedUrl)) {
                        intent.setClass(PayOrderActivity.this, PayFailActivity.class);
                        pushActivity(intent);
                        getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                        finish();
                    } else if (s.equals(cancelUrl)) {
                        intent.setClass(PayOrderActivity.this, PayFailActivity.class);
                        pushActivity(intent);
                        getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                        finish();
                    }
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public boolean logScreen() {
        // Each branch uses its own id both as the payload builder's id and as the space_id
        // parameter.
        if(isDealsPurchaseFlow)
            I13nUtil.logForAnalytics(new I13nUtil.I13nPayloadBuilder(964445238L)
                .setEventName("dealspayment_view_classic")
                .setParam("screen_name", "deals_payment")
                .setParam("space_id",Long.valueOf(964445238L))
                .build());
        else
            I13nUtil.logForAnalytics(new I13nUtil.I13nPayloadBuilder(964445319L)
                .setEventName("storepayment_view_classic")
                .setParam("screen_name", "store_payment")
                .setParam("space_id",Long.valueOf(964445319L))
                .build());

        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_order);
        setTitle(R.string.payment);
        // A missing extra defaults to true here, which also selects the deals branch in logScreen.
        isDealsPurchaseFlow = getIntent().getBooleanExtra("is_deals_purchase_flow", true);
        // 創建訂單成功
        EventBus.getDefault().post(OperateEvent.EVENT_CREATE_ORDER_SUCCEED());
        navigationBar.setLeftIcon(getResources().getDrawable
                ( R.mipmap.ic_appbar_close_white), null, null, null);
        navigationBar.leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showExitDialog();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showExitDialog();
            // The back key always opens the exit dialog instead, and the event never reaches
            // super.onKeyDown.
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void showExitDialog() {
        if (dialog == null) {
            dialog = new PayDialog(this);
        }
        dialog.show();
        // Runs after show(), so on the first show it overrides the false that the dialog's
        // onCreate sets.
        dialog.setCanceledOnTouchOutside(true);
        // Replaces the listener on each call; every listener set here behaves the same way.
        dialog.setListener(new PayDialog.DialogButtonOnClickListener() {
            @Override
            public void onButton1Click(View button) {
                // The first button cancels the order, and the second only closes the dialog.
                cancelOrder("FAILED");
                dialog.dismiss();
            }

            @Override
            public void onButton2Click(View button) {
                dialog.dismiss();
            }
        });
    }


    private void cancelOrder(String status) {
        OrderService service = new OrderService(RequestType.PUT);
        service.setOrderNumber(orderNumber);
        OrderRequest request = new OrderRequest();
        request.status = "{\"status\":\"FAILED\"}";
        displayProgressBar();
        // The callback gets null or a ServiceResponse, and its resCode is checked as the result of
        // a PUT. Success moves to the failure screen with the order extras and finishes this
        // activity.
        this.async(new IBasicAsyncTask() {
            @Override
            public void callback(Object o) {
                hiddenProgressBar();
                if (o != null && isHttpSuccess(((ServiceResponse) o).resCode, RequestType.PUT)) {
                    Intent intent = new Intent(PayOrderActivity.this, PayFailActivity.class);
                    intent.putExtra("TYPE", goodsType);
                    intent.putExtra("is_deals_purchase_flow", isDealsPurchaseFlow);
                    intent.putExtra(" order_number", orderNumber);
                    pushActivity(intent);
                    finish();
                } else {
                    toast("取消付款失敗");
                    // On a failed request, the dialog is opened again so the user can retry or
                    // stay on the payment page.
                    showExitDialog();
                }
            }
        }, request, service);
    }

}
