/*
 * Builds the store order's detail screen from four components placed in the layout's containers
 * and fills them from two independent requests. The order request, shown with a progress bar,
 * fills the order information, delivery and shopping sections; if it fails or returns another
 * type, the screen toasts and goes back to HomeActivity. The merchant request fills the store
 * section and hands the store phone to the shopping section. Since the two replies can come in
 * either order, whichever arrives second is what makes the shopping rows get built with both.
 */
package com.yahoo.hkdeals.ui.store;

import android.content.Intent;
import android.os.Bundle;

import com.yahoo.hkdeals.NActivity;
import com.yahoo.hkdeals.R;
import com.yahoo.hkdeals.internal.NetWorkListener;
import com.yahoo.hkdeals.model.request.MerchantRequest;
import com.yahoo.hkdeals.model.response.Merchant;
import com.yahoo.hkdeals.model.response.MerchantResponse;
import com.yahoo.hkdeals.model.response.OrderDetailResponse;
import com.yahoo.hkdeals.model.service.OrderDetailService;
import com.yahoo.hkdeals.ui.home.HomeActivity;
import com.yahoo.hkdeals.utils.CollectionUtils;
import com.yahoo.hkdeals.utils.TimerUtils;

/**
 * The detail of a store order (property "STORE"): the items bought, the delivery, the order
 * information with its status and the store. The order (extra " order_number") and the merchant
 * (extra "merchant_id") are requested at once and each fills its sections when it arrives.
 */
public class StoreOrderDetailActivity extends NActivity {
    private ShoppingDetailComponent shoppingDetailComponent;
    private DeliveryComponent deliveryComponent;
    private OrderDetailComponent orderDetailComponent;
    private StoreInformationComponent storeInfoComponent;

    private OrderDetailResponse orderDetail;
    private Merchant merchant;

    @Override
    protected void initComp() {
        shoppingDetailComponent = new ShoppingDetailComponent(this, R.id.store_order_detail_shopping_layout);
        deliveryComponent = new DeliveryComponent(this, R.id.store_order_detail_delivery_layout);
        orderDetailComponent = new OrderDetailComponent(this, R.id.store_order_detail_information_layout);
        storeInfoComponent = new StoreInformationComponent(this, R.id.store_order_detail_store_layout);

        // Delivery starts in tag 0, and showDeliveryInfo switches it to 1 for self pickup once the
        // order is known.
        deliveryComponent.setTag(0);
        // Both sections get the STORE tag; for storeInfoComponent that titles the section 商店資訊.
        orderDetailComponent.setTag("STORE");
        storeInfoComponent.setTag("STORE");
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        // The key starts with a space, as the senders write it.
        loadOrder(intent.getStringExtra(" order_number"));
        loadMerchant(intent.getStringExtra("merchant_id"));
    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store_order_detail);
        setTitle("訂單明細");
    }

    private void loadOrder(String orderId) {
        displayProgressBar();
        OrderDetailService service = new OrderDetailService();
        service.setOrderID(orderId);
        requestOrder(service, new NetWorkListener() {
            @Override
            public void netWorkCallBack(boolean success, Object result) {
                hiddenProgressBar();
                // The type check also sends a null or unexpected result down the failure path.
                if (success && result instanceof OrderDetailResponse) {
                    orderDetail = (OrderDetailResponse) result;
                    showOrderDetail();
                    showDeliveryInfo();
                    showShoppingDetail();
                } else {
                    //訂單不存在，返回首頁
                    toast("此訂單不存在");
                    // HomeActivity is started and this screen finished, so back does not return to
                    // the empty detail.
                    startActivity(new Intent(StoreOrderDetailActivity.this, HomeActivity.class));
                    finish();
                }
            }
        });
    }

    private void loadMerchant(String merchantIds) {
        MerchantRequest request = new MerchantRequest();
        // The merchant id goes in as the request's ids; only the first merchant in the reply is
        // used.
        request.ids = merchantIds;
        requestMerchant(request, new NetWorkListener() {
            @Override
            public void netWorkCallBack(boolean success, Object result) {
                // A failed or empty merchant reply changes nothing; the store section and store
                // phone stay unset.
                if (success && CollectionUtils.isNotEmpty(((MerchantResponse) result).merchants)) {
                    merchant = ((MerchantResponse) result).merchants.get(0);
                    storeInfoComponent.setMerchantData(merchant);
                    shoppingDetailComponent.setStorePhone(merchant.contactPhone);
                    // While the order is still on its way, its own callback builds the rows later
                    // with this phone already set.
                    if (orderDetail != null) {
                        showShoppingDetail();
                    }
                }
            }
        });
    }

    private void showOrderDetail() {
        orderDetailComponent.setOrderNumber(orderDetail.id);
        // createdDate is converted from UTC to local time, in day/month/year and 24-hour form.
        orderDetailComponent.setShoppingDate(TimerUtils.utc2Local(orderDetail.createdDate, "dd/MM/yyyy HH:mm:ss"));
        orderDetailComponent.setPayMethod(orderDetail.paymentMethodText);
        // Without buyerInfo the phone is left unset here, and showDeliveryInfo also skips the
        // receiver.
        if (orderDetail.buyerInfo != null) {
            orderDetailComponent.setPhoneNumber(orderDetail.buyerInfo.buyerPhone);
        }
        orderDetailComponent.setPrice(String.valueOf(orderDetail.paymentAmount));
        // No second status value is passed; the refund date goes along with the status.
        orderDetailComponent.setOrderStatus(orderDetail.status, null, orderDetail.refundedDate);
    }

    //顯示交货方式
    private void showDeliveryInfo() {
        deliveryComponent.setDeliveryMethod(orderDetail.shipmentName);
        if ("SELF_PICKUP".equals(orderDetail.shipmentType)) {
            // Each item has its own pick-up place, listed with the items below.
            deliveryComponent.setTag(1);
        } else if (orderDetail.buyerInfo != null) {
            deliveryComponent.setTag(0);
            deliveryComponent.setReceiver(orderDetail.buyerInfo.getReceiverName());
            deliveryComponent.setReceiverAddress(orderDetail.buyerInfo.getReceiverAddress());
        }
    }

    //顯示購買明細
    private void showShoppingDetail() {
        // An order without items leaves the shopping section as it is, whichever callback calls
        // this.
        if (orderDetail.items == null) {
            return;
        }
        shoppingDetailComponent.showAddress("SELF_PICKUP".equals(orderDetail.shipmentType));
        // The rows are built again once the store's phone arrives: LinearListView.setAdapter appends.
        shoppingDetailComponent.dataListView.removeAllViews();
        shoppingDetailComponent.initData(orderDetail);
    }
}
