/*
 * Shows one deals order. On start it reads an order number and a merchant id from the launching
 * intent and issues two requests, the order first and then the merchant. The order callback stores
 * the CouponCodeResponse and passes it to the order, product, coupon, rule and delivery
 * components. The merchant callback stores the first returned Merchant and hands it to the
 * store-information component. The delivery component's location click reads the stored order, so
 * it relies on the order request having succeeded. A download-complete receiver is registered
 * while the components are built and unregistered in onDestroy.
 */
package com.yahoo.hkdeals.ui.deals.order;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import cn.pelsanex.toolkit.Lg;

import com.yahoo.hkdeals.NActivity;
import com.yahoo.hkdeals.R;
import com.yahoo.hkdeals.internal.NetWorkListener;
import com.yahoo.hkdeals.model.request.MerchantRequest;
import com.yahoo.hkdeals.model.response.CouponCodeResponse;
import com.yahoo.hkdeals.model.response.Merchant;
import com.yahoo.hkdeals.model.response.MerchantResponse;
import com.yahoo.hkdeals.model.service.CouponCodeService;
import com.yahoo.hkdeals.ui.deals.BusinessMapActivity;
import com.yahoo.hkdeals.ui.home.HomeActivity;
import com.yahoo.hkdeals.ui.store.DeliveryComponent;
import com.yahoo.hkdeals.ui.store.OrderDetailComponent;
import com.yahoo.hkdeals.ui.store.StoreInformationComponent;
import com.yahoo.hkdeals.utils.CollectionUtils;
import com.yahoo.hkdeals.utils.I13nUtil;

public class DealOrderDetailActivity extends NActivity {
    /**
     * Coupon panel; it is the only component in this class that is passed to
     * registerViewComponent.
     */
    private DiscountComponent discountComponent;
    private DealShopDetailComponent shopDetailComponent;
    private DeliveryComponent deliveryComponent;
    private OrderDetailComponent orderDetailComponent;

    private StoreInformationComponent storeInfoComponent;
    private DealRuleComponent ruleComponent;

    /**
     * Last successfully loaded order. It is null until the order callback succeeds, and the order
     * show methods and the map click both read it.
     */
    private CouponCodeResponse couponCodeResponse;
    /**
     * First merchant in the merchant response; it stays null if the request fails or the list is
     * empty.
     */
    private Merchant merchant;
    private BroadcastReceiver downloadReceiver;


    @Override
    protected void initComp() {
        discountComponent = new DiscountComponent(this, R.id.deal_order_detail_discount_layout);
        registerViewComponent(discountComponent);

        shopDetailComponent = new DealShopDetailComponent(this, R.id.deal_order_detail_shop_layout);

        deliveryComponent = new DeliveryComponent(this, R.id.deal_order_detail_delivery_layout);

        ruleComponent = new DealRuleComponent(this, R.id.deal_order_detail_rule_layout);

        orderDetailComponent = new OrderDetailComponent(this, R.id.deal_order_detail_information_layout);

        storeInfoComponent=new StoreInformationComponent(this,R.id.deal_order_detail_store_layout);

        // Tag 0 selects the shipping layout as the default; showDeliveryInfo switches it to 3 for
        // self pickup once the order arrives.
        deliveryComponent.setTag(0);
        orderDetailComponent.setTag("DEALS");
        storeInfoComponent.setTag("DEALS");

        // This registration is paired with the unregisterReceiver call in onDestroy; unregistering
        // a receiver that was never registered throws IllegalArgumentException.
        downloadReceiver = new DownloadReceiver();
        registerReceiver(downloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        String order_number = intent.getStringExtra(" order_number");
        String merchant_id = intent.getStringExtra("merchant_id");
        // 加載訂單詳情
        loadOrder(order_number);
        //加載商家信息

        loadMerchant(merchant_id);
    }

    @Override
    protected void initListener() {

        // Only the pickup-location ("old") click does anything; the new-location callback has an
        // empty body.
        deliveryComponent.setClick(new DeliveryComponent.LoctionClick() {
            @Override
            public void setNewClick() {

            }

            @Override
            public void setOldClick() {
                // Opens the map on the first item's pickup address and coordinates, so it needs a
                // loaded order whose first item has a pickup location.
                Intent intent = new Intent(DealOrderDetailActivity.this, BusinessMapActivity.class);
                intent.putExtra("map_name", couponCodeResponse.items.get(0).pickupLocation.address);
                intent.putExtra("map_latitude", couponCodeResponse.items.get(0).pickupLocation.latitude);
                intent.putExtra("map_longitude", couponCodeResponse.items.get(0).pickupLocation.longitude);
                pushActivity(intent);
            }


        });
    }

    @Override
    public boolean logScreen() {
        // The same space id, 964445325, goes to the payload builder and also into the space_id
        // parameter.
        I13nUtil.logForAnalytics(new I13nUtil.I13nPayloadBuilder(964445325L)
                .setEventName("dealsorder_view_classic")
                .setParam("screen_name", "order_details_deals")
                .setParam("space_id", Long.valueOf(964445325L))
                .build());
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deal_order_detail);
        setTitle("訂單明細");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(downloadReceiver);
    }


    private class DownloadReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
                long downloadApkId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            } else if (intent.getAction().equals(DownloadManager.ACTION_NOTIFICATION_CLICKED)) {

            }
        }

    }

    //獲取訂單的數據
    private void loadOrder(String order_id) {

        // The callback hides the progress bar on both success and failure.
        displayProgressBar();
        CouponCodeService couponCodeService = new CouponCodeService();
        // The service is given the order id with a leading slash, e.g. order 12345 becomes
        // "/12345".
        couponCodeService.searchtime = "/" + order_id;
        requestOrder(couponCodeService, new NetWorkListener() {
            @Override
            public void netWorkCallBack(boolean success, Object result) {
                hiddenProgressBar();
                if (success) {
                    // showProductData, showCouponInfo, showRuleData and showDeliveryInfo check the
                    // item list before reading items.get(0).
                    couponCodeResponse = (CouponCodeResponse) result;
                    //顯示訂單信息
                    showOrderDetail();
                    //顯示產品
                    showProductData();
                    //顯示優惠券信息
                    showCouponInfo();
                    //顯示規則
                    showRuleData();
                    //顯示交貨方式
                    showDeliveryInfo();
                } else {
                    //訂單不存在，返回首頁
                    toast("此訂單不存在");
                    // On failure the user is sent to the home screen, and finish removes this page
                    // from the back stack so it cannot be returned to.
                    startActivity(new Intent(DealOrderDetailActivity.this, HomeActivity.class));
                    finish();
                }
            }
        });
    }

    private void showMerchant() {
        storeInfoComponent.setMerchantData(merchant);
    }


    private void showOrderDetail() {
       orderDetailComponent.setOrderData(couponCodeResponse);
    }

    //顯示產品
    private void showProductData() {
        // Only the first item is shown, together with the order-level coupons and discounts.
        if (CollectionUtils.isNotEmpty(couponCodeResponse.items)) {
            CouponCodeResponse.ItemsBean itemsBean = couponCodeResponse.items.get(0);
            shopDetailComponent.setProductData(itemsBean, couponCodeResponse.coupons, couponCodeResponse.discounts);
        }
    }

    //顯示規則
    private void showRuleData() {
        if (CollectionUtils.isNotEmpty(couponCodeResponse.items)) {
            String disclaimer = couponCodeResponse.items.get(0).disclaimer;
            ruleComponent.setRuleData(disclaimer);
        }
    }

    private void loadMerchant(String merchant_ids) {
        displayProgressBar();
        MerchantRequest request = new MerchantRequest();
        request.ids = merchant_ids;
        request.fields = "+LOCATIONS,+VARIANTS,+SHIPPINGINFO";
        requestMerchant(request, new NetWorkListener() {
            @Override
            public void netWorkCallBack(boolean success, Object result) {
                Lg.print("testlog", "Deals訂單詳情請求回調");
                hiddenProgressBar();
                // A failed request and an empty merchant list are both ignored, which leaves the
                // store panel unchanged.
                if (success) {
                    MerchantResponse response = (MerchantResponse) result;
                    if (CollectionUtils.isNotEmpty(response.merchants)) {
                        merchant = response.merchants.get(0);
                        showMerchant();
                    }
                }
            }
        });


    }

    //顯示交货方式

    private void showDeliveryInfo() {
        // isPickUpSelf chooses between the self-pickup layout (tag 3: phone, pickup address and
        // time) and the shipping layout (tag 0: receiver name and address).
        boolean isDo = couponCodeResponse.isPickUpSelf(); //是否自取
        deliveryComponent.setDeliveryMethod(couponCodeResponse.shipmentName);//交貨方式
        if (isDo) { //自取

            deliveryComponent.setTag(3);
            deliveryComponent.setContractNumber(couponCodeResponse.buyerInfo.buyerPhone); //聯系電話
            if (CollectionUtils.isNotEmpty(couponCodeResponse.items)) {
                CouponCodeResponse.ItemsBean.PickupLocationBean pickupLocation = couponCodeResponse.items.get(0).pickupLocation;
                // A missing pickup location leaves the address and time unset instead of failing.
                if (pickupLocation != null) {
                    deliveryComponent.setOldAddress(pickupLocation.address); //自取地址
                    deliveryComponent.setOldTimeTv(pickupLocation.description); // 自取時間
                }
            }
        } else {
            deliveryComponent.setTag(0);
            deliveryComponent.setReceiver(couponCodeResponse.buyerInfo.getReceiverName()); //收貨人
            deliveryComponent.setReceiverAddress(couponCodeResponse.buyerInfo.getReceiverAddress()); //收貨人地址
        }

    }


    //顯示優惠券信息
    private void showCouponInfo() {

        // The validity period is taken from the whole response, not from a single coupon.
        discountComponent.setCouponTime(couponCodeResponse); //有效期
        discountComponent.setCouponStatus(couponCodeResponse.couponStatus); //優惠券狀態
        if (CollectionUtils.isNotEmpty(couponCodeResponse.items)) {
            discountComponent.setDiscountTagVisible(couponCodeResponse.items.get(0).isPaperless); //是否是電子券
        }
        discountComponent.setCouponPdfUrl(couponCodeResponse.couponsPDF); //下載的連結
        // The purchase count is the number of coupons, e.g. three coupon entries show 3; with no
        // coupons the count is left unset.
        if (CollectionUtils.isNotEmpty(couponCodeResponse.coupons)) {
            discountComponent.setPurchaseNum(couponCodeResponse.coupons.size()); //購買組數
        }
    }

}
