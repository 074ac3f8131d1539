package com.yahoo.hkdeals.ui.shoppingcart.commodity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import com.yahoo.hkdeals.model.response.Variant;
import com.yahoo.hkdeals.model.service.CreateOrderService;
import com.yahoo.hkdeals.ui.pay.PayOrderActivity;
import com.yahoo.hkdeals.ui.view.LinearListView;
import com.yahoo.hkdeals.ui.view.MyEditText;
import com.yahoo.hkdeals.ui.widget.dialog.AreaChoseDialog;
import com.yahoo.hkdeals.ui.widget.pickStyle.BuyerInfoModel;
import com.yahoo.hkdeals.utils.I13nUtil;
import com.yahoo.hkdeals.utils.MobilePaymentManager;
import com.yahoo.hkdeals.utils.StringUtils;
import com.yahoo.hkdeals.utils.Utils;
import com.yahoo.mobile.client.android.libs.auction.utils.FastClickUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

import java.util.Arrays;
import java.util.List;

/**
 * Checkout of a store cart delivered by the shop (every delivery type but SELF_PICKUP): the
 * buyer's and receiver's details and the delivery address, the items and prices handed over by
 * the cart, then the order and its payment, as in PayInformationSelfActivity.
 */
public class PayInformationShopActivity extends NActivity implements View.OnClickListener {

	@BindView(R.id.pay_bt) Button payBt;
	@BindView(R.id.same_as_self_info_cb) CheckBox sameInfoCb;
	@BindView(R.id.save_user_data_cb) CheckBox saveInfoCb;
	@BindView(R.id.surname_met) MyEditText surnameEt;
	@BindView(R.id.name_met) MyEditText nameEt;
	@BindView(R.id.contact_phone_num_met) MyEditText phoneNumEt;
	@BindView(R.id.receiver_surname_met) MyEditText receiverSurnameEt;
	@BindView(R.id.receiver_name_met) MyEditText receiverNameEt;
	@BindView(R.id.receiver_phone_num_met) MyEditText receiverPhoneNumEt;
	@BindView(R.id.text_goods_subtotal_id) TextView itemCountTv;
	@BindView(R.id.shop_car_detail_tv) TextView carCountTv;
	@BindView(R.id.price_total_id) TextView totalPriceTv;
	@BindView(R.id.tv_pay_information_payment) TextView mPaymentTv;
	@BindView(R.id.pay_total_price_tv) TextView payPriceTv;
	@BindView(R.id.price_goods_subtotal_id) TextView itemTotalPriceTv;
	@BindView(R.id.price_freight_id) TextView freightPriceTv;
	@BindView(R.id.store_fill_transport_rl) View transportRl;
	@BindView(R.id.store_fill_coupon_rl) RelativeLayout couponView;
	@BindView(R.id.price_yahoo_favorable_id) TextView favorablePriceTv;
	@BindView(R.id.area_id) RelativeLayout areaLayout;
	@BindView(R.id.tv_area_id) TextView areaTv;
	@BindView(R.id.delivery_row_met) MyEditText address1Et;
	@BindView(R.id.delivery_seat_met) MyEditText address2Et;
	@BindView(R.id.price_freight_label_tv_id) TextView freightLabelTv;
	@BindView(R.id.personal_information_id) LinearLayout receiverInfoLayout;
	@BindView(R.id.commodity_listview) LinearListView commodityLv;
	@BindView(R.id.linearlayout_detail_id) LinearLayout showDetailLayout;
	@BindView(R.id.layout_Botom) View bottomV;
	@BindView(R.id.m_smooth_sv) ScrollView mSv;
	@BindView(R.id.iv_pay_information_googlepay) ImageView mGooglePayIv;

	private int detailExpanded = 0;

	private List<Variant> variants;

	private float deliveryTotalPrice;
	private float deliveryFee;
	private float discountPrice;

	private String orderNumber;

	private PaymentOptionsAdapter.PaymentOption selectedPaymentOption;

	private CompositeDisposable disposables = new CompositeDisposable();

	private void restoreUiState() {
		navigationBar.leftBtn.setClickable(true);
		hiddenProgressBar();
	}

	private void navigateToPayFail() {
		Intent toIntent = new Intent(this, PayFailActivity.class);
		toIntent.putExtra("TYPE", "STORE");
		toIntent.putExtra("is_deals_purchase_flow", false);
		toIntent.putExtra(" order_number", orderNumber);
		pushActivity(toIntent);
		restoreUiState();
		finish();
	}

	private void navigateToPaySuccess() {
		Intent intent = getIntent();
		intent.putExtra("TYPE", "STORE");
		intent.putExtra("is_deals_purchase_flow", false);
		intent.putExtra(" order_number", orderNumber);
		intent.setClass(this, PaySuccessChangeActivity.class);
		pushActivity(intent);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		restoreUiState();
		finish();
	}

	private void expandDetail() {
		showDetailLayout.getChildAt(0).setBackgroundResource(R.mipmap.ic_ctn_arrowup_orange);
		commodityLv.setVisibility(View.VISIBLE);
		((TextView) showDetailLayout.getChildAt(1)).setText("收起明細");
		detailExpanded = 1;
	}

	private void collapseDetail() {
		showDetailLayout.getChildAt(0).setBackgroundResource(R.mipmap.ic_ctn_arrowdown_orange);
		commodityLv.setVisibility(View.GONE);
		((TextView) showDetailLayout.getChildAt(1)).setText(R.string.text_show_shop_car_detail);
		detailExpanded = 0;
	}

	@Override
	protected void initComp() {
		ButterKnife.bind(this);
		phoneNumEt.setEditTextInputType(InputType.TYPE_CLASS_PHONE);
		receiverPhoneNumEt.setEditTextInputType(InputType.TYPE_CLASS_PHONE);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void initData() {
		Intent intent = getIntent();
		variants = (List<Variant>) intent.getSerializableExtra("variants_item");
		commodityLv.setAdapter(new SucAdapter(this, variants));

		int itemCount = intent.getIntExtra("cart_item_num", 0);
		deliveryTotalPrice = Float.parseFloat(intent.getStringExtra("delivery_total_price"));
		deliveryFee = intent.getFloatExtra("delivery_total_fee", 0);
		discountPrice = intent.getFloatExtra("discount_price", 0);

		freightLabelTv.setText("" + intent.getStringExtra("delivery_type_name"));
		itemCountTv.setText(itemCount + getResources().getString(R.string.text_count_shop_car));
		carCountTv.setText(getResources().getString(R.string.text_shop_car_detail) + "(" + itemCount + ")");
		itemTotalPriceTv.setText("$" + deliveryTotalPrice);
		freightPriceTv.setText("$" + deliveryFee);
		if (discountPrice == 0) {
			couponView.setVisibility(View.GONE);
		} else {
			couponView.setVisibility(View.VISIBLE);
			favorablePriceTv.setText("-$" + discountPrice);
		}
		totalPriceTv.setText("$" + getPayAmount());
		payPriceTv.setText("$" + getPayAmount());

		selectedPaymentOption = intent.getParcelableExtra("pay_methods");
		if (selectedPaymentOption != null) {
			// Google Pay is paid through its own button; the order follows in onActivityResult.
			if ("GOOGLEPAY".equals(selectedPaymentOption.getKey())) {
				payBt.setVisibility(View.GONE);
				mGooglePayIv.setVisibility(View.VISIBLE);
			}
			mPaymentTv.setText(getString(selectedPaymentOption.getTitleResId()));
		}

		// The details kept from an earlier order (save box checked) fill the form.
		fillBlank((BuyerInfoModel) SharedPrefManager.getObject(getPackageName() + "buyer_info"));

		MobilePaymentManager.getInstance().initGooglePay(this);
		disposables.add(FastClickUtils.fastClicks(mGooglePayIv)
				.subscribe(v -> {
					BuyerInfoModel model = getBuyerInfo();
					if (Utils.verifyCreateOrderInfo(this, model)) {
						saveBuyerInfo(model);
						navigationBar.leftBtn.setClickable(false);
						MobilePaymentManager.getInstance().requestGooglePayment(Double.parseDouble(Float.toString(getPayAmount())));
					}
				}));
	}

	@Override
	protected void initListener() {
		payBt.setOnClickListener(this);
		showDetailLayout.setOnClickListener(this);
		areaLayout.setOnClickListener(this);
		sameInfoCb.setOnClickListener(this);
	}

	@Override
	public boolean logScreen() {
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
		if (requestCode == 100) {
			switch (resultCode) {
			case Activity.RESULT_OK:
				createOrder(PaymentData.getFromIntent(data));
				break;
			case Activity.RESULT_CANCELED:
			case AutoResolveHelper.RESULT_ERROR:
				restoreUiState();
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.linearlayout_detail_id:
			if (detailExpanded == 0) {
				expandDetail();
			} else {
				collapseDetail();
			}
			break;
		case R.id.same_as_self_info_cb:
			receiverInfoLayout.setVisibility(sameInfoCb.isChecked() ? View.GONE : View.VISIBLE);
			break;
		case R.id.area_id:
			showChoseAreaDialog();
			break;
		case R.id.pay_bt:
			BuyerInfoModel model = getBuyerInfo();
			if (Utils.verifyCreateOrderInfo(this, model)) {
				saveBuyerInfo(model);
				createOrder(null);
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_information_shop);
		navigationBar.hiddenRightButton();
		navigationBar.showProgressComp(2, 2);
		setTitle("填寫資料");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		disposables.clear();
		MobilePaymentManager.getInstance().clearGooglePay();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is swallowed while a request runs.
		if (keyCode == KeyEvent.KEYCODE_BACK && isProgressBarDisplay()) {
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	private float getPayAmount() {
		return deliveryTotalPrice + deliveryFee - discountPrice;
	}

	private void fillBlank(BuyerInfoModel buyerInfo) {
		if (buyerInfo == null) {
			return;
		}
		surnameEt.setText(buyerInfo.buyerLastName);
		nameEt.setText(buyerInfo.buyerFirstName);
		phoneNumEt.setText(buyerInfo.buyerPhone);
		receiverSurnameEt.setText(buyerInfo.receiverLastName);
		receiverNameEt.setText(buyerInfo.receiverFirstName);
		receiverPhoneNumEt.setText(buyerInfo.receiverPhone);
		if (!StringUtils.isEmpty(buyerInfo.deliveryDistrict)) {
			areaTv.setText(buyerInfo.deliveryDistrict);
		}
		address1Et.setText(buyerInfo.deliveryAddress1);
		address2Et.setText(buyerInfo.deliveryAddress2);
	}

	/**
	 * The form as a model; with the "same as buyer" box checked, the receiver is the buyer.
	 */
	private BuyerInfoModel getBuyerInfo() {
		BuyerInfoModel buyerInfo = new BuyerInfoModel(surnameEt.getTextString(), nameEt.getTextString(), phoneNumEt.getTextString());
		buyerInfo.isSaveContactInfo = saveInfoCb.isChecked();
		buyerInfo.isLikeToPerson = sameInfoCb.isChecked();
		if (!sameInfoCb.isChecked()) {
			buyerInfo.receiverFirstName = receiverNameEt.getTextString();
			buyerInfo.receiverLastName = receiverSurnameEt.getTextString();
			buyerInfo.receiverPhone = receiverPhoneNumEt.getTextString();
		}
		buyerInfo.deliveryDistrict = areaTv.getText().toString();
		buyerInfo.deliveryAddress1 = address1Et.getTextString();
		buyerInfo.deliveryAddress2 = address2Et.getTextString();
		return buyerInfo;
	}

	private void saveBuyerInfo(BuyerInfoModel model) {
		SharedPrefManager.saveObject(getPackageName() + "buyer_info", model.isSaveContactInfo ? model : null);
	}

	private void showChoseAreaDialog() {
		AreaChoseDialog areaChoseDialog = new AreaChoseDialog(this);
		areaChoseDialog.setButtonClickListener(new AreaChoseDialog.LawyerAppDialogButtonOnClickListener() {
			@Override
			public void onButton1Click(View button) {
				areaChoseDialog.dismiss();
			}

			@Override
			public void onButton2Click(View button) {
				areaTv.setText((String) areaChoseDialog.getSelectItem());
				areaChoseDialog.dismiss();
			}
		});
		areaChoseDialog.show();
		areaChoseDialog.setDialogTitle(R.string.dialog_title_chose_area);
		areaChoseDialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				areaChoseDialog.setCurrentSelect(position);
			}
		});
		areaChoseDialog.setData(Arrays.asList(getResources().getStringArray(R.array.delivery_area)));
		areaChoseDialog.setButtonText(R.string.button_cancel, R.string.button_confirm);
	}

	private JsonRequest buildCreateOrderRequest() {
		BuyerInfoModel model = getBuyerInfo();
		CreateOrderRequest createOrderRequest = new CreateOrderRequest();
		createOrderRequest.buyerInfo = createOrderRequest.new BuyerInfo(model.buyerPhone,
				model.buyerFirstName, model.buyerLastName,
				model.receiverFirstName, model.receiverLastName,
				model.receiverPhone, model.deliveryDistrict, model.deliveryAddress1, model.deliveryAddress2);
		List<CreateOrderRequest.OrderItem> items = new java.util.ArrayList<>();
		for (Variant product : variants) {
			CreateOrderRequest.OrderItem item = createOrderRequest.new OrderItem();
			if (createOrderRequest.merchantId == null) {
				createOrderRequest.merchantId = product.merchantId;
			}
			item.id = product.id;
			item.quantity = String.valueOf(product.getQuantity());
			items.add(item);
		}
		createOrderRequest.items = items;
		createOrderRequest.paymentAmount = String.valueOf(getPayAmount());
		createOrderRequest.shipmentType = getIntent().getStringExtra("delivery_type");
		createOrderRequest.shipmentId = getIntent().getStringExtra("delivery_ship_id");
		createOrderRequest.discounts = (List) getIntent().getSerializableExtra("discount_list");

		JsonRequest jsonRequest = new JsonRequest();
		jsonRequest.json = new Gson().toJson(createOrderRequest);
		return jsonRequest;
	}

	private void createOrder(@Nullable PaymentData paymentData) {
		showLoading();
		CreateOrderService cmService = new CreateOrderService();
		cmService.setIsSaveInfo(saveInfoCb.isChecked());
		async(new IBasicAsyncTask() {
			@Override
			public void callback(Object o) {
				restoreUiState();
				if (o instanceof CreateOrderResponse) {
					CreateOrderResponse response = (CreateOrderResponse) o;
					if (isHttpSuccess(response.resCode, RequestType.POST)) {
						orderNumber = response.orderId;
						boolean matchesPaymentMethod = false;
						if (selectedPaymentOption != null) {
							for (CreateOrderResponse.PaymentGateway paymentGateway : response.allowedPaymentGateway) {
								if (selectedPaymentOption.getKey().equals(paymentGateway.paymentMethod)) {
									if ("GOOGLEPAY".equals(selectedPaymentOption.getKey())) {
										if (paymentData != null) {
											matchesPaymentMethod = true;
											requestPrimeAndPay(paymentData);
										} else {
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
						if (!matchesPaymentMethod) {
							navigateToPayOrder(response.paymentUrl, response.paymentSuccessUrl,
									response.paymentFailedUrl, response.paymentCancelUrl);
						}
					} else if ("20003".equals(response.code)) {
						// Too many of an item: tapping the message shows the items.
						specialToast(getResources().getString(R.string.toast_illegality_num), Toast.LENGTH_LONG, new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								expandDetail();
								mSv.smoothScrollTo(0, 0);
								cancelToast();
							}
						}, bottomV.getHeight());
					} else {
						toast(response.message);
					}
				} else {
					toast("server有問題");
				}
			}
		}, buildCreateOrderRequest(), cmService);
	}

	private void showLoading() {
		navigationBar.leftBtn.setClickable(false);
		displayProgressBar();
	}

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

	private void requestPrimeAndPay(@NonNull PaymentData paymentData) {
		disposables.add(MobilePaymentManager.getInstance()
				.requestPrime(paymentData)
				.observeOn(AndroidSchedulers.mainThread())
				.doOnSubscribe(disposable -> showLoading())
				.doOnError(e -> cancelOrder())
				.flatMapCompletable(prime -> MobilePaymentManager.getInstance().requestPaymentWithPrime(orderNumber, this, prime))
				.onErrorComplete()
				.andThen(MobilePaymentManager.getInstance().requestOrder(orderNumber, this))
				.subscribe(
						() -> navigateToPaySuccess(),
						e -> navigateToPayFail()));
	}

	private void cancelOrder() {
		disposables.add(MobilePaymentManager.getInstance()
				.requestCancelOrder(orderNumber, this)
				.subscribe(() -> navigateToPayFail(), e -> restoreUiState()));
	}
}
