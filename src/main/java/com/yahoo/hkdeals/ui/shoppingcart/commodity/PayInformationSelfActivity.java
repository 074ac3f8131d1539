/*
 * Shows the store checkout form: the cart lines from the launching intent, their price breakdown,
 * a pickup-location chooser and a buyer phone field, then creates the order and hands off to
 * payment. initData reads the intent extras, fills the price views and picks one of two location
 * lists depending on whether every variant shares a location; buildCreateOrderRequest later reads
 * whichever adapter that choice created. Both the pay button and the Google Pay image validate the
 * phone before ordering; the Google Pay path first collects payment data and comes back through
 * onActivityResult into createOrder. On success, createOrder's callback either opens a payment
 * page or, for Google Pay, chains the prime, payment and order requests whose outcome opens the
 * success or fail screen. The back button is locked while a request is pending and unlocked again
 * by restoreUiState.
 */
package com.yahoo.hkdeals.ui.shoppingcart.commodity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.pelsanex.core.enums.RequestType;
import cn.pelsanex.core.net.IBasicAsyncTask;

import com.google.android.gms.wallet.AutoResolveHelper;
import com.google.android.gms.wallet.PaymentData;
import com.google.gson.Gson;
import com.yahoo.hkdeals.NActivity;
import com.yahoo.hkdeals.R;
import com.yahoo.hkdeals.adapter.PaymentOptionsAdapter;
import com.yahoo.hkdeals.adapter.SucAdapter;
import com.yahoo.hkdeals.app.SharedPrefManager;
import com.yahoo.hkdeals.model.request.CreateOrderRequest;
import com.yahoo.hkdeals.model.request.JsonRequest;
import com.yahoo.hkdeals.model.response.CreateOrderResponse;
import com.yahoo.hkdeals.model.response.Location;
import com.yahoo.hkdeals.model.response.Variant;
import com.yahoo.hkdeals.model.service.CreateOrderService;
import com.yahoo.hkdeals.ui.pay.PayOrderActivity;
import com.yahoo.hkdeals.ui.view.LinearListView;
import com.yahoo.hkdeals.ui.view.MyEditText;
import com.yahoo.hkdeals.utils.I13nUtil;
import com.yahoo.hkdeals.utils.MobilePaymentManager;
import com.yahoo.hkdeals.utils.StringUtils;
import com.yahoo.mobile.client.android.libs.auction.utils.FastClickUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * ByShopPayInformation
 *
 */
public class PayInformationSelfActivity extends NActivity implements View.OnClickListener{
	
	/**
	 * Header that toggles the item list; its child 0 is the arrow and child 1 the label, and
	 * expandDetail and collapseDetail rewrite both.
	 */
	@BindView(R.id.linearlayout_detail_id) LinearLayout showDetailLayout;

	@BindView(R.id.commodity_listview) LinearListView commodityLv;
	@BindView(R.id.select_delivery_list1) LinearListView locationListView1;
	@BindView(R.id.select_delivery_list2) LinearListView locationListView2;


	@BindView(R.id.pay_bt) Button payBt;
	@BindView(R.id.layout_Botom) View mBottomV;
	@BindView(R.id.iv_pay_information_byshop_googlepay) ImageView mGooglePayIv;
	
	@BindView(R.id.shop_car_detail_tv) TextView carCountTv;
	@BindView(R.id.price_total_id) TextView totalPriceTv;
	
	@BindView(R.id.count_tv) TextView payPriceTv;
	
	@BindView(R.id.price_goods_subtotal_id) TextView itemTotalPriceTv;
	@BindView(R.id.text_goods_subtotal_id) TextView itemCountTv;
	
	@BindView(R.id.price_freight_id) TextView freightPriceTv;
	@BindView(R.id.price_freight_label_tv_id) TextView freightLabelTv;
	
	@BindView(R.id.store_fill_coupon_rl) View couponRl;
	@BindView(R.id.price_yahoo_favorable_id) TextView favorablePriceTv;

	@BindView(R.id.tv_pay_information_byshop_payment) TextView mPaymentTv;

	@BindView(R.id.m_pay_info_sv) ScrollView mSv;
	@BindView(R.id.phone_num_id) MyEditText phoneNumEt;
	@BindView(R.id.save_user_data_cb) CheckBox saveInfoCb;
	
	/**
	 * 0 means the item list is collapsed and 1 expanded; onClick reads it to choose the toggle
	 * direction.
	 */
	private int detailExpanded = 0;
	
	private SucAdapter commodityAdapter;
	/**
	 * Cart lines from the intent; getCommonLocations, logScreen and buildCreateOrderRequest read
	 * index 0, so the list must not be empty.
	 */
	protected List<Variant> variants;
	
	private LocationAdapter locationAdapter;
	private LocationItemAdapter locationItemAdapter;
	
	/**
	 * Locations shared by every variant; its size picks the list used and decides whether the
	 * show-more button appears.
	 */
	private List<Location> locations;
	
	/**
	 * True when locations is non-empty. buildCreateOrderRequest then takes one id from
	 * locationItemAdapter for all items, otherwise a per-item id from locationAdapter; only the
	 * adapter matching this flag is ever created.
	 */
	private boolean hasLocations;
	
	/**
	 * Goods subtotal, delivery fee and discount from the intent, combined only through
	 * totalPriceText.
	 */
	protected float deliveryTotalPrice;
	protected float deliveryFee;
	protected float discountPrice;
	
	/**
	 * Set from the create-order response and passed on to the pay, success and fail screens and to
	 * the Google Pay and cancel requests.
	 */
	private String orderNumber;
	
	/**
	 * Payment method from the intent; when null, createOrder always falls back to the response's
	 * own payment URLs.
	 */
	protected PaymentOptionsAdapter.PaymentOption selectedPaymentOption;

	/**
	 * Holds the Rx subscriptions started here: the availability check, the Google Pay click
	 * stream, and the prime and cancel chains.
	 */
	protected CompositeDisposable disposables = new CompositeDisposable();

	/**
	 * Undoes showLoading by unlocking the back button and hiding the progress bar; called whenever
	 * a request finishes or is abandoned.
	 */
	private void restoreUiState() {
		navigationBar.leftBtn.setClickable(true);
		hiddenProgressBar();
	}

	/**
	 * Sums in BigDecimal built from each float's decimal string. For example, 100.5, 20.0 and 10.1
	 * give 100.5 + 20.0 - 10.1 = "110.4", so the shown total, the Google Pay amount and the
	 * order's paymentAmount agree.
	 */
	String totalPriceText() {
		return new BigDecimal(Float.toString(deliveryTotalPrice)).add(new BigDecimal(Float.toString(deliveryFee)))
				.subtract(new BigDecimal(Float.toString(discountPrice))).toPlainString();
	}

	/**
	 * Opens the fail screen and closes this one; reached when the Google Pay order request fails,
	 * or after cancelOrder succeeds.
	 */
	private void navigateToPayFail() {
		Intent toIntent = new Intent(this, PayFailActivity.class);
		toIntent.putExtra("TYPE", "STORE");
		toIntent.putExtra("is_deals_purchase_flow", false);
		toIntent.putExtra(" order_number", orderNumber);
		pushActivity(toIntent);
		restoreUiState();
		finish();
	}

	/**
	 * Reuses this screen's own intent, so every extra it arrived with travels on to the success
	 * screen along with the order markers.
	 */
	private void navigateToPaySuccess() {
		Intent intent = getIntent();
		intent.putExtra("TYPE", "STORE");
		intent.putExtra("is_deals_purchase_flow", false);
		intent.putExtra(" order_number", orderNumber);
		intent.putExtra("merchant_email", getIntent().getStringExtra("merchant_email"));
		intent.setClass(this, PaySuccessChangeActivity.class);
		intent.putExtra("merchant_email", intent.getStringExtra("merchant_email"));
		pushActivity(intent);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		restoreUiState();
		finish();
	}

	/**
	 * Also called from the toast for response code "20003", so the user is shown the item list.
	 */
	private void expandDetail() {
		showDetailLayout.getChildAt(0).setBackgroundResource(R.mipmap.ic_ctn_arrowup_orange);
		commodityLv.setVisibility(View.VISIBLE);
		((TextView) showDetailLayout.getChildAt(1)).setText("收起明細");
		detailExpanded = 1;
	}

	@Override
	protected void initComp() {
		// Must run after setContentView in onCreate, since ButterKnife looks the bound views up in
		// the inflated layout.
		ButterKnife.bind(this);
	}
	
	@SuppressWarnings("unchecked")
	@Override
	protected void initData() {
		requestBuyerInfo();
		Intent intent = getIntent();
		// Unchecked cast: the sender must put a serializable List of Variant under this key.
		variants = (List<Variant>) intent.getSerializableExtra("variants_item");
		// Prefills the number saved on an earlier order that was placed with the save box ticked.
		String oldPhone = SharedPrefManager.getString(getPackageName() + "buyer_phone", "");
		if(!StringUtils.isEmpty(oldPhone)){
			phoneNumEt.setText(oldPhone);
		}
	    commodityAdapter = new SucAdapter(this,variants);
		commodityLv.setAdapter(commodityAdapter);

		int itemCount = getIntent().getIntExtra("cart_item_num", 0);

		// The subtotal arrives as a string and is parsed, so a missing or non-numeric extra throws
		// here; the fee and discount arrive as floats and default to 0.
		deliveryTotalPrice = Float.parseFloat(intent.getStringExtra("delivery_total_price"));
		deliveryFee = intent.getFloatExtra("delivery_total_fee",0);
		discountPrice = intent.getFloatExtra("discount_price",0);

		freightLabelTv.setText("" + getIntent().getStringExtra("delivery_type_name"));
		itemCountTv.setText(itemCount + getResources().getString(R.string.text_count_shop_car));
		carCountTv.setText(getResources().getString(R.string.text_shop_car_detail) + "(" + itemCount + ")");
		itemTotalPriceTv.setText("$" + deliveryTotalPrice);
		freightPriceTv.setText("$" + deliveryFee);

		// With no discount the coupon row is hidden rather than showing a zero deduction.
		if (discountPrice == 0) {
			couponRl.setVisibility(View.GONE);
		} else {
			couponRl.setVisibility(View.VISIBLE);
			favorablePriceTv.setText("-$" + discountPrice);
		}

		totalPriceTv.setText("$" + totalPriceText());

		selectedPaymentOption = getIntent().getParcelableExtra("pay_methods");

		if (selectedPaymentOption != null) {
			// Google Pay replaces the normal pay button with its image button, whose click stream
			// is set up below.
			if ("GOOGLEPAY".equals(selectedPaymentOption.getKey())) {
				payBt.setVisibility(View.GONE);
				mGooglePayIv.setVisibility(View.VISIBLE);
			}
			mPaymentTv.setText(getString(selectedPaymentOption.getTitleResId()));
		}
		
		payPriceTv.setText("$" + totalPriceText());

		// Intersection of all variants' pickup locations; see getCommonLocations.
		locations = getCommonLocations();
		
		locationListView1.setFocusable(false);
		locationListView2.setFocusable(false);
		
		int locationSize = locations.size();
		
		// Shared locations allow one choice for the whole order in list 2; otherwise list 1 gets a
		// LocationAdapter built over the variants.
		if(locationSize > 0){
			
			hasLocations = true;
			
			locationListView1.setVisibility(View.GONE);
			locationListView2.setDivider("#d8dade", 1);
		    locationItemAdapter = new LocationItemAdapter(this,locations);
			locationListView2.setAdapter(locationItemAdapter);
			locationItemAdapter.setListView(locationListView2);
			
			// With more than five shared locations, those past the fifth start hidden, and the
			// added button reveals them and then hides itself.
			if(locationSize > 5){
				setLocationItemsVisibility(View.GONE);
				Button b = new Button(this);
				b.setText("查看更多地點");
				b.setTextColor(Color.WHITE);
				b.setTextSize(14);
				b.setBackgroundResource(R.drawable.button_selector);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dip2px(36));
				int margins = dip2px(16);
				params.setMargins(margins, margins, margins, margins);
				b.setLayoutParams(params);
				b.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						setLocationItemsVisibility(View.VISIBLE);
						v.setVisibility(View.GONE);
					}
				});
				locationListView2.addBottomView(b);
			}
			
		}else{
			hasLocations = false;
			locationListView2.setVisibility(View.GONE);
			locationListView1.setDivider("#d8dade", 16);
		    locationAdapter = new LocationAdapter(this,variants);
			locationListView1.setAdapter(locationAdapter);
			locationAdapter.setListView(locationListView1);
		}

		phoneNumEt.setEditTextInputType(InputType.TYPE_CLASS_PHONE);

		// Paired with clearGooglePay in onDestroy.
		MobilePaymentManager.getInstance().initGooglePay(this);

		disposables.add(MobilePaymentManager.getInstance()
				.checkGooglePayAvailability()
				.subscribe(isAvailable -> {
					String message = "Check GooglePay Availability failed " + isAvailable;
				}));

		disposables.add(FastClickUtils.fastClicks(mGooglePayIv)
				.subscribe(v -> {
					// Runs the same checks as the pay button in onClick. If they pass, it locks
					// the back button and requests the Google Pay sheet, whose result returns
					// through onActivityResult.
					if (!TextUtils.isEmpty(phoneNumEt.getTextString())) {
						if (StringUtils.isPhone(phoneNumEt.getTextString())) {
							if (saveInfoCb.isChecked()) {
								SharedPrefManager.putString(getPackageName() + "buyer_phone", phoneNumEt.getTextString());
							} else {
								// Unticking the box overwrites any saved number with an empty
								// string, so no earlier number stays stored.
								SharedPrefManager.putString(getPackageName() + "buyer_phone", "");
							}
							navigationBar.leftBtn.setClickable(false);
							// The total is summed in decimal before becoming a double, so 12.3f is
							// sent as 12.3 rather than the widened 12.300000190734863.
							MobilePaymentManager.getInstance().requestGooglePayment(Double.parseDouble(totalPriceText()));
						} else {
							toast("請輸入有效之流動電話號碼（區號除外），香港用戶僅接受 以5, 6, 8 和 9 字頭之 8 位數字電話號碼");
						}
					} else {
						toast("請填寫聯絡資料");
					}
				}));

	}

	@Override
	protected void initListener() {
		payBt.setOnClickListener(this);
		showDetailLayout.setOnClickListener(this);
		// Tapping a shared location records its index in locationItemAdapter, which
		// buildCreateOrderRequest reads back as the single pickup id.
		locationListView2.setOnItemClickListener(new LinearListView.OnItemClickListener() {
			
			@Override
			public void onItemClicked(View view, Object item, int index) {
				locationItemAdapter.setCurrentSelectPosition(index);
			}
		});
	}

	@Override
	public boolean logScreen() {
		// Analytics use the first variant's merchant id and name.
		Variant product = variants.get(0);
		I13nUtil.logForAnalytics(new I13nUtil.I13nPayloadBuilder(964445242L).setEventName("storeeditinfo_view_classic")
				.setParam("screen_name", "store_edit_info")
				.setParam("space_id", 964445242L)
				.setParam("content_id", product.merchantId)
				.setParam("content_name", product.merchant.name)
				.build());
		return true;
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// Result of the Google Pay request from the image button. OK carries payment data into
		// createOrder; cancel or error only unlocks the screen, since no order exists yet. Other
		// result codes are ignored.
		case MobilePaymentManager.REQUEST_CODE_TAPPAY_PAYMENT:
			switch (resultCode) {
			case Activity.RESULT_OK:
				createOrder(PaymentData.getFromIntent(data));
				break;
			case Activity.RESULT_CANCELED:
			case AutoResolveHelper.RESULT_ERROR:
				restoreUiState();
				break;
			}
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.linearlayout_detail_id:
			if(detailExpanded == 0){
				expandDetail();
			}else{
				collapseDetail();
			}
			break;
		case R.id.pay_bt:
			// Passes null payment data, so this path creates the order first and pays through the
			// gateway URL flow.
			if (!TextUtils.isEmpty(phoneNumEt.getTextString())) {
				if (StringUtils.isPhone(phoneNumEt.getTextString())) {
					if (saveInfoCb.isChecked()) {
						SharedPrefManager.putString(getPackageName() + "buyer_phone", phoneNumEt.getTextString());
					} else {
						SharedPrefManager.putString(getPackageName() + "buyer_phone", "");
					}
					createOrder(null);
				} else {
					toast("請輸入有效之流動電話號碼（區號除外），香港用戶僅接受 以5, 6, 8 和 9 字頭之 8 位數字電話號碼");
				}
			} else {
				toast("請填寫聯絡資料");
			}
			break;
		default:
			break;
		}
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_information_byshop);
        navigationBar.hiddenRightButton() ;
        navigationBar.showProgressComp(2, 2);
        setTitle("填寫資料");
    }
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		MobilePaymentManager.getInstance().clearGooglePay();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While the progress bar shows, the back key is not passed to the superclass, so a pending
		// request keeps the screen open.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			if(isProgressBarDisplay()){
				return false;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Keeps the first variant's locations whose id occurs across all variants as many times as
	 * there are variants. For example, with three variants, A listed by all three counts 3 and is
	 * kept, while B listed by two counts 2 and is dropped. Counting is by occurrence, so a variant
	 * listing an id twice adds two; the result keeps the first variant's order.
	 */
	private List<Location> getCommonLocations(){
		List<Location> firstLocations = new ArrayList<Location>();
		firstLocations.addAll(variants.get(0).locations);
		int[] counts = new int[firstLocations.size()];
		for (int i = 0; i < counts.length; i++) {
			String locationId = firstLocations.get(i).id;
			int count = 0;
			for (Variant var : variants) {
				for (Location location : var.locations) {
					if(location.id.equals(locationId)){
						count++;
					}
				}
			}
			counts[i] = count;
		}
		
		int productLength = variants.size();
		List<Location> result = new ArrayList<Location>();
		for (int i = 0; i < counts.length; i++) {
			if(counts[i] == productLength){
				result.add(firstLocations.get(i));
			}
		}
		return result;
	}

	/**
	 * Evaluated as the argument to async in createOrder, so it reads the phone field and the
	 * chosen locations at the moment of the tap.
	 */
	protected JsonRequest buildCreateOrderRequest() {
		CreateOrderRequest createOrderRequest = new CreateOrderRequest();

		CreateOrderRequest.BuyerInfo buyerInfo = createOrderRequest.new BuyerInfo();
		buyerInfo.buyerPhone = phoneNumEt.getTextString();
		createOrderRequest.buyerInfo = buyerInfo;

		int productLength = variants.size();
		List<CreateOrderRequest.OrderItem> items = new ArrayList<>();
		for (int i = 0; i < productLength; i++) {
			Variant product = variants.get(i);
			CreateOrderRequest.OrderItem item = createOrderRequest.new OrderItem();
			// merchantId is set once, from the first variant whose merchantId is non-null; later
			// variants don't change it.
			if (createOrderRequest.merchantId == null) {
				createOrderRequest.merchantId = product.merchantId;
			}
			item.id = product.id;
			item.quantity = String.valueOf(product.getQuantity());
			CreateOrderRequest.OrderLocation pickupLocation = createOrderRequest.new OrderLocation();
			// Shared mode sends the same chosen id for every item; otherwise item i takes the
			// choice at position i in locationAdapter.
			if(hasLocations){
				pickupLocation.id = locationItemAdapter.getLocationId();
			}else{
				pickupLocation.id =  locationAdapter.getLocationIdByPosition(i);
			}
			item.pickupLocation = pickupLocation;
			items.add(item);
		}
		createOrderRequest.items = items;
		// Sent amount uses the same decimal sum as the displayed total.
		createOrderRequest.paymentAmount = totalPriceText();
		createOrderRequest.shipmentType = getIntent().getStringExtra("delivery_type");
		createOrderRequest.shipmentId = getIntent().getStringExtra("delivery_ship_id");


		// Raw cast of the serializable discount extra straight into the request.
		createOrderRequest.discounts = (List) getIntent().getSerializableExtra("discount_list");

		JsonRequest jsonRequest = new JsonRequest();
		Gson gson = new Gson();
		jsonRequest.json = gson.toJson(createOrderRequest);
		return jsonRequest;
	}

	private void collapseDetail(){
		showDetailLayout.getChildAt(0).setBackgroundResource(R.mipmap.ic_ctn_arrowdown_orange);
		commodityLv.setVisibility(View.GONE);
		((TextView) showDetailLayout.getChildAt(1)).setText(R.string.text_show_shop_car_detail);
		detailExpanded = 0;
	}
	
	/**
	 * For location index i it touches children 2i-1 and 2i; for example, i = 5 gives children 9
	 * and 10. Starting at 5 matches the five-location threshold in initData.
	 */
	private void setLocationItemsVisibility(int visibility){
		int tempSize = locations.size();
		for (int i = 5; i < tempSize; i++) {
			locationListView2.getChildAt(2 * i - 1).setVisibility(visibility);
			locationListView2.getChildAt(2 * i).setVisibility(visibility);
		}
	}

	/**
	 * paymentData is null for the pay button, and holds the Google Pay result for the image path.
	 */
	protected void createOrder(@Nullable PaymentData paymentData) {
		showLoading();
		CreateOrderService cmService = new CreateOrderService();
		cmService.setIsSaveInfo(saveInfoCb.isChecked());
		async(new IBasicAsyncTask() {
					  @Override
					  public void callback(Object o) {
						  // The UI is unlocked before branching; requestPrimeAndPay locks it again
						  // when its chain subscribes.
						  restoreUiState();
						  if (o != null && o instanceof CreateOrderResponse) {
							  CreateOrderResponse response = (CreateOrderResponse) o;
							  if (isHttpSuccess(response.resCode, RequestType.POST)) {
								  orderNumber = response.orderId;
								  // stays false when no gateway matches or Google Pay has no payment data
								  boolean matchesPaymentMethod = false;
								  if (selectedPaymentOption != null) {
									  // The first gateway whose method equals the selected key
									  // decides, and the break stops any later match.
									  for (CreateOrderResponse.PaymentGateway paymentGateway : response.allowedPaymentGateway) {
										  if (selectedPaymentOption.getKey().equals(paymentGateway.paymentMethod)) {
											  if ("GOOGLEPAY".equals(selectedPaymentOption.getKey())) {
												  if (paymentData != null) {
													  matchesPaymentMethod = true;
													  requestPrimeAndPay(paymentData);
												  } else {
													  // Google Pay was chosen but no payment data came
													  // with it, so the newly created order is cancelled.
													  cancelOrder();
												  }
											  } else {
												  matchesPaymentMethod = true;
												  navigateToPayOrder(paymentGateway.paymentUrl, paymentGateway.paymentSuccessUrl,
														  paymentGateway.paymentFailedUrl, paymentGateway.paymentCancelUrl);
											  }
											  break;
										  }
									  }
								  }
								  // With no matching gateway, the response's top-level URLs are
								  // used.
								  if (!matchesPaymentMethod) {
									  navigateToPayOrder(response.paymentUrl, response.paymentSuccessUrl,
											  response.paymentFailedUrl, response.paymentCancelUrl);
								  }
							  } else {
								  // The special toast is offset by the bottom bar's height;
								  // tapping it opens the item list, scrolls to the top and closes
								  // the toast.
								  if ("20003".equals(response.code)) {
									  specialToast(getResources().getString(R.string.toast_illegality_num), Toast.LENGTH_LONG, new View.OnClickListener() {
										  @Override
										  public void onClick(View v) {
											  expandDetail();
											  if (mSv != null) {
												  mSv.smoothScrollTo(0, 0);
											  }
											  cancelToast();
										  }
									  }, mBottomV.getHeight());
								  } else {
									  toast(response.message);
								  }
							  }
						  } else {
							  toast("server有問題");
						  }
					  }
				  },
				buildCreateOrderRequest(), cmService);
	}

	/**
	 * Locks the back button and shows the progress bar; restoreUiState is its counterpart.
	 */
	private void showLoading() {
		navigationBar.leftBtn.setClickable(false);
		displayProgressBar();
	}

	/**
	 * Hands the four gateway URLs and the order markers to PayOrderActivity, then calls
	 * popActivity on this screen.
	 */
	private void navigateToPayOrder(String payUrl, String paySuccessUrl, String payFailedUrl, String payCancelUrl) {
		Intent toIntent = new Intent();
		toIntent.putExtra("pay_url", payUrl);
		toIntent.putExtra("pay_success_url", paySuccessUrl);
		toIntent.putExtra("pay_failed_url", payFailedUrl);
		toIntent.putExtra("pay_cancel_url", payCancelUrl);
		toIntent.putExtra("TYPE", "STORE");
		toIntent.putExtra("delivery_type_name", getIntent().getStringExtra("delivery_type_name"));
		toIntent.putExtra(" order_number", orderNumber);
		toIntent.putExtra("is_deals_purchase_flow", false);
		toIntent.putExtra("merchant_email", getIntent().getStringExtra("merchant_email"));
		toIntent.setClass(this, PayOrderActivity.class);
		pushActivity(toIntent);
		getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		popActivity();
	}

	/**
	 * Runs only after createOrder has stored orderNumber, which the payment, order and cancel
	 * requests all use.
	 */
	private void requestPrimeAndPay(@NonNull PaymentData paymentData) {
		// doOnError sits upstream of flatMapCompletable, so cancelOrder runs only when
		// requestPrime itself fails, and cancelOrder alone then picks the screen. Otherwise an
		// error from the payment is turned into completion, so requestOrder runs and its outcome
		// alone picks the success or fail screen.
		disposables.add(MobilePaymentManager.getInstance()
				.requestPrime(paymentData)
				.observeOn(AndroidSchedulers.mainThread())
				.doOnSubscribe(disposable -> showLoading())
				.doOnError(e -> cancelOrder())
				.flatMapCompletable(prime -> MobilePaymentManager.getInstance().requestPaymentWithPrime(orderNumber, this, prime)
						.onErrorComplete()
						.andThen(MobilePaymentManager.getInstance().requestOrder(orderNumber, this))
						.doOnComplete(() -> navigateToPaySuccess())
						.doOnError(e -> navigateToPayFail())
						.onErrorComplete())
				.subscribe(
						() -> {},
						e -> {}));
	}

	/**
	 * On success the fail screen is opened; on failure nothing is shown and the screen stays, its
	 * back button unlocked.
	 */
	private void cancelOrder() {
		// Cancels the order stored in orderNumber by the create-order callback.
		disposables.add(MobilePaymentManager.getInstance()
				.requestCancelOrder(orderNumber, this)
				.subscribe(() -> navigateToPayFail(),
						e -> {
							String message = "Cancel Order failed " + e;
							// The back button is unlocked so the user can leave after a failed
							// cancel.
							restoreUiState();
						}));
	}

}
