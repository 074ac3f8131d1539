/*
 * Shows the result screen after an order is placed, for both the deals flow and the store flow.
 * onCreate sets the layout and navigation bar, reads the flow flag and posts an order-created
 * event on EventBus. initComp finds the views, and initData later fills them. initData reads the
 * order type and order number from the intent, then fetches the order detail asynchronously for
 * showOrderDetail. It also fills the email from cached buyer info or a network request. The two
 * buttons lead home or into order detail, and the loaded order decides which detail screen opens.
 */
package com.yahoo.hkdeals.ui.shoppingcart.commodity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pelsanex.core.net.IBasicAsyncTask;
import cn.pelsanex.toolkit.Lg;

import com.yahoo.hkdeals.NActivity;
import com.yahoo.hkdeals.R;
import com.yahoo.hkdeals.app.SharedPrefManager;
import com.yahoo.hkdeals.helper.event.OperateEvent;
import com.yahoo.hkdeals.internal.NetWorkListener;
import com.yahoo.hkdeals.model.request.OrderDetailRequest;
import com.yahoo.hkdeals.model.response.BuyerInfoResponse;
import com.yahoo.hkdeals.model.response.OrderDetailResponse;
import com.yahoo.hkdeals.model.response.Variant;
import com.yahoo.hkdeals.model.service.OrderDetailService;
import com.yahoo.hkdeals.ui.deals.order.DealOrderDetailActivity;
import com.yahoo.hkdeals.ui.home.HomeActivity;
import com.yahoo.hkdeals.ui.mine.ShoppingRecordActivity;
import com.yahoo.hkdeals.ui.store.ShoppingDetailAdapter;
import com.yahoo.hkdeals.ui.store.StoreOrderDetailActivity;
import com.yahoo.hkdeals.ui.view.LinearListView;
import com.yahoo.hkdeals.ui.widget.pickStyle.BuyerInfoModel;
import com.yahoo.hkdeals.utils.CollectionUtils;
import com.yahoo.hkdeals.utils.I13nUtil;
import com.yahoo.hkdeals.utils.StringUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class PaySuccessChangeActivity extends NActivity implements View.OnClickListener{

	private Button backBt, searchBt;
	private LinearListView itemListView;
	private TextView itemCountTv, emailTv, orderNumTv, goodsPriceTv, freightPriceTv, favorablePriceTv,freightLabelTv, totalPriceTv;
	private ShoppingDetailAdapter shoppingAdapter;
	/**
	 * Never filled here; the adapter is built from the loaded order's own item list.
	 */
	private ArrayList<Variant> purchaseList  = new ArrayList<>();
	private RelativeLayout freightLayout, discountLayout;
	/**
	 * Read from the "TYPE" extra; "DEALS" hides the freight row and changes the progress steps
	 * shown.
	 */
	private String orderType;
	private String merchantEmail;
	/**
	 * Stays null until the detail request succeeds; openOrderDetail checks this to pick its
	 * target.
	 */
	private OrderDetailResponse orderDetail;

	/**
	 * Decides which analytics payload logScreen and onClick send; set from the intent in onCreate.
	 */
	private boolean isDealsPurchase = false;

	@Override
	protected void initComp() {
		freightLayout = findViewById(R.id.freight_layout);
		itemCountTv = findViewById(R.id.text_goods_subtotal_id);
		emailTv = findViewById(R.id.email_id);
		orderNumTv = findViewById(R.id.ordernum_id);
		goodsPriceTv = findViewById(R.id.price_goods_subtotal_id);
		freightPriceTv = findViewById(R.id.price_freight_id);
		favorablePriceTv = findViewById(R.id.price_yahoo_favorable_id);
		freightLabelTv = findViewById(R.id.price_freight_label_id);
		totalPriceTv = findViewById(R.id.price_total_id);
		backBt = findViewById(R.id.button_backto_bt);
		searchBt = findViewById(R.id.button_search_bt);
		itemListView = findViewById(R.id.successpay_listview_layout);
		discountLayout = findViewById(R.id.pay_result_discount_layout);

		// Draws a one-pixel divider in the given colour between the item rows.
		itemListView.setDivider("#d8dade",1);


	}

	/**
	 * Needs initComp to have run first, because freightLayout and emailTv are used here. The
	 * "TYPE" extra must be present, since equals is called on it directly.
	 */
	@Override
	protected void initData() {
		orderType = getIntent().getStringExtra("TYPE");
		merchantEmail = getIntent().getStringExtra("merchant_email");
		Lg.print(TAG, "gootType:" + orderType + "Email:" + merchantEmail);
		if(orderType.equals("DEALS")){
			freightLayout.setVisibility(View.GONE);
		}else{
			freightLayout.setVisibility(View.VISIBLE);
		}
		// The key, leading space included, is the same key openOrderDetail writes for the next
		// screen.
		String orderNumber = getIntent().getStringExtra(" order_number");

		if(!StringUtils.isEmpty(orderNumber)){
			displayProgressBar();
			// The request object stays empty; only the service carries the order ID.
			OrderDetailRequest request = new OrderDetailRequest();
			OrderDetailService service = new OrderDetailService();
			service.setOrderID(orderNumber);
			displayProgressBar();
			async(new IBasicAsyncTask() {
				@Override
				public void callback(Object o) {
					hiddenProgressBar();
					if (o instanceof OrderDetailResponse) {
						orderDetail = (OrderDetailResponse) o;
						showOrderDetail(orderDetail);
					} else {
						toast("server有問題");
					}
				}
			}, request, service);
		}
		// The cache key is the app's package name followed by "buyer_info".
		String userInfo = this.getPackageName() + "buyer_info";
		BuyerInfoModel info = (BuyerInfoModel) SharedPrefManager.getObject(userInfo);
		// A cached email is used only when it is non-empty; otherwise the buyer info is requested,
		// and the email is set only if the callback reports success.
		if (info != null && !com.yahoo.hkdeals.utils.StringUtils.isEmpty(info.email))
			emailTv.setText(info.email);
		else
			requestBuyerInfo(new NetWorkListener() {
				@Override
				public void netWorkCallBack(boolean b, Object buyerInfoResponse) {
					if(b)
						emailTv.setText(((BuyerInfoResponse) buyerInfoResponse).purchaseInfo.email);
				}
			});

	}

	@Override
	protected void initListener() {
		backBt.setOnClickListener(this);
		searchBt.setOnClickListener(this);
	}

	@Override
	public boolean logScreen(){
		if(isDealsPurchase)
			I13nUtil.logForAnalytics(new I13nUtil.I13nPayloadBuilder(964445239).setEventName("payokdeals_view_classic").setParam("screen_name","deals_payok").setParam("space_id", 964445239L).build());
		else
			I13nUtil.logForAnalytics(new I13nUtil.I13nPayloadBuilder(964445243).setEventName("payokstore_view_classic").setParam("screen_name","store_payok").setParam("space_id", 964445243L).build());
		return true;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			// Logs the click for the current flow, opens HomeActivity and closes this screen.
			case R.id.button_backto_bt:
				if(isDealsPurchase)
					I13nUtil.logForAnalytics(new I13nUtil.I13nPayloadBuilder(964445239).setEventName("dealspayok_info_click").setParam("link_name", "discover").build());
				else
					I13nUtil.logForAnalytics(new I13nUtil.I13nPayloadBuilder(964445243).setEventName("storepayok_info_click").setParam("link_name", "discover").build());
				Intent intent = new Intent();
				intent.setClass(this, HomeActivity.class);
				this.startActivity(intent);
				this.finish();
				break;
			// Logs the click, then openOrderDetail picks the destination and closes this screen.
			case R.id.button_search_bt:
				if(isDealsPurchase)
					I13nUtil.logForAnalytics(new I13nUtil.I13nPayloadBuilder(964445239).setEventName("dealspayok_info_click").setParam("link_name", "order_inquiry").build());
				else
					I13nUtil.logForAnalytics(new I13nUtil.I13nPayloadBuilder(964445243).setEventName("storepayok_info_click").setParam("link_name", "order_inquiry").build());
				openOrderDetail();
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_payment_suc);
		navigationBar.hiddenRightButton();

		// Defaults to true, so a missing flag is treated as the deals flow.
		isDealsPurchase = getIntent().getBooleanExtra("is_deals_purchase_flow", true);

		// orderType is assigned only in initData, so initData must have run before this line or
		// equals throws.
		if(orderType.equals("DEALS")){
			navigationBar.showProgressComp(1,2);
		}else{
			navigationBar.showProgressComp(2,3);
		}
		navigationBar.setLeftIcon(getResources().getDrawable(R.mipmap.ic_appbar_close_white), null, null, null);
		// The close button leads to the shopping record list rather than back, and finishes this
		// screen.
		navigationBar.leftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				pushActivity(ShoppingRecordActivity.class);
				finish();
			}
		});
		setTitle("完成訂購");

		// Posted each time onCreate runs, so other screens can react to the new order.
		EventBus.getDefault().post(OperateEvent.EVENT_CREATE_ORDER_SUCCEED());

	}

	/**
	 * Renders nothing when the order has no items, so the views keep their layout defaults. The
	 * total shown is paymentAmount from the server, not a sum of the rows above it.
	 */
	private void showOrderDetail(OrderDetailResponse orderDetail) {
		if(CollectionUtils.isNotEmpty(orderDetail.items)) {
			shoppingAdapter = new ShoppingDetailAdapter(this, orderDetail.items);
			shoppingAdapter.setShowAddress(false);
			itemListView.setAdapter(shoppingAdapter);
			itemCountTv.setText(orderDetail.items.size() + getResources().getString(R.string.text_count_shop_car));
			orderNumTv.setText(orderDetail.id);

			// Cash-on-delivery orders show a text label in place of a shipping fee.
			if(orderDetail.isCOD)
				freightPriceTv.setText(getString(R.string.check_out_charge_type_cod));
			else
				freightPriceTv.setText("$" + orderDetail.shippingFee);
			//優惠金額
			float discountAmount = 0;
			// Discounts are summed as floats; for example, amounts 5 and 2.5 give 7.5, shown as
			// "-$7.5".
			if(orderDetail.discounts != null)
				for(OrderDetailResponse.DiscountResp r : orderDetail.discounts)
					discountAmount += r.amount;
			goodsPriceTv.setText("$" + orderDetail.getGoodsTotalPrice());
			// The delivery name from the intent is only a fallback; a non-empty shipmentName from
			// the server replaces it.
			freightLabelTv.setText(getIntent().getStringExtra("delivery_type_name"));
			String ship = orderDetail.shipmentName;
			if(ship!=null&&!com.yahoo.hkdeals.utils.StringUtils.isEmpty(ship))
				freightLabelTv.setText(orderDetail.shipmentName);

			// A total of zero or less hides the whole discount row instead of showing "-$0.0".
			if(discountAmount > 0)
				favorablePriceTv.setText("-$" + discountAmount);
			else
				discountLayout.setVisibility(View.GONE);

			totalPriceTv.setText("$" + orderDetail.paymentAmount);
		}
	}

	/**
	 * 打開最新的訂單
	 */
	private void openOrderDetail() {
		// When the detail never loaded (no order number, request failed or still pending), the
		// user goes to the shopping record list instead.
		if(orderDetail != null) {
			Intent intent = new Intent();
			intent.putExtra(" order_number", orderDetail.id);
			intent.putExtra("merchant_id", orderDetail.merchantId);
			intent.putExtra("variants_item", orderDetail.items);
			// Only the property "STORE" opens the store detail screen; any other value, null
			// included, opens the deals detail screen.
			if("STORE".equals(orderDetail.property))
				intent.setClass(this, StoreOrderDetailActivity.class);
			else
				intent.setClass(this, DealOrderDetailActivity.class);
			pushActivity(intent);
		} else {
			pushActivity(ShoppingRecordActivity.class);
		}
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		finish();
	}

}
