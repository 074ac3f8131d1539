/*
 * Runs a checkout screen for a single deal product. It reads the product and an optional pick-up
 * location from the launching intent. Unless it was opened from the cart, it adds the product to
 * the cart first. It then shows the product, pick-up style, coupon and payment-option views. Price
 * callbacks from the product component and coupon results keep totalPrice and the count text
 * current, while two PublishSubjects turn the chosen payment option into the pay button's enabled
 * state and into the swap to the Google Pay button. Submitting checks the buyer info, optionally
 * gets Google Pay payment data, creates the order, and then charges through Google Pay in-app or
 * opens a web payment page. initData and initListener use the components and adapter built in
 * initComp, so initComp must run before them.
 */
package com.yahoo.hkdeals.ui.deals;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.pelsanex.core.enums.RequestType;
import cn.pelsanex.toolkit.Lg;

import com.google.android.gms.wallet.AutoResolveHelper;
import com.google.android.gms.wallet.PaymentData;
import com.jakewharton.rxbinding2.view.RxView;
import com.yahoo.hkdeals.NActivity;
import com.yahoo.hkdeals.R;
import com.yahoo.hkdeals.adapter.PaymentOptionsAdapter;
import com.yahoo.hkdeals.app.SharedPrefManager;
import com.yahoo.hkdeals.helper.SoftKeyboardStateHelper;
import com.yahoo.hkdeals.helper.event.OperateEvent;
import com.yahoo.hkdeals.internal.NetWorkListener;
import com.yahoo.hkdeals.model.request.CreateOrderRequest;
import com.yahoo.hkdeals.model.response.BaseProduct;
import com.yahoo.hkdeals.model.response.CartItem;
import com.yahoo.hkdeals.model.response.CartItemResponse;
import com.yahoo.hkdeals.model.response.CreateOrderResponse;
import com.yahoo.hkdeals.model.response.EcodeResponse;
import com.yahoo.hkdeals.model.response.Location;
import com.yahoo.hkdeals.model.response.ShipInfo;
import com.yahoo.hkdeals.ui.deals.comp.ProductItemComp;
import com.yahoo.hkdeals.ui.deals.comp.UseCouponComp;
import com.yahoo.hkdeals.ui.pay.PayOrderActivity;
import com.yahoo.hkdeals.ui.shoppingcart.commodity.ClauseActivity;
import com.yahoo.hkdeals.ui.shoppingcart.commodity.PayFailActivity;
import com.yahoo.hkdeals.ui.shoppingcart.commodity.PaySuccessChangeActivity;
import com.yahoo.hkdeals.ui.widget.pickStyle.BuyerInfoModel;
import com.yahoo.hkdeals.ui.widget.pickStyle.PickUpSelfFragment;
import com.yahoo.hkdeals.ui.widget.pickStyle.PickUpStyleComp;
import com.yahoo.hkdeals.ui.widget.toast.MyToast;
import com.yahoo.hkdeals.utils.CollectionUtils;
import com.yahoo.hkdeals.utils.I13nUtil;
import com.yahoo.hkdeals.utils.MobilePaymentManager;
import com.yahoo.hkdeals.utils.StringUtils;
import com.yahoo.hkdeals.utils.Utils;
import com.yahoo.mobile.client.android.libs.auction.utils.FastClickUtils;

import de.greenrobot.event.Subscribe;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.List;

import se.emilsjolander.intentbuilder.Extra;
import se.emilsjolander.intentbuilder.IntentBuilder;

/**
 * Acts as the listener for coupon changes, product price changes and payment-option events, and as
 * the outer data source the coupon component queries for listings and the selected payment key.
 */
@IntentBuilder
public class DealsGoodsInfoActivity extends NActivity implements View.OnClickListener
        , UseCouponComp.OnCouponInfoChangeListener, ProductItemComp.OnPriceChangeListener
        , UseCouponComp.OuterDataListener, PaymentOptionsAdapter.EventListener {

  /**
   * Filled by the generated intent builder in onCreate; in the non-cart path its quantity is later
   * overwritten with the cart's quantity.
   */
  @Extra
  public BaseProduct mProduct; // 商品信息
  /**
   * Optional preset pick-up location, applied in initData only when the delivery style is not
   * requested.
   */
  @Nullable
  @Extra
  public Location location;
  @BindView(R.id.pay_bt)
  Button payBt;
  @BindView(R.id.bottom_button_rl)
  LinearLayout mSummaryVg;
  @BindView(R.id.deals_goods_content_ll)
  LinearLayout dealsContentLl;
  @BindView(R.id.pick_up_style_fl)
  FrameLayout pickUpStyleFl;
  @BindView(R.id.product_item_mcv)
  FrameLayout productItemMcv;
  @BindView(R.id.coupon_fl)
  FrameLayout couponFl;
  @BindView(R.id.count_ll)
  View countLl;
  @BindView(R.id.count_tv)
  TextView countTv;
  @BindView(R.id.tv_coupon_discount)
  TextView couponDiscountTv;
  @BindView(R.id.rv_deals_goods_info_payment_options)
  RecyclerView mPaymentOptionsRv;
  @BindView(R.id.cl_deals_goods_info_payment_options)
  ViewGroup mPaymentOptionsVg;
  @BindView(R.id.iv_deals_goods_info_googlepay)
  ImageView mGooglePayIv;
  @BindView(R.id.tv_deals_goods_info_payment_options_hint_clause)
  TextView mPaymentClauseTv;
  private MyToast toast;
  /**
   * Product price minus the applied coupon amount, e.g. 150.0 with an ecode amount of "30" gives
   * 120.0; this is the amount sent to the Google Pay request.
   */
  private Double totalPrice = 0.0;//总价
  private Double productPrice;//商品价格
  private PickUpStyleComp pickUpStyleComp;// 取货方式
  private UseCouponComp couponComp; // 优惠码
  private ProductItemComp productItemComp;//商品
  /**
   * Last coupon result seen in onEcodeApplied; null or an empty amount means no discount is
   * subtracted.
   */
  private EcodeResponse ecodeResponse;
  private SoftKeyboardStateHelper softKeyboardHelper;
  private PaymentOptionsAdapter paymentOptionsAdapter;
  /**
   * Emits true when a payment option is selected and false when it is cleared; the subscriber in
   * initListener enables or disables the pay button.
   */
  private PublishSubject<Boolean> paymentOptionSubject = PublishSubject.create();
  private CompositeDisposable disposables = new CompositeDisposable();
  /**
   * Order id kept only when the order response routes to Google Pay; payWithGooglePay, the cancel
   * call and the result pages all read it.
   */
  private String orderNumber = "";//线上数据库地订单号
  /**
   * Emits whether Google Pay is the chosen option, which decides which of the two pay buttons is
   * visible.
   */
  private PublishSubject<Boolean> googlePaySubject = PublishSubject.create();
  /**
   * Set in onActivityResult when the Google Pay sheet returns OK, and read by requestPrime in
   * payWithGooglePay.
   */
  private PaymentData paymentData;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Must run before anything reads mProduct or location, since those fields are only filled
    // here.
    DealsGoodsInfoActivityIntentBuilder.inject(getIntent(), this);
    setContentView(R.layout.activity_deals_goods_info);
    navigationBar.hiddenRightButton();
    navigationBar.showProgressComp(1, 1);
    setTitle(R.string.title_write_data);
    overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
  }


  @Override
  protected void initComp() {
    // Binding comes first because every component below is built on one of the bound container
    // views.
    ButterKnife.bind(this);
    pickUpStyleComp = new PickUpStyleComp(getActivity(), pickUpStyleFl);
    productItemComp = new ProductItemComp(getActivity(), productItemMcv);
    couponComp = new UseCouponComp(getActivity(), couponFl);
    // Passes this activity as the coupon component's outer data source, answered by getPayListings
    // and getPaymentOptionKey.
    couponComp.setDataGrappler(this);
    couponComp.setBtnClickListener(new UseCouponComp.OnBtnClickListener() {
      @Override
      public void onCancelCouponBtnClick() {
        I13nUtil.logForAnalytics(new I13nUtil.I13nPayloadBuilder(964445237L)
                .setEventName("dealseditinfo_info_click")
                .setParam("link_name", "unuse_coupon")
                .build());
      }

      @Override
      public void onUseCouponBtnClick() {
        I13nUtil.logForAnalytics(new I13nUtil.I13nPayloadBuilder(964445237L)
                .setEventName("dealseditinfo_info_click")
                .setParam("link_name", "use_coupon")
                .build());
      }
    });
    // Fires on every layout pass and is never removed, so the coupon toast offset keeps tracking
    // the current height of the count bar.
    countLl.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
      @Override
      public void onGlobalLayout() {
        couponComp.setToastShowHeight(countLl.getHeight());
      }
    });

    // The list does not scroll itself; bindProduct and updateGooglePayAvailability set its height
    // to item count times the row height so that every option shows inside the page.
    ViewCompat.setNestedScrollingEnabled(mPaymentOptionsRv, false);
    mPaymentOptionsRv.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
    paymentOptionsAdapter = new PaymentOptionsAdapter(this);
    mPaymentOptionsRv.setAdapter(paymentOptionsAdapter);

    // Paired with clearGooglePay in onDestroy.
    MobilePaymentManager.getInstance().initGooglePay(this);
  }

  @Override
  protected void initData() {
    // These two flags are read directly from the intent; they are not injected fields.
    boolean isDelivery = getIntent().getBooleanExtra("delivery_style", false);
    boolean isFromCart = getIntent().getBooleanExtra("IS_FROM_CART", false);
    requestBuyerInfo();
    // The product is set before either shipping branch so both start from the same product data.
    pickUpStyleComp.setProduct(mProduct);//两种方式最终都要在此设置一下
    // The delivery flag wins; the preset location is applied only for pick-up and only when one
    // was passed.
    if (isDelivery) {
      pickUpStyleComp.setDeliveryInfo();
    } else {
      if (location != null) {
        pickUpStyleComp.setPickUpAreaInfo(location);//指定商户自取方式
      }
    }

    // A cart launch already has the item in the cart; a direct deal purchase must add it first so
    // the cart quantity can be loaded back.
    if (isFromCart) {
      bindProduct(mProduct);
    } else {
      //此种情况下是Deal下单，先将商品添加到购物车
      addProductToCart();
    }
  }

  /**
   * 将商品添加到购物车
   */
  private void addProductToCart() {
    List<CartItem> productCarts = new ArrayList<>();
    CartItem item = new CartItem(mProduct.id, "" + mProduct.quantity);
    productCarts.add(item);
    // On failure the screen closes, because there is no cart entry to check out.
    operateCartItem(productCarts, RequestType.POST, true, new NetWorkListener() {
      @Override
      public void netWorkCallBack(boolean isSuccess, Object responseObj) {
        if (isSuccess) {
          loadCartQuantity();//从购物车取得数量
        } else {
          finish();
        }
      }
    });
  }

  /**
   * Reloads the cart and copies the quantity of the entry whose productId equals mProduct.id into
   * the product before binding it; if no entry matches, the product is never bound, and
   * Integer.parseInt throws on a non-numeric quantity.
   */
  private void loadCartQuantity() {
    displayProgressBar();
    operateCartItem("20", RequestType.GET, new NetWorkListener() {
      @Override
      public void netWorkCallBack(boolean isSuccess, Object responseObj) {
        if (isSuccess) {
          CartItemResponse resp = (CartItemResponse) responseObj;
          for (CartItem item : resp.items) {//筛选匹配商品
            if (item.productId.equals(mProduct.id)) {
              mProduct.quantity = Integer.parseInt(item.quantity);//将当前的购物车数量信息添加到商品中去
              bindProduct(mProduct);
            }
          }
        } else {
          toast("server有問題");
        }
        // Runs on both success and failure, so the progress bar shown at the start is always
        // hidden.
        hiddenProgressBar();
      }
    });
  }


  @Override
  protected void initListener() {
    payBt.setOnClickListener(this);
    couponComp.setOnCouponChangeListener(this);
    productItemComp.setOnItemPriceChangeListener(this);

    // The Google Pay image uses the same submitPayment path as the pay button, but logs no
    // analytics event.
    disposables.add(FastClickUtils.fastClicks(mGooglePayIv)
            .subscribe(objec -> {
              submitPayment();
            }));

    disposables.add(RxView.clicks(mPaymentClauseTv)
            .subscribe(ignored -> pushActivity(ClauseActivity.class)));

    // distinctUntilChanged drops repeated equal values, so selecting another option while one is
    // already selected does not restyle the button.
    disposables.add(paymentOptionSubject.hide()
            .distinctUntilChanged()
            .subscribe(isAble -> {
              payBt.setTextColor(ContextCompat.getColor(this, isAble ? R.color.text_color_white : R.color.text_color_gray));
              payBt.setEnabled(isAble);
            }));

    // INVISIBLE, not GONE, keeps the hidden button's space, so the two buttons swap in place.
    disposables.add(googlePaySubject.hide()
            .distinctUntilChanged()
            .subscribe(isGooglePay -> {
              if (isGooglePay) {
                payBt.setVisibility(View.INVISIBLE);
                mGooglePayIv.setVisibility(View.VISIBLE);
              } else {
                payBt.setVisibility(View.VISIBLE);
                mGooglePayIv.setVisibility(View.INVISIBLE);
              }
            }));
    // When the keyboard closes, the summary bar that onEventMainThread may have hidden is shown
    // again.
    softKeyboardHelper = new SoftKeyboardStateHelper(getWindow().getDecorView());
    softKeyboardHelper.addSoftKeyboardStateListener(new SoftKeyboardStateHelper.SoftKeyboardStateListener() {
      @Override
      public void onSoftKeyboardOpened(int keyboardHeightInPx) {
      }

      @Override
      public void onSoftKeyboardClosed() {
        if (mSummaryVg != null) {
          mSummaryVg.setVisibility(View.VISIBLE);
        }
      }
    });
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.pay_bt:
        submitPayment();
        I13nUtil.logForAnalytics(new I13nUtil.I13nPayloadBuilder(964445241L)
                .setEventName("dealseditinfo_next_click")
                .build());
        break;
      default:
        break;
    }
  }

  /**
   * Self pick-up checks, in order, that a phone is present, that it is a valid phone number and
   * that a location is chosen, stopping at the first failure with a toast; delivery info is
   * checked by Utils.verifyCreateOrderInfo. A null buyer model is rejected before either check.
   */
  private void submitPayment() {
    BuyerInfoModel model = pickUpStyleComp.getBuyerInfo();
    if (model == null) {
      toast("不支持的取貨方式");
      return;
    }

    if (pickUpStyleComp.isPickUpSelf()) {
      if (StringUtils.isEmpty(model.buyerPhone)) {
        toast("請填寫聯絡資料");
        return;
      }
      if (!StringUtils.isPhone(model.buyerPhone)) {
        toast("請輸入有效之流動電話號碼（區號除外），香港用戶僅接受 以5, 6, 8 和 9 字頭之 8 位數字電話號碼");
        return;
      }
      if (model.location == null) {
        toast("請選擇換領地點");
        return;
      }
      if (paymentOptionsAdapter.getSelectedOption() != null
              && "GOOGLEPAY".equals(paymentOptionsAdapter.getSelectedOption().getKey())) {
        // The amount passes through Float and its string form before becoming a double, e.g. 120.0
        // becomes "120.0" and then 120.0; the result returns in onActivityResult under
        // REQUEST_CODE_TAPPAY_PAYMENT, and the order is placed there.
        MobilePaymentManager.getInstance().requestGooglePayment(Double.parseDouble(new Float(totalPrice).toString()));
      } else {
        placeOrder(model);
      }
    } else if (Utils.verifyCreateOrderInfo(this, model)) {
      if (paymentOptionsAdapter.getSelectedOption() != null
              && "GOOGLEPAY".equals(paymentOptionsAdapter.getSelectedOption().getKey())) {
        MobilePaymentManager.getInstance().requestGooglePayment(Double.parseDouble(new Float(totalPrice).toString()));
      } else {
        placeOrder(model);
      }
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    switch (requestCode) {
      case PickUpSelfFragment.REQUEST_DELIVERY:
        // 取货地点或送货资料的返回
        if (resultCode == DeliveryChoseActivity.RESULT_PICK_UP_OK) {
          Location item = (Location) data.getSerializableExtra("location_item");
          if (item != null) {
            pickUpStyleComp.setPickUpAreaInfo(item);
          }
        } else if (resultCode == DeliveryChoseActivity.RESULT_DELIVERY_OK) {
          pickUpStyleComp.setDeliveryInfo();
        }
        break;
      case MobilePaymentManager.REQUEST_CODE_TAPPAY_PAYMENT:
        // Google Pay 付款资料的返回
        switch (resultCode) {
          case Activity.RESULT_OK:
            // The payment data is stored before placeOrder, because the order response for a
            // Google Pay selection leads to payWithGooglePay, which reads it.
            paymentData = PaymentData.getFromIntent(data);
            placeOrder(pickUpStyleComp.getBuyerInfo());
            break;
          case Activity.RESULT_CANCELED:
          case AutoResolveHelper.RESULT_ERROR:
            // A cancelled or failed Google Pay sheet places no order; only the loading state is
            // undone.
            resetLoadingState();
            break;
        }
        break;
    }
  }

  /**
   * Only a product that is selling gets payment options, a price and shipping rules; otherwise the
   * pick-up and coupon views are hidden and the count text keeps its previous value.
   */
  private void bindProduct(BaseProduct product) {
    productItemComp.setProductData(product);
    if (product.isSelling()) {
      paymentOptionsAdapter.setPayTypes(product.paymentMethods);
      // The list height is item count times one row height, e.g. three options give three row
      // heights.
      mPaymentOptionsRv.getLayoutParams().height = paymentOptionsAdapter.getItemCount() *
              getResources().getDimensionPixelOffset(R.dimen.check_out_payment_option_height);
      // A null or empty paymentMethods array hides the whole payment-options group.
      if (product.paymentMethods != null && product.paymentMethods.length > 0) {
        mPaymentOptionsVg.setVisibility(View.VISIBLE);
      } else {
        mPaymentOptionsVg.setVisibility(View.GONE);
      }

      countTv.setText(StringUtils.getFormattedPrice(productItemComp.getProductPrice()));//设置价格
      applyShipInfo(product.shippingInfo);
      // When delivery is the only enabled method, the component is switched to delivery info so
      // the user does not stay on a disabled pick-up choice.
      if (!pickUpStyleComp.isPickUpEnable() && pickUpStyleComp.isDeliveryEnable()) {
        pickUpStyleComp.setDeliveryInfo();
      }
    } else {
      //商品失效
      hideSummaryViews();
    }
  }

  /**
   * 根据服务端返回设置配送方式是否可用
   *
   * @param shipInfoList
   */
  private void applyShipInfo(ArrayList<ShipInfo> shipInfoList) {
    // Known types only switch their own method on, while an unknown type switches both off, so
    // order matters: [DELIVERY, other] ends with both disabled, and [other, DELIVERY] ends with
    // only delivery enabled. A null or empty list disables both.
    if (CollectionUtils.isNotEmpty(shipInfoList)) {
      for (ShipInfo shipInfo : shipInfoList) {
        switch (shipInfo.type) {
          case "DELIVERY":
            Lg.print(TAG, "支持送貨");
            updateDeliveryEnable(true);
            break;
          case "SELF_PICKUP":
            Lg.print(TAG, "支持自取");
            updatePickUpSelfEnable(true);
            break;
          default:
            updateDeliveryEnable(false);
            updatePickUpSelfEnable(false);
            break;
        }
      }
    } else {
      updatePickUpSelfEnable(false);
      updateDeliveryEnable(false);
    }
  }

  private void updateDeliveryEnable(boolean isAble) {
    if (isAble) {
      pickUpStyleComp.setDeliveryEnable(true);
    } else {
      pickUpStyleComp.setDeliveryEnable(false);
    }
  }

  private void updatePickUpSelfEnable(boolean isAble) {
    if (isAble) {
      pickUpStyleComp.setPickUpSelfEnable(true);
    } else {
      pickUpStyleComp.setPickUpSelfEnable(false);
    }
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // While the progress bar is shown, back is consumed without the default handling, so the user
    // cannot leave in the middle of a request.
    if (keyCode == KeyEvent.KEYCODE_BACK && isProgressBarDisplay()) {
      return false;
    }
    return super.onKeyDown(keyCode, event);
  }

  @Override
  protected void onDestroy() {
    // Listeners, the toast and the Google Pay setup are released before the base teardown.
    couponComp.clearListeners();
    if (toast != null && toast.isShowing()) {
      toast.cancel();
    }
    MobilePaymentManager.getInstance().clearGooglePay();
    super.onDestroy();
  }

  /**
   * Returns silently when the product component has no product. Builds a one-item order request,
   * sends it, and saves or clears the stored contact info.
   */
  private void placeOrder(@NonNull BuyerInfoModel model) {
    if (productItemComp == null || productItemComp.getProduct() == null)
      return;

    ArrayList<CreateOrderRequest.OrderItem> orderItems = new ArrayList<>();
    CreateOrderRequest.OrderLocation orderLocation = null;
    if (model.location != null) {
      // These are inner classes, so each needs an enclosing CreateOrderRequest instance to be
      // created.
      orderLocation = new CreateOrderRequest().new OrderLocation(model.location.id);
    }

    orderItems.add(new CreateOrderRequest().new OrderItem(productItemComp.getProduct().id,
            String.valueOf(productItemComp.getProductQuantity()), orderLocation));

    CreateOrderRequest orderRequest = new CreateOrderRequest();
    orderRequest.isSaveInfo = model.isSaveContactInfo;
    orderRequest.items = orderItems;
    orderRequest.platform = "ANDROID";
    orderRequest.merchantId = productItemComp.getProduct().merchantId;
    // Discounts are attached only when the coupon component reports a successful ecode.
    if (couponComp != null && couponComp.isEcodeAppliedSuccessful()) {
      orderRequest.discounts = couponComp.getDisCount();
    }
    // The amount is taken from the displayed count text with the price symbol removed, not from
    // totalPrice, so it matches whatever the screen last showed.
    orderRequest.paymentAmount = StringUtils.reducePriceSymbol(countTv.getText().toString());
    // The shipment id and type are derived from the same flag: "1" goes with SELF_PICKUP and "2"
    // with DELIVERY.
    orderRequest.shipmentId = pickUpStyleComp.isPickUpSelf() ? "1" : "2";
    orderRequest.shipmentType = pickUpStyleComp.isPickUpSelf() ? "SELF_PICKUP" : "DELIVERY";
    orderRequest.buyerInfo = new CreateOrderRequest().new BuyerInfo(model.buyerPhone,
            model.buyerLastName, model.buyerFirstName,
            model.receiverLastName, model.receiverFirstName,
            model.receiverPhone, model.deliveryDistrict, model.deliveryAddress1, model.deliveryAddress2);

    // A failed response does nothing here. On success, the first allowed gateway whose method
    // equals the selected option key is used: Google Pay is charged in-app, and any other method
    // opens its own gateway URLs. With no selection or no match, the response-level URLs are
    // opened.
    operateOrder(RequestType.POST, orderRequest, new NetWorkListener() {
      @Override
      public void netWorkCallBack(boolean isSuccess, Object responseObj) {
        if (isSuccess) {
          CreateOrderResponse response = (CreateOrderResponse) responseObj;
          boolean openWebPage = true;
          if (paymentOptionsAdapter.getSelectedOption() != null) {
            for (CreateOrderResponse.PaymentGateway paymentGateway : response.allowedPaymentGateway) {
              if (paymentOptionsAdapter.getSelectedOption().getKey().equals(paymentGateway.paymentMethod)) {
                openWebPage = false;
                if ("GOOGLEPAY".equals(paymentGateway.paymentMethod)) {
                  orderNumber = response.orderId;
                  payWithGooglePay();
                } else {
                  openPaymentPage(response.orderId, paymentGateway.paymentUrl,
                          paymentGateway.paymentSuccessUrl,
                          paymentGateway.paymentFailedUrl,
                          paymentGateway.paymentCancelUrl);
                }

                break;
              }
            }
          }

          if (openWebPage) {
            openPaymentPage(response.orderId, response.paymentUrl,
                    response.paymentSuccessUrl,
                    response.paymentFailedUrl,
                    response.paymentCancelUrl);
          }
        }
      }
    });

    // This runs right after the request is sent, not in its callback, so contact info is saved or
    // cleared whatever the order result turns out to be.
    if (model.isSaveContactInfo) {
      Lg.print(TAG, "保存個人信息");
      saveBuyerInfo(model);
    } else {
      clearSavedBuyerInfo();
    }
  }

  /**
   * Self pick-up stores only the phone, while delivery stores the whole model; both keys are
   * prefixed with the package name.
   */
  private void saveBuyerInfo(BuyerInfoModel model) {
    if (pickUpStyleComp.isPickUpSelf()) {
      SharedPrefManager.putString(getPackageName() + "buyer_phone", model.buyerPhone);
    } else {
      SharedPrefManager.saveObject(getPackageName() + "buyer_info", model);
    }
  }

  /**
   * Clears both stored forms, because either one may have been saved by an earlier order.
   */
  private void clearSavedBuyerInfo() {
    SharedPrefManager.putString(getPackageName() + "buyer_phone", "");
    SharedPrefManager.saveObject(getPackageName() + "buyer_info", null);
  }


  /**
   * Starts the web payment screen with the order and its result URLs, then pops this screen so
   * going back from payment does not return to the filled-in form.
   */
  private void openPaymentPage(String orderId, String paymentUrl,
                               String paySuccessUrl, String payFailedUrl, String payCancelUrl) {
    Intent toWebIntent = new Intent(getActivity(), PayOrderActivity.class);
    toWebIntent.putExtra("pay_url", paymentUrl);
    toWebIntent.putExtra("pay_success_url", paySuccessUrl);
    toWebIntent.putExtra("pay_failed_url", payFailedUrl);
    toWebIntent.putExtra("pay_cancel_url", payCancelUrl);
    toWebIntent.putExtra("TYPE", "DEALS");
    toWebIntent.putExtra("delivery_type", pickUpStyleComp.getShippingMethod());
    toWebIntent.putExtra(" order_number", orderId);
    toWebIntent.putExtra("merchant_email", getIntent().getStringExtra("merchant_email"));
    toWebIntent.putExtra("delivery_type", pickUpStyleComp.getShippingMethod());
    pushActivity(toWebIntent);
    popActivity();
    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
  }

  @Override
  public boolean logScreen() {
    // Nothing is logged, and false is returned, when the product or its merchant is missing.
    if (mProduct == null || mProduct.merchant == null)
      return false;
    I13nUtil.logForAnalytics(new I13nUtil.I13nPayloadBuilder(964445237L)
            .setEventName("dealseditinfo_view_classic")
            .setParam("screen_name", "deals_edit_info")
            .setParam("space_id", 964445237L)
            .setParam("content_id", mProduct.merchantId)
            .setParam("content_name", mProduct.merchant.name)
            .build());
    return true;
  }

  private void hideSummaryViews() {
    pickUpStyleComp.hideView();
    couponComp.hideView();
  }

  /**
   * For the ecode panel event: true shows the summary bar and hides the keyboard; false hides the
   * summary bar unless the ecode field has focus, or hides it at once when the component has no
   * ecode field. Nothing happens when couponComp is null.
   */
  @Override
  @Subscribe
  public void onEventMainThread(OperateEvent event) {
    if (event.getEventId() == OperateEvent.EVENT_ECODE_PANEL_ENABLE) {
      if ((Boolean) event.getObj1()) {
        if (mSummaryVg != null) {
          mSummaryVg.setVisibility(View.VISIBLE);
        }
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
          inputMethodManager.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
        }
      } else {
        if (couponComp != null) {
          if (couponComp.getEcodeEt() != null) {
            if (!couponComp.getEcodeEt().isFocused()) {
              if (mSummaryVg != null) {
                mSummaryVg.setVisibility(View.GONE);
              }
            }
          } else {
            if (mSummaryVg != null) {
              mSummaryVg.setVisibility(View.GONE);
            }
          }
        }
      }
    }
  }

  @Override
  public void priceChangeCallBack(Double price) {
    if (price == null) {
      disablePayButton();
    } else {
      productPrice = price;//商品总价
      if (ecodeResponse != null && !TextUtils.isEmpty(ecodeResponse.amount)) {
        totalPrice = productPrice - Double.parseDouble(ecodeResponse.amount);
      } else {
        totalPrice = productPrice;
      }
      countTv.setText(StringUtils.getFormattedPrice(totalPrice));
      couponComp.verifyChangeEcode();//刷新优惠码产品回调
    }
  }

  @Override
  public List<BaseProduct> getPayListings() {
    List<BaseProduct> payListings = new ArrayList<>();
    payListings.add(productItemComp.getProduct());
    return payListings;
  }

  @Override
  public String getPaymentOptionKey() {
    // Returns an empty string when no option is selected.
    return paymentOptionsAdapter.getSelectedOption() == null ? "" : paymentOptionsAdapter.getSelectedOption().getKey();
  }

  @Override
  public void onEcodeFocusChanged(@NonNull boolean hasFocus) {

  }

  /**
   * An empty or null message clears and hides the discount hint; any other message is shown as it
   * is.
   */
  @Override
  public void onAmountHintMessageChanged(@Nullable String message) {
    if (TextUtils.isEmpty(message)) {
      couponDiscountTv.setText("");
      couponDiscountTv.setVisibility(View.GONE);
    } else {
      couponDiscountTv.setText(message);
      couponDiscountTv.setVisibility(View.VISIBLE);
    }
  }

  @Override
  public void onEcodeApplied(EcodeResponse response) {
    ecodeResponse = response;
    productPrice = productItemComp.getProductPrice();
    if (response == null || TextUtils.isEmpty(response.amount)) {
      totalPrice = productPrice;
    } else {
      totalPrice = productPrice - Double.parseDouble(response.amount);
    }

    countTv.setText(StringUtils.getFormattedPrice(totalPrice));
    paymentOptionsAdapter.setRestrictPaymentTypes(response == null ? null : response.allowedPaymentMethods);
    hiddenProgressBar();
  }

  /**
   * Sets the button directly rather than through paymentOptionSubject, so the subject's last
   * emitted value is unchanged.
   */
  private void disablePayButton() {
    payBt.setEnabled(false);
    payBt.setTextColor(Color.parseColor("#b9bdc5"));
    countTv.setText("$0");
  }

  /**
   * Undoes showLoadingState: the navigation back button is clickable again and the progress bar,
   * which onKeyDown checks, is hidden.
   */
  private void resetLoadingState() {
    navigationBar.leftBtn.setClickable(true);
    hiddenProgressBar();
  }

  /**
   * Blocks the navigation back button and shows the progress bar, which also makes onKeyDown
   * swallow the back key.
   */
  private void showLoadingState() {
    navigationBar.leftBtn.setClickable(false);
    displayProgressBar();
  }

  @Override
  protected void onResume() {
    super.onResume();
    disposables.add(MobilePaymentManager.getInstance().checkGooglePayAvailability()
            .subscribe(this::updateGooglePayAvailability,
                    error -> {
                      // 检查失败时保持现状
                    }));
  }

  /**
   * Unavailability forces the regular pay button back. The adapter's item count can change here,
   * so the list height is recomputed, and the coupon component is told as well.
   */
  private void updateGooglePayAvailability(boolean available) {
    if (!available) {
      googlePaySubject.onNext(false);
    }
    paymentOptionsAdapter.enableGooglePay(available);
    mPaymentOptionsRv.getLayoutParams().height = paymentOptionsAdapter.getItemCount() *
            getResources().getDimensionPixelOffset(R.dimen.check_out_payment_option_height);
    if (couponComp != null) {
      couponComp.setGooglePayEnable(available);
    }
  }

  @Override
  public void onOptionSelected(PaymentOptionsAdapter.PaymentOption option) {
    paymentOptionsAdapter.setSelectedOption(option);
    paymentOptionSubject.onNext(true);
    if (StringUtils.isEmpty(couponComp.getAppliedEcode())) {
      couponComp.verifyChangeEcode();
    }

    if ("GOOGLEPAY".equals(option.getKey())) {
      googlePaySubject.onNext(true);
    } else {
      googlePaySubject.onNext(false);
    }
  }

  @Override
  public void onSelectedOptionCleared() {
    paymentOptionSubject.onNext(false);
    googlePaySubject.onNext(false);
    if (StringUtils.isEmpty(couponComp.getAppliedEcode())) {
      couponComp.verifyChangeEcode();
    }
  }

  /**
   * Depends on state set earlier: paymentData from onActivityResult and orderNumber from the order
   * response in placeOrder.
   */
  private void payWithGooglePay() {
    // The prime request runs first and shows the loading state on subscribe. If it fails, the
    // doOnError hook cancels the order, and that cancel opens the fail page when it succeeds.
    // onErrorComplete swallows errors from the payment step only, so requestOrder runs once a
    // prime is obtained, and its outcome alone picks the success or fail page.
    disposables.add(MobilePaymentManager.getInstance().requestPrime(paymentData)
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe(ignored -> showLoadingState())
            .doOnError(error -> cancelGooglePayOrder())
            .flatMapCompletable(prime -> MobilePaymentManager.getInstance().requestPaymentWithPrime(orderNumber, this, prime)
                    .onErrorComplete()
                    .andThen(MobilePaymentManager.getInstance().requestOrder(orderNumber, this))
                    .doOnError(error -> openPayFail()))
            .subscribe(() -> {
              openPaySuccess();
            }, error -> {
              // 错误已在上游处理; a failed cancel opens no page, so the loading state is reset here.
              resetLoadingState();
            }));
  }

  /**
   * The fail page opens only after the cancel call completes; a failed cancel opens nothing here.
   */
  private void cancelGooglePayOrder() {
    disposables.add(MobilePaymentManager.getInstance().requestCancelOrder(orderNumber, this)
            .subscribe(() -> openPayFail(),
                    error -> {
                      // 取消失败时不做处理
                    }));
  }

  /**
   * Finishing after the push removes this form from the back stack, so leaving the fail page does
   * not return to it.
   */
  private void openPayFail() {
    Intent intent = new Intent(this, PayFailActivity.class);
    intent.putExtra("TYPE", "DEALS");
    intent.putExtra("is_deals_purchase_flow", true);
    intent.putExtra(" order_number", orderNumber);
    pushActivity(intent);
    resetLoadingState();
    finish();
  }

  /**
   * Reuses this activity's own launching intent, so its existing extras, including the injected
   * product and location, go to the success screen along with the ones added here.
   */
  private void openPaySuccess() {
    Intent intent = getIntent();
    intent.putExtra("TYPE", "DEALS");
    intent.putExtra("is_deals_purchase_flow", true);
    intent.putExtra(" order_number", orderNumber);
    intent.putExtra("merchant_email", getIntent().getStringExtra("merchant_email"));
    intent.setClass(this, PaySuccessChangeActivity.class);
    intent.putExtra("merchant_email", intent.getStringExtra("merchant_email"));
    pushActivity(intent);
    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    resetLoadingState();
    finish();
  }
}
