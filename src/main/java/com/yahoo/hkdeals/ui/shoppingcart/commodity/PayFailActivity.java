/*
 * Shows the screen after a payment fails and lets the user put the failed order's items back into
 * the cart. initData loads the order by its number in the background and keeps its items in
 * failOrder. The re-pay button then posts those items to the cart, fetches their variants by id,
 * and opens either the deals detail of the first variant or the cart list, depending on the order
 * type. The is_deals_purchase_flow extra only picks which analytics events are logged.
 */
package com.yahoo.hkdeals.ui.shoppingcart.commodity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import cn.pelsanex.core.enums.RequestType;
import cn.pelsanex.core.net.IBasicAsyncTask;
import cn.pelsanex.toolkit.Lg;

import com.yahoo.hkdeals.NActivity;
import com.yahoo.hkdeals.R;
import com.yahoo.hkdeals.internal.NetWorkListener;
import com.yahoo.hkdeals.model.request.OrderDetailRequest;
import com.yahoo.hkdeals.model.request.VariantsRequest;
import com.yahoo.hkdeals.model.response.BaseProduct;
import com.yahoo.hkdeals.model.response.CartItem;
import com.yahoo.hkdeals.model.response.OrderDetailResponse;
import com.yahoo.hkdeals.model.response.OrderItem;
import com.yahoo.hkdeals.model.response.VariantsResponse;
import com.yahoo.hkdeals.model.service.OrderDetailService;
import com.yahoo.hkdeals.ui.deals.DealsGoodsInfoActivityIntentBuilder;
import com.yahoo.hkdeals.ui.mine.ShoppingRecordActivity;
import com.yahoo.hkdeals.utils.CollectionUtils;
import com.yahoo.hkdeals.utils.I13nUtil;
import com.yahoo.hkdeals.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class PayFailActivity extends NActivity{
    private Button payAgainButton;
    /**
     * 1 for a DEALS order, 2 for any other given type, and 0 when the TYPE extra is absent. Only 1
     * opens the deals detail, so 0 and 2 both open the cart list.
     */
    private int orderType;
    /**
     * Null until the order detail response arrives, and left null if the response is of another
     * type.
     */
    public ArrayList<OrderItem> failOrder;
    /**
     * Comma-joined ids of the items last posted to the cart, reused as the ids of the variants
     * request.
     */
    private String orderIds;
    private boolean isDealsPurchase =false;

    /**
     * Builds one cart item per order item with its quantity, plus the id list: ids 11 and 12 give
     * "11,12". items must not be empty, since deleting the trailing comma from an empty builder
     * throws.
     */
    public void addProductToShopCart(List<OrderItem> items, NetWorkListener response) {
        List<CartItem> cartItems = new ArrayList<>();
        StringBuilder builder = new StringBuilder();
        for (OrderItem item: items) {
            builder.append(item.id).append(",");
            cartItems.add(new CartItem(item.id, String.valueOf(item.quantity)));
        }
        builder.deleteCharAt(builder.length() - 1);
        this.orderIds = builder.toString();
        operateCartItem(cartItems, RequestType.POST,true, response);
    }

    @Override
    protected void initComp() {
        payAgainButton = findViewById(R.id.pay_again_bt);
    }

    @Override
    protected void initData() {
        String orderTypeExtra = getIntent().getStringExtra("TYPE");
        Lg.print(TAG, "orderType:" + orderTypeExtra);
        if (!StringUtils.isEmpty(orderTypeExtra)) {
            this.orderType = orderTypeExtra.equals("DEALS")? 1: 2;
        }

        // Without this extra no request is made, and failOrder stays null.
        String orderNumber = getIntent().getStringExtra(" order_number");
        if (!StringUtils.isEmpty(orderNumber)) {
            Lg.print(TAG, "orderNumber:" + orderNumber);
            displayProgressBar();
            OrderDetailRequest request = new OrderDetailRequest();
            OrderDetailService service = new OrderDetailService();
            service.setOrderID(orderNumber);
            displayProgressBar();
            async(new IBasicAsyncTask() {
                @Override
                public void callback(Object o) {
                    hiddenProgressBar();
                    // Any other callback value is treated as a failure and leaves failOrder
                    // unchanged.
                    if (o instanceof  OrderDetailResponse) {
                        OrderDetailResponse orderDetail = (OrderDetailResponse) o;
                        failOrder = orderDetail.items;
                    } else {
                        toast("server有問題");
                    }
                }
            }, request, service);
        }
    }

    @Override
    protected void initListener() {
        payAgainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logs the click event for the flow chosen in onCreate before acting on the click.
                if(isDealsPurchase){
                    I13nUtil.logForAnalytics(
                            new I13nUtil.I13nPayloadBuilder(964445240L)
                                    .setEventName("dealspayfail_info_click")
                                    .setParam("link_name", "re-pay")
                                    .build());
                }else{
                    I13nUtil.logForAnalytics(
                            new I13nUtil.I13nPayloadBuilder(964445320L)
                                    .setEventName("storepayfail_info_click")
                                    .setParam("link_name", "re-pay")
                                    .build());
                }
                // Re-adds the items only when the loaded order has items. Otherwise the user is
                // told to buy again and the screen closes.
                if (CollectionUtils.isNotEmpty(failOrder)) {
                    reAddToCart();
                } else {
                    toast("付款失敗，請重新購買");
                    finish();
                }


            }
        });

    }

    @Override
    public boolean logScreen() {
        if(isDealsPurchase){
            I13nUtil.logForAnalytics(
                    new I13nUtil.I13nPayloadBuilder(964445240L)
                            .setEventName("payfaildeals_view_classic")
                            .setParam("screen_name", "deals_payfail")
                            .setParam("space_id", Long.valueOf(964445240L))
                            .build());
        }else{
            I13nUtil.logForAnalytics(
                    new I13nUtil.I13nPayloadBuilder(964445320L)
                            .setEventName("payfailstore_view_classic")
                            .setParam("screen_name", "store_payfail")
                            .setParam("space_id", Long.valueOf(964445320L))
                            .build());
        }
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_failure);
        navigationBar.hiddenRightButton();
        navigationBar.showProgressComp(2,3);
        navigationBar.setLeftIcon(getResources().getDrawable(R.mipmap.ic_appbar_close_white),
                null, null, null);
        // Closing the screen goes to the shopping record list instead of back.
        navigationBar.leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pushActivity(ShoppingRecordActivity.class);
                PayFailActivity.this.finish();
            }
        });
        setTitle("完成訂購");
        // Defaults to the deals flow when the extra is missing.
        isDealsPurchase = getIntent().getBooleanExtra("is_deals_purchase_flow",true);
    }

    private void reAddToCart() {
        // Nothing is shown when the cart update fails. On success the variants are fetched next.
        addProductToShopCart(failOrder, new NetWorkListener() {
            @Override
            public void netWorkCallBack(boolean success, Object data) {
                if (success) {
                    toast("已加入購物車");
                    fetchVariantsAndNavigate();
                }
            }
        });
    }

    private void fetchVariantsAndNavigate() {
        VariantsRequest request = new VariantsRequest();
        // Uses orderIds set by addProductToShopCart, so this request must follow the cart post.
        request.ids = orderIds;
        request.fields =  "+LOCATIONS,+VARIANTS,+SHIPPINGINFO";
        hiddenProgressBar();
        requestVariants(request, new NetWorkListener() {
            @Override
            public void netWorkCallBack(boolean success, Object obj) {
                hiddenProgressBar();
                if (success) {
                    VariantsResponse variantsResponse = (VariantsResponse) obj;
                    if (orderType == 1) {
                        openDealsGoodsInfo(variantsResponse);
                    } else {
                        openCartList(variantsResponse);
                    }
                }
            }
        });
    }

    private void openDealsGoodsInfo(VariantsResponse variantsResponse) {
        // Only the first variant is used, so the response must hold at least one. This screen is
        // closed after the push.
        Intent intent = new DealsGoodsInfoActivityIntentBuilder(variantsResponse.variants.get(0)).build(this);
        pushActivitySingleTop(intent);
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        finish();
    }

    private void openCartList(VariantsResponse variantsResponse) {
        Intent intent = new Intent(this, CommodityShoppingcartListActivity.class);
        // The cart list receives the first variant's id and merchant id, so the response must hold
        // at least one variant.
        intent.putExtra("cart_variants_item_id", ((BaseProduct)variantsResponse.variants.get(0)).id);
        intent.putExtra("cart_variants_item_shop_id", variantsResponse.variants.get(0).merchantId);
        pushActivitySingleTop(intent);
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        finish();
    }
}
