/*
 * Fills the delivery checkout from the cart's intent extras, prefills it from the buyer details
 * saved on the device, and turns the form into a create-order request. initData reads the items,
 * prices and chosen payment option from the intent and shows them. Both the pay button and the
 * Google Pay button validate the form with Utils.verifyCreateOrderInfo, then save or drop the
 * details before paying. buildCreateOrderRequest, overridden for the superclass's order flow,
 * assembles the JSON from the current form and the intent.
 */
package com.yahoo.hkdeals.ui.shoppingcart.commodity;

import android.content.Intent;
import android.text.InputType;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.google.gson.Gson;
import com.yahoo.hkdeals.R;
import com.yahoo.hkdeals.adapter.SucAdapter;
import com.yahoo.hkdeals.app.SharedPrefManager;
import com.yahoo.hkdeals.model.request.CreateOrderRequest;
import com.yahoo.hkdeals.model.request.JsonRequest;
import com.yahoo.hkdeals.model.response.Variant;
import com.yahoo.hkdeals.ui.view.MyEditText;
import com.yahoo.hkdeals.ui.widget.dialog.AreaChoseDialog;
import com.yahoo.hkdeals.ui.widget.pickStyle.BuyerInfoModel;
import com.yahoo.hkdeals.utils.MobilePaymentManager;
import com.yahoo.hkdeals.utils.StringUtils;
import com.yahoo.hkdeals.utils.Utils;
import com.yahoo.mobile.client.android.libs.auction.utils.FastClickUtils;

import java.util.Arrays;
import java.util.List;

/**
 * Checkout of a store cart delivered by the shop (every delivery type but SELF_PICKUP): the
 * buyer's and receiver's details and the delivery address instead of a pickup location; the
 * items and prices handed over by the cart, the order and its payment are PayInformationSelfActivity's.
 */
public class PayInformationShopActivity extends PayInformationSelfActivity {

	@BindView(R.id.same_as_self_info_cb) CheckBox sameInfoCb;
	@BindView(R.id.surname_met) MyEditText surnameEt;
	@BindView(R.id.name_met) MyEditText nameEt;
	@BindView(R.id.receiver_surname_met) MyEditText receiverSurnameEt;
	@BindView(R.id.receiver_name_met) MyEditText receiverNameEt;
	@BindView(R.id.receiver_phone_num_met) MyEditText receiverPhoneNumEt;
	@BindView(R.id.store_fill_transport_rl) View transportRl;
	@BindView(R.id.store_fill_coupon_rl) RelativeLayout couponView;
	@BindView(R.id.area_id) RelativeLayout areaLayout;
	@BindView(R.id.tv_area_id) TextView areaTv;
	@BindView(R.id.delivery_row_met) MyEditText address1Et;
	@BindView(R.id.delivery_seat_met) MyEditText address2Et;
	@BindView(R.id.personal_information_id) LinearLayout receiverInfoLayout;
	@BindView(R.id.layout_Botom) View bottomV;

	/**
	 * PayInformationSelfActivity's onCreate sets the pickup form; this screen shows the delivery form.
	 */
	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(R.layout.activity_pay_information_shop);
	}

	@Override
	protected void initComp() {
		super.initComp();
		// The superclass's bottom-bar handle is pointed at this layout's own bar.
		mBottomV = bottomV;
		phoneNumEt.setEditTextInputType(InputType.TYPE_CLASS_PHONE);
		receiverPhoneNumEt.setEditTextInputType(InputType.TYPE_CLASS_PHONE);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void initData() {
		Intent intent = getIntent();
		variants = (List<Variant>) intent.getSerializableExtra("variants_item");
		commodityLv.setAdapter(new SucAdapter(this, variants));

		// Prices arrive partly as a string and partly as floats; the string price is parsed here,
		// and a missing cart_item_num or float extra reads as 0.
		int itemCount = intent.getIntExtra("cart_item_num", 0);
		deliveryTotalPrice = Float.parseFloat(intent.getStringExtra("delivery_total_price"));
		deliveryFee = intent.getFloatExtra("delivery_total_fee", 0);
		discountPrice = intent.getFloatExtra("discount_price", 0);

		freightLabelTv.setText("" + intent.getStringExtra("delivery_type_name"));
		itemCountTv.setText(itemCount + getResources().getString(R.string.text_count_shop_car));
		carCountTv.setText(getResources().getString(R.string.text_shop_car_detail) + "(" + itemCount + ")");
		// Prices print as Java float strings, so 12.5 shows as "$12.5" and 10 as "$10.0".
		itemTotalPriceTv.setText("$" + deliveryTotalPrice);
		freightPriceTv.setText("$" + deliveryFee);
		// An exact zero discount hides the coupon row; any other value, e.g. 5, shows it as
		// "-$5.0".
		if (discountPrice == 0) {
			couponView.setVisibility(View.GONE);
		} else {
			couponView.setVisibility(View.VISIBLE);
			favorablePriceTv.setText("-$" + discountPrice);
		}
		totalPriceTv.setText("$" + getPayAmount());
		payPriceTv.setText("$" + getPayAmount());

		// Without a payment option extra, the normal pay button stays and the payment label is not
		// set.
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
		// A click on the Google Pay button, filtered through FastClickUtils.fastClicks, validates
		// the form, saves or drops the details, and disables the bar's back button before the
		// payment sheet is requested.
		disposables.add(FastClickUtils.fastClicks(mGooglePayIv)
				.subscribe(v -> {
					BuyerInfoModel model = getBuyerInfo();
					if (Utils.verifyCreateOrderInfo(this, model)) {
						saveBuyerInfo(model);
						navigationBar.leftBtn.setClickable(false);
						// The amount goes through Float.toString so the double carries the decimal
						// the float prints: 0.1f widened directly would be 0.10000000149011612,
						// but via the string it is 0.1.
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
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.same_as_self_info_cb:
			// Checked means the receiver is the buyer, so the receiver fields are hidden and
			// getBuyerInfo skips them.
			receiverInfoLayout.setVisibility(sameInfoCb.isChecked() ? View.GONE : View.VISIBLE);
			break;
		case R.id.area_id:
			showChoseAreaDialog();
			break;
		case R.id.pay_bt:
			BuyerInfoModel model = getBuyerInfo();
			if (Utils.verifyCreateOrderInfo(this, model)) {
				saveBuyerInfo(model);
				// When verifyCreateOrderInfo returns false, nothing is saved and no order is
				// created.
				createOrder(null);
			}
			break;
		default:
			// Other ids, such as the detail toggle registered in initListener, go to the
			// superclass handler.
			super.onClick(v);
			break;
		}
	}

	private float getPayAmount() {
		// The payable total is read back from the superclass's totalPriceText string; a value
		// Float.parseFloat cannot read throws NumberFormatException.
		return Float.parseFloat(totalPriceText());
	}

	private void fillBlank(BuyerInfoModel buyerInfo) {
		if (buyerInfo == null) {
			return;
		}
		surnameEt.setText(buyerInfo.buyerFirstName);
		nameEt.setText(buyerInfo.buyerLastName);
		phoneNumEt.setText(buyerInfo.buyerPhone);
		receiverSurnameEt.setText(buyerInfo.receiverFirstName);
		receiverNameEt.setText(buyerInfo.receiverLastName);
		receiverPhoneNumEt.setText(buyerInfo.receiverPhone);
		// The district is only written when saved, so an empty value does not replace the text the
		// layout shows in areaTv.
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
		// With the box checked, the receiver fields are not read and stay as the BuyerInfoModel
		// constructor leaves them.
		if (!sameInfoCb.isChecked()) {
			buyerInfo.receiverFirstName = receiverSurnameEt.getTextString();
			buyerInfo.receiverLastName = receiverNameEt.getTextString();
			buyerInfo.receiverPhone = receiverPhoneNumEt.getTextString();
		}
		// The district is whatever areaTv shows, set by fillBlank or by the area dialog's confirm
		// button.
		buyerInfo.deliveryDistrict = areaTv.getText().toString();
		buyerInfo.deliveryAddress1 = address1Et.getTextString();
		buyerInfo.deliveryAddress2 = address2Et.getTextString();
		return buyerInfo;
	}

	private void saveBuyerInfo(BuyerInfoModel model) {
		// An unchecked save box stores null under the same key instead of the model.
		SharedPrefManager.saveObject(getPackageName() + "buyer_info", model.isSaveContactInfo ? model : null);
	}

	private void showChoseAreaDialog() {
		AreaChoseDialog areaChoseDialog = new AreaChoseDialog(this);
		// Button 1 cancels without changing the area; button 2 copies the item last marked by
		// onItemClick into areaTv.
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
				// A row tap only marks the selection; the area changes on confirm.
				areaChoseDialog.setCurrentSelect(position);
			}
		});
		// The choices come from the delivery_area string array; the cancel and confirm texts match
		// buttons 1 and 2.
		areaChoseDialog.setData(Arrays.asList(getResources().getStringArray(R.array.delivery_area)));
		areaChoseDialog.setButtonText(R.string.button_cancel, R.string.button_confirm);
	}

	@Override
	protected JsonRequest buildCreateOrderRequest() {
		BuyerInfoModel model = getBuyerInfo();
		CreateOrderRequest createOrderRequest = new CreateOrderRequest();
		// The buyer's phone, last name and first name come first, then the receiver's, then the
		// district and the two address lines, in the order the BuyerInfo constructor takes them.
		createOrderRequest.buyerInfo = createOrderRequest.new BuyerInfo(model.buyerPhone,
				model.buyerLastName, model.buyerFirstName,
				model.receiverLastName, model.receiverFirstName,
				model.receiverPhone, model.deliveryDistrict, model.deliveryAddress1, model.deliveryAddress2);
		List<CreateOrderRequest.OrderItem> items = new java.util.ArrayList<>();
		for (Variant product : variants) {
			CreateOrderRequest.OrderItem item = createOrderRequest.new OrderItem();
			// merchantId is taken from the first variant whose merchantId is not null; later
			// variants do not change it, and with no variants it stays null and items is empty.
			if (createOrderRequest.merchantId == null) {
				createOrderRequest.merchantId = product.merchantId;
			}
			item.id = product.id;
			// Quantities go as strings, e.g. 3 becomes "3".
			item.quantity = String.valueOf(product.getQuantity());
			items.add(item);
		}
		createOrderRequest.items = items;
		createOrderRequest.paymentAmount = String.valueOf(getPayAmount());
		// Shipment type, shipment id and discounts come straight from the intent extras the cart
		// passed.
		createOrderRequest.shipmentType = getIntent().getStringExtra("delivery_type");
		createOrderRequest.shipmentId = getIntent().getStringExtra("delivery_ship_id");
		createOrderRequest.discounts = (List) getIntent().getSerializableExtra("discount_list");

		JsonRequest jsonRequest = new JsonRequest();
		jsonRequest.json = new Gson().toJson(createOrderRequest);
		return jsonRequest;
	}
}
