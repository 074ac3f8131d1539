package com.yahoo.hkdeals.ui.shoppingcart.commodity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.databinding.ObservableArrayList;
import androidx.databinding.ObservableList;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.pelsanex.core.enums.RequestType;
import cn.pelsanex.core.net.IBasicAsyncTask;
import cn.pelsanex.core.net.http.ServiceResponse;
import cn.pelsanex.toolkit.Lg;

import com.jakewharton.rxbinding2.view.RxView;
import com.yahoo.hkdeals.NActivity;
import com.yahoo.hkdeals.NFragment;
import com.yahoo.hkdeals.R;
import com.yahoo.hkdeals.adapter.PaymentOptionsAdapter;
import com.yahoo.hkdeals.helper.SoftKeyboardStateHelper;
import com.yahoo.hkdeals.helper.event.OperateEvent;
import com.yahoo.hkdeals.internal.NetWorkListener;
import com.yahoo.hkdeals.model.request.VariantsRequest;
import com.yahoo.hkdeals.model.response.BaseProduct;
import com.yahoo.hkdeals.model.response.CartItem;
import com.yahoo.hkdeals.model.response.CartItemResponse;
import com.yahoo.hkdeals.model.response.ChargeRule;
import com.yahoo.hkdeals.model.response.EcodeResponse;
import com.yahoo.hkdeals.model.response.ShipInfo;
import com.yahoo.hkdeals.model.response.Variant;
import com.yahoo.hkdeals.model.response.VariantsResponse;
import com.yahoo.hkdeals.model.service.VariantsService;
import com.yahoo.hkdeals.ui.deals.comp.UseCouponComp;
import com.yahoo.hkdeals.ui.home.HomeActivity;
import com.yahoo.hkdeals.ui.view.PriceTextView;
import com.yahoo.hkdeals.ui.widget.dialog.FreightDetailDialog;
import com.yahoo.hkdeals.utils.CollectionUtils;
import com.yahoo.hkdeals.utils.I13nUtil;
import com.yahoo.hkdeals.utils.MobilePaymentManager;
import com.yahoo.hkdeals.utils.StringUtils;
import com.yahoo.hkdeals.utils.Utils;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.subjects.PublishSubject;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Besides handling its own clicks, the fragment gives the coupon component the payable listings
 * and the chosen payment key, and it listens to the payment option list.
 */
public class CommodityCartDetailFragment extends NFragment implements View.OnClickListener,
        UseCouponComp.OuterDataListener, PaymentOptionsAdapter.EventListener {

    /**
     * Holds the Rx subscriptions for the clause link, the Next button state and the Google Pay
     * availability check.
     */
    private CompositeDisposable mCompositeDisposable = new CompositeDisposable();

    private Button nextBt;
    private ListView payListView;
    private ListView unPayListView;

    private PriceTextView totalPriceTv;
    private TextView couponDiscountTv;

    private CanPaymentListAdapter canPaymentAdapter;
    private NoPaymentListAdapter noPaymentAdapter;
    private DeliveryListAdapter deliveryAdapter;
    /**
     * Items the selected shipping method can carry. Because the list is observable, every change
     * re-verifies the applied e-code through the callback registered in initListener.
     */
    ObservableList<Variant> payDataList = new ObservableArrayList<>();
    /**
     * Sellable items that the selected shipping method cannot carry. matchShip refills this list
     * together with payDataList.
     */
    List<Variant> unPayDataList = new ArrayList<>();
    /**
     * Distinct shipping methods across the sellable items, deduplicated by id and kept in
     * first-seen order. Each entry's size and totalFee are filled in by selectShip.
     */
    List<ShipInfo> deliveryList = new ArrayList<>();
    private UseCouponComp useCouponComp;
    /**
     * All variants of the group, taken from the intent or replaced by the variants request.
     */
    private List<Variant> variants;
    /**
     * Variants that can be bought now: status SELLING and available stock at least the minimum
     * purchase quantity.
     */
    private List<Variant> sellingList = new ArrayList<>();
    /**
     * Variants that fail the sellable test, plus closed items added later through updateData.
     */
    private List<Variant> closedList = new ArrayList<>();
    /**
     * One worker thread runs every partition and fee computation in submission order, so two
     * computations never overlap.
     */
    private ExecutorService singleThread;
    /**
     * Index of the selected method in deliveryList; -1 means no method is selected.
     */
    private int shipPosition = -1;
    /**
     * Id of the selected method, used to find it again after deliveryList is rebuilt and indexes
     * may have shifted.
     */
    private String shipId = "";
    private View mEmptyLayout;
    private Button mOpetateBt;
    private ListView deliveryListView;
    private TextView payTitleTv;
    private View bottomV;
    private TextView unPayTitleTv;
    private EcodeResponse ecodeResponse;
    private String productGroupId;
    private TextView deliveryTitleTv;
    /**
     * Maps a shipping rule id to a ShipRule holding the quantity and subtotal of the payable items
     * under that rule. groupByShipRuleID rebuilds it, and computeFee and getFreightDetail read it.
     */
    private Map shipMap = new HashMap();
    private ScrollView mSv;
    private View noPayCardView;
    private ViewGroup mPaymentOptionsVg;
    private TextView mPaymentClauseTv;
    private RecyclerView mPaymentOptionsRv;
    private PaymentOptionsAdapter mPaymentOptionsAdapter;
    /**
     * Last value from computeTotalPrice.
     */
    private float totalPrice;

    private ConstraintLayout mSummaryVg;
    private TextView mLabelTv;

    private SoftKeyboardStateHelper mKeyboardStateHelper;

    /**
     * Emits whether a payment option is selected; combined with the payable count to enable the
     * Next button.
     */
    private PublishSubject<Boolean> mPaymentOptionSelectedSubject = PublishSubject.create();
    /**
     * Emits the number of payable rows each time changeUI runs.
     */
    private PublishSubject<Integer> mCanPayListingsCountSubject = PublishSubject.create();

    @Override
    protected int create() {
        return R.layout.fragment_comodity_cardetail;
    }

    @Override
    protected void initComp() {
        // The unchecked cast expects a serialized List of Variant. The extra can be absent when
        // the screen opens from a product page, in which case requestVariants fills this field
        // later.
        variants = (List<Variant>) activity.getIntent().getSerializableExtra("variants_item");
        // Every later execute call needs this executor, so it is created before any data is
        // loaded.
        singleThread = Executors.newSingleThreadExecutor();
        nextBt = (Button) findViewById(R.id.button_purchase_bt);


        mEmptyLayout = findViewById(R.id.cart_empty_rl);
        mLabelTv = (TextView) findViewById(R.id.tv_cartdetail_or_next);
        mOpetateBt = (Button) findViewById(R.id.button_backto_laterstnews);

        /**使用coupon */
        useCouponComp = new UseCouponComp(activity, findViewById(R.id.coupon_fl));
        useCouponComp.setDataGrappler(this);
        bottomV = findViewById(R.id.layout_Botom);

        //可结算清单
        payTitleTv = (TextView) findViewById(R.id.canpay_tip_tv);
        payListView = (ListView) findViewById(R.id.canpay_listview_layout);
        payListView.setDivider(new ColorDrawable(Color.parseColor("#F1F1F5")));
        payListView.setDividerHeight(dip2px(0));
        payListView.setFocusable(false);

        //运送方式
        deliveryTitleTv = (TextView) findViewById(R.id.deliverymode_tip_tv);
        unPayListView = (ListView) findViewById(R.id.nopay_listview_layout);
        unPayListView.setDivider(new ColorDrawable(Color.parseColor("#F1F1F5")));
        unPayListView.setDividerHeight(dip2px(0));
        unPayListView.setFocusable(false);

        //运送方式
        deliveryListView = (ListView) findViewById(R.id.deliverymode_listview_layout);
        deliveryListView.setDivider(new ColorDrawable(Color.parseColor("#ffffff")));
        deliveryListView.setDividerHeight(dip2px(0));
        deliveryListView.setFocusable(false);

        mSv = (ScrollView) findViewById(R.id.treasure_detail_sv);
        //金额

        totalPriceTv = (PriceTextView) findViewById(R.id.count_expense_tv);
        couponDiscountTv = (TextView) findViewById(R.id.tv_coupon_discount);
        //暂无法结算
        unPayTitleTv = (TextView) findViewById(R.id.nopay_tip_tv);
        noPayCardView = findViewById(R.id.no_can_pay_card_view);

        canPaymentAdapter = new CanPaymentListAdapter(activity, payDataList);
        payListView.setAdapter(canPaymentAdapter);
        // The unpayable adapter starts empty and is filled later through setList and
        // setCloseDataList.
        noPaymentAdapter = new NoPaymentListAdapter(activity, new ArrayList<Variant>());
        unPayListView.setAdapter(noPaymentAdapter);

        deliveryAdapter = new DeliveryListAdapter(activity, deliveryList);
        deliveryListView.setAdapter(deliveryAdapter);

        mPaymentOptionsVg = (ViewGroup) findViewById(R.id.cl_comodity_cardetail_payment_options);
        mPaymentClauseTv = (TextView) findViewById(R.id.tv_comodity_cardetail_payment_options_hint_clause);
        mPaymentOptionsRv = (RecyclerView) findViewById(R.id.rv_comodity_cardetail_payment_options);
        // Turning off nested scrolling lets the options list move with the enclosing ScrollView.
        // Its height is then set by hand to row count times row height.
        ViewCompat.setNestedScrollingEnabled(mPaymentOptionsRv, false);
        mPaymentOptionsRv.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        mPaymentOptionsAdapter = new PaymentOptionsAdapter(this);
        mPaymentOptionsRv.setAdapter(mPaymentOptionsAdapter);
        // Paired with clearGooglePay in onDestroyView.
        MobilePaymentManager.getInstance().initGooglePay(getActivity());

        mSummaryVg = (ConstraintLayout) findViewById(R.id.button_bottom_ll);
    }

    /**
     * 初始化数据
     */
    @Override
    protected void initData() {
        //包含两种情况，一种是来自商品详情页面，另一种来自购物车页面
        boolean isFromCartPage = activity.getIntent().getBooleanExtra("IS_FROM_CART", false);
        // The cart page already put the variants in the intent, so only the other path has to
        // fetch them.
        if (isFromCartPage) {
            updateUI();
            Lg.print(TAG, "從購物車頁面來的");
        } else {
            String id = activity.getIntent().getStringExtra("cart_variants_item_id");
            Lg.print(TAG, "傳遞來的Pid:" + id);
            // With no product id in the intent nothing is requested, and the lists stay empty.
            if (id != null) {
                requestCartItem(id);
            }
        }
    }

    /**
     * Loads the whole cart, groups its items by groupId and remembers the group that holds
     * productId, then requests variants for that group only. Example: items A(g1), B(g2), C(g1)
     * with productId C give {g1:[A,C], g2:[B]}, productGroupId g1, and requestVariants([A,C]).
     */
    private void requestCartItem(final String productId) {
        displayProgressBar();
        super.operateCartItem("30", RequestType.GET, new NetWorkListener() {
            @Override
            public void netWorkCallBack(boolean isSuccess, Object object) {
                displayProgressBar();
                if (isSuccess) {
                    CartItemResponse response = (CartItemResponse) object;
                    Map<String, List<CartItem>> itemList = new HashMap<>();

                    for (CartItem item : response.items) {
                        List<CartItem> cartItemList;
                        // The first item of a group starts a new list. The put below stores it,
                        // and for an existing group it writes back the same list.
                        if (!itemList.containsKey(item.groupId)) {
                            cartItemList = new ArrayList<>();
                        } else {
                            cartItemList = itemList.get(item.groupId);
                        }
                        cartItemList.add(item);
                        itemList.put(item.groupId, cartItemList);
                        // If productId occurs more than once, the last match decides
                        // productGroupId.
                        if (item.productId.equals(productId)) {
                            productGroupId = item.groupId;
                        }
                    }
                    Lg.print(TAG, "gropuId:" + productGroupId);
                    requestVariants(itemList.get(productGroupId));

                } else {
                    toast("server有問題");
                    hiddenProgressBar();
                }
            }
        });
    }

    private void requestVariants(List<CartItem> cartItems) {
        // The empty check also keeps deleteCharAt from running on an empty builder, where length()
        // - 1 is -1.
        if (CollectionUtils.isEmpty(cartItems)) {
            return;
        }
        // Ids are joined with commas, and the trailing comma is removed below. Example: p1 and p2
        // give "p1,p2".
        StringBuilder ids = new StringBuilder();
        for (CartItem cartItem : cartItems) {
            ids.append(cartItem.productId).append(",");
        }

        VariantsRequest request = new VariantsRequest();
        request.ids = ids.deleteCharAt(ids.length() - 1).toString();
        // Shipping info is requested because selectSellingItem builds deliveryList from each
        // variant's shippingInfo.
        request.fields = "+LOCATIONS,+VARIANTS,+SHIPPINGINFO";
        IBasicAsyncTask callback = new IBasicAsyncTask() {
            @Override
            public void callback(Object res) {
                String resCode = ((ServiceResponse) res).resCode;
                // On a failed response the progress bar is hidden and the current variants stay as
                // they are.
                if (!isHttpSuccess(resCode, RequestType.GET)) {
                    toast("server有問題");
                    hiddenProgressBar();
                    return;
                }
                VariantsResponse response = (VariantsResponse) res;

                variants = response.variants;

                // On the worker thread, each returned variant takes the quantity and CartItem of
                // the cart item with the same product id. Variants with no match keep their own
                // quantity. A quantity that does not parse as an int throws NumberFormatException.
                singleThread.execute(new Runnable() {
                    @Override
                    public void run() {
                        for (Variant variant : variants) {
                            for (CartItem item : cartItems) {
                                if (variant.id.equals(item.productId)) {
                                    variant.quantity = Integer.parseInt(item.quantity);
                                    variant.cartItem = item;
                                    break;
                                }
                            }
                        }
                        // View work has to return to the UI thread, so the progress bar and
                        // updateUI run through runOnUiThread.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                hiddenProgressBar();
                                updateUI();
                            }
                        });

                    }
                });

            }
        };
        async(callback, request, new VariantsService(RequestType.GET));
    }

    /**
     * Sorts the variants, starts the background partition, and shows the payment options of the
     * first variant, which stand for the whole group.
     */
    private void updateUI() {
        if (variants != null) {
            //排序
            Utils.sortVariants(variants);
        }
        initDataThread();
        if (variants != null && variants.size() > 0 && variants.get(0).paymentMethods != null && variants.get(0).paymentMethods.length > 0) {
            mPaymentOptionsAdapter.setPayTypes(variants.get(0).paymentMethods);
            // The RecyclerView gets a fixed height so it fits inside the ScrollView. Example: 3
            // options with a 56px row give 168px.
            mPaymentOptionsRv.getLayoutParams().height = mPaymentOptionsAdapter.getItemCount() * getResources().getDimensionPixelOffset(R.dimen.check_out_payment_option_height);
            mPaymentOptionsVg.setVisibility(View.VISIBLE);
        } else {
            mPaymentOptionsVg.setVisibility(View.GONE);
        }
    }

    /**
     * Order matters here: partition first, then pick the default method, then select it again so
     * that payDataList reflects that method before EVENT_CART_DETAIL_INIT is posted.
     */
    private void initDataThread() {
        activity.displayProgressBar();
        singleThread.execute(new Runnable() {
            @Override
            public void run() {
                selectSellingItem();
                // While deliveryList is empty this returns 0, and the selectShip call below does
                // nothing.
                int defaultPosition = selectDefaultShip();
                Lg.print("fwd_test", "default:" + defaultPosition);
                shipPosition = defaultPosition;
                selectShip(shipPosition);
                EventBus.getDefault().post(OperateEvent.EVENT_CART_DETAIL_INIT());
            }
        });
    }

    //界面UI变化
    private void changeUI() {
        // Shows or hides each section from the current data. The delivery block needs at least one
        // method, and the payable title, payment options and coupon panel need at least one
        // payable row.
        if (deliveryList.size() == 0) {
            findViewById(R.id.delivery_mode_ll).setVisibility(View.GONE);
        } else {
            findViewById(R.id.delivery_mode_ll).setVisibility(View.VISIBLE);
        }
        if (canPaymentAdapter.getCount() == 0) {
            payTitleTv.setVisibility(View.GONE);
            mPaymentOptionsVg.setVisibility(View.GONE);
            findViewById(R.id.coupon_fl).setVisibility(View.GONE);
        } else {
            payTitleTv.setVisibility(View.VISIBLE);
            mPaymentOptionsVg.setVisibility(View.VISIBLE);
            findViewById(R.id.coupon_fl).setVisibility(View.VISIBLE);
        }

        // Feeds the Next button state, which is enabled only when this count is above 0.
        mCanPayListingsCountSubject.onNext(canPaymentAdapter.getCount());

        int unCount;
        // The title counts unit quantities, not rows. With no shipping method every variant
        // counts; otherwise unshippable and closed items count. Example: quantities 2 and 1
        // unshippable plus 3 closed give 6.
        if (deliveryList.size() == 0) {
            unCount = computeItemCount(variants);
        } else
            unCount = computeItemCount(unPayDataList) + computeItemCount(closedList);
        unPayTitleTv.setText("本次無法結算商品(" + unCount + ")");
        if (unCount > 0) {
            unPayTitleTv.setVisibility(View.VISIBLE);
        } else {
            unPayTitleTv.setVisibility(View.GONE);
        }
        Lg.print("webber", "購物車詳情界面UI變化");
    }

    /**
     * Wires the list, coupon, delivery and payment listeners. The coupon and button-state
     * subscriptions depend on fields created in initComp.
     */
    @Override
    protected void initListener() {
        // The coupon component reads the payable items through getPayListings, so every kind of
        // change to payDataList triggers e-code verification.
        payDataList.addOnListChangedCallback(new ObservableList.OnListChangedCallback<ObservableList<Variant>>() {
            @Override
            public void onChanged(ObservableList<Variant> sender) {
                verifyChangeEcode();
            }

            @Override
            public void onItemRangeChanged(ObservableList<Variant> sender, int positionStart, int itemCount) {
                verifyChangeEcode();
            }

            @Override
            public void onItemRangeInserted(ObservableList<Variant> sender, int positionStart, int itemCount) {
                verifyChangeEcode();
            }

            @Override
            public void onItemRangeMoved(ObservableList<Variant> sender, int fromPosition, int toPosition, int itemCount) {
                verifyChangeEcode();
            }

            @Override
            public void onItemRangeRemoved(ObservableList<Variant> sender, int positionStart, int itemCount) {
                verifyChangeEcode();
            }
        });


        nextBt.setOnClickListener(this);

        /**
         * 使用ecode监听
         */
        useCouponComp.setOnCouponChangeListener(new UseCouponComp.OnCouponInfoChangeListener() {
            // Recomputes the shown total when an e-code result arrives. It expects shipPosition to
            // point into deliveryList. Example: items 100, fee 20, amount "15" give 105. Without a
            // successful code, the total is 120.
            @Override
            public void onEcodeApplied(@Nullable EcodeResponse response) {
                float totalPrice = computeTotalPrice();
                totalPrice += deliveryList.get(shipPosition).totalFee;
                ecodeResponse = response;
                if (useCouponComp.isEcodeAppliedSuccessful() && response != null && !TextUtils.isEmpty(response.amount)) {
                    // Float.parseFloat throws NumberFormatException when amount is not numeric.
                    float discount = Float.parseFloat(response.amount);
                    totalPriceTv.setText(StringUtils.getFormattedPrice(totalPrice - discount));
                } else {
                    totalPriceTv.setText(StringUtils.getFormattedPrice(totalPrice));
                }
                // The payment list is limited to the methods the code allows; null is passed when
                // there is no response.
                mPaymentOptionsAdapter.setRestrictPaymentTypes(response == null ? null : response.allowedPaymentMethods);
                hiddenProgressBar();
            }

            // When the e-code field takes focus, any quantity field in the payable list gives up
            // focus and the rows redraw.
            @Override
            public void onEcodeFocusChanged(@NonNull boolean hasFocus) {
                if (hasFocus) {
                    canPaymentAdapter.clearEditTextFocus();
                    canPaymentAdapter.notifyDataSetChanged();
                }
            }

            // An empty or null message hides the discount hint, and any other text shows it.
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

        });

        // These two callbacks only send analytics events.
        useCouponComp.setBtnClickListener(new UseCouponComp.OnBtnClickListener() {
            @Override
            public void onUseCouponBtnClick() {
                I13nUtil.logForAnalytics(new I13nUtil
                        .I13nPayloadBuilder(964445241L)
                        .setEventName("storepaylist_info_click")
                        .setParam("link_name", "use_coupon")
                        .build());
            }

            @Override
            public void onCancelCouponBtnClick() {
                I13nUtil.logForAnalytics(new I13nUtil
                        .I13nPayloadBuilder(964445241L)
                        .setEventName("storepaylist_info_click")
                        .setParam("link_name", "unuse_coupon")
                        .build());
            }
        });

        //listview可结算listview
        canPaymentAdapter.setListener(new DataChangedModifyListener() {
            // Deletes the row on the server with the item's id and current quantity. On success it
            // drops the item locally and then either closes the screen or recomputes delivery; on
            // failure the lists stay unchanged. The host must be a
            // CommodityShoppingcartListActivity, or the cast throws.
            @Override
            public void delete(int position, final int index) {
                final Variant item = payDataList.get(position);
                //数据对接服务端
                displayProgressBar();

                I13nUtil.logForAnalytics(new I13nUtil
                        .I13nPayloadBuilder(964445241L)
                        .setEventName("storepaylist_info_click")
                        .setParam("link_name", "delete")
                        .build());
                requestDelete(new CartItem(item.id, String.valueOf(item.quantity)), new NetWorkListener() {
                    @Override
                    public void netWorkCallBack(boolean isSuccess, Object object) {
                        if (isSuccess) {
                            toast("刪除成功");
                            sellingList.remove(item);
                            payDataList.remove(index);
                            verifyChangeEcode();
                            // When judgeItemCount returns true the activity finishes; otherwise
                            // the delivery methods and fees are rebuilt for the remaining items.
                            if (((CommodityShoppingcartListActivity) activity).judgeItemCount()) {
                                activity.finish();
                            } else {
                                updateDeliveryFee();
                            }
                        } else {
                            toast("刪除失敗");
                            hiddenProgressBar();
                        }
                    }
                });
            }

            // Moves the item to the host's "buy next time" data without a server call here, then
            // removes it and recomputes delivery.
            @Override
            public void onRemove(int position, int index) {
                Variant item = payDataList.get(position);
                I13nUtil.logForAnalytics(new I13nUtil
                        .I13nPayloadBuilder(964445241L)
                        .setEventName("storepaylist_info_click")
                        .setParam("link_name", "buy_next_time")
                        .build());
                ((CommodityShoppingcartListActivity) activity).updateNextBuyData(item);
                sellingList.remove(item);
                payDataList.remove(index);
                verifyChangeEcode();
                updateDeliveryFee();
            }
        });

        // Scrolls to the edited row, cancels the activity's outstanding tasks, and sends the new
        // quantity.
        canPaymentAdapter.setQuantityListener(new CanPaymentListAdapter.ItemQuantityChangedListener() {
            @Override
            public void onQuantityChanged(int position, Variant item) {
                payListView.setSelection(position);
                activity.cancelAllTask();
                updateCartItemQuantity(item);
            }
        });


        //listview暂无法结算listview
        noPaymentAdapter.setListener(new DataChangedListener() {
            // Deletes from the unpayable list. That list shows both closed items and sellable
            // items the method cannot carry, so the item is removed from whichever source holds
            // it.
            @Override
            public void delete(int index) {
                displayProgressBar();
                I13nUtil.logForAnalytics(new I13nUtil
                        .I13nPayloadBuilder(964445241L)
                        .setEventName("storepaylist_info_click")
                        .setParam("link_name", "delete")
                        .build());
                final Variant item = (Variant) noPaymentAdapter.getItem(index);
                requestDelete(new CartItem(item.id, String.valueOf(item.quantity)), new NetWorkListener() {
                    @Override
                    public void netWorkCallBack(boolean isSuccess, Object object) {
                        if (isSuccess) {
                            toast("刪除成功");

                            // Closed items are refreshed through setCloseDataList. Sellable ones
                            // leave sellingList, and unPayDataList loses the entry at the adapter
                            // index.
                            if (closedList.contains(item)) {
                                closedList.remove(item);
                                noPaymentAdapter.setCloseDataList(closedList);
                            } else {
                                sellingList.remove(item);
                                unPayDataList.remove(index);
                            }
                            if (((CommodityShoppingcartListActivity) activity).judgeItemCount()) {
                                activity.finish();
                            } else {
                                updateDeliveryFee();
                            }
                        } else {
                            toast("刪除失敗");
                            hiddenProgressBar();
                        }

                    }
                });
            }

            // Same split as delete, but the item goes to the host's "buy next time" data instead
            // of being deleted on the server.
            @Override
            public void onRemove(int index) {
                Variant item = (Variant) noPaymentAdapter.getItem(index);
                ((CommodityShoppingcartListActivity) activity).updateNextBuyData(item);
                if (closedList.contains(item)) {
                    closedList.remove(item);
                    noPaymentAdapter.setCloseDataList(closedList);
                } else {
                    sellingList.remove(item);
                    unPayDataList.remove(index);
                }
                updateDeliveryFee();
            }

        });

        // Opens the freight detail dialog for the selected method, filled with the shop title and
        // one row per shipping rule from getFreightDetail.
        deliveryAdapter.setCountStyleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final FreightDetailDialog dialog = new FreightDetailDialog(activity);
                dialog.setButtonClickListener(new FreightDetailDialog.LawyerAppDialogButtonOnClickListener() {
                    @Override
                    public void onButtonClick(View view) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
                dialog.setFreightStyle(deliveryList.get(shipPosition).name);
                dialog.setShopName(((NActivity) activity).getNavigationTitle());
                // A method whose first charge rule is COD shows a text resource instead of an
                // amount. Otherwise the fee is shown with a dollar sign, for example "$20.0" for a
                // float of 20.
                if (deliveryList.get(shipPosition).chargeRules.size() != 0 && "COD".equals(deliveryList.get(shipPosition).chargeRules.get(0).type)) {
                    dialog.setTotalFee(getContext().getString(R.string.check_out_charge_type_cod));
                } else {
                    dialog.setTotalFee("$" + deliveryList.get(shipPosition).totalFee);
                }
                dialog.setDataList(getFreightDetail());
                I13nUtil.logForAnalytics(new I13nUtil
                        .I13nPayloadBuilder(964445241L)
                        .setEventName("storepaylist_info_click")
                        .setParam("link_name", "shipping_fee_counting")
                        .build());
            }
        });

        //listview运送方式listview
        deliveryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // Selecting another method is ignored while a computation or request is running,
            // because the worker would otherwise overwrite the lists it is using.
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                if (isBusyState()) return;

                // Both index and id are stored; the id lets updateDeliveryFee find the method
                // again after deliveryList changes.
                shipPosition = position;
                shipId = deliveryList.get(position).id;
                I13nUtil.logForAnalytics(new I13nUtil
                        .I13nPayloadBuilder(964445241L)
                        .setEventName("storepaylist_info_click")
                        .setParam("link_name", deliveryList.get(position).name)
                        .build());
                canPaymentAdapter.clearEditTextFocus();
                judgeTransportEnable();
            }
        });

        // Tapping the clause text opens ClauseActivity.
        mCompositeDisposable.add(RxView.clicks(mPaymentClauseTv).subscribe(o -> {
            activity.pushActivity(ClauseActivity.class);
        }));

        // combineLatest emits only after both subjects have emitted once. distinctUntilChanged
        // skips repeated states. Example: count 2 with an option selected enables the button with
        // white text; count 0 disables it with gray text.
        mCompositeDisposable.add(Observable.combineLatest(
                mCanPayListingsCountSubject.hide().map(integer -> integer > 0),
                mPaymentOptionSelectedSubject.hide(),
                (aBoolean, aBoolean2) -> aBoolean && aBoolean2)
                .distinctUntilChanged()
                .subscribe(hasTextAndOptionSelected -> {
                    // Only the text color depends on a context; the enabled state is set either
                    // way. Errors are swallowed.
                    if (getContext() != null)
                        nextBt.setTextColor(ContextCompat.getColor(getContext(), hasTextAndOptionSelected ? R.color.text_color_white : R.color.text_color_gray));
                    nextBt.setEnabled(hasTextAndOptionSelected);
                }, throwable -> {
                }));

        // Attached to the window's decor view so it can report keyboard changes for the whole
        // screen.
        mKeyboardStateHelper = new SoftKeyboardStateHelper(getActivity().getWindow().getDecorView());
        mKeyboardStateHelper.addSoftKeyboardStateListener(new SoftKeyboardStateHelper.SoftKeyboardStateListener() {
            @Override
            public void onSoftKeyboardOpened(int keyboardHeightInPx) {
            }

            @Override
            public void onSoftKeyboardClosed() {
                // Closing the keyboard restores the coupon panel and summary bar that
                // EVENT_ECODE_PANEL_ENABLE may have hidden.
                if (useCouponComp != null) {
                    useCouponComp.showView();
                }
                if (mSummaryVg != null) {
                    mSummaryVg.setVisibility(View.VISIBLE);
                }
            }
        });

    }

    /**
     * 判断是否有可运送方式
     */
    private void judgeTransportEnable() {
        // Recomputes payable items and the fee for the current shipPosition on the worker.
        // EVENT_CALCU_SHIP_INFO_SUCCEED then makes the UI thread redraw through
        // updateDataListWithFee.
        activity.displayProgressBar();
        singleThread.execute(new Runnable() {
            @Override
            public void run() {
                Lg.print("webber", "threadPoll:" + Thread.currentThread().getName());
                selectShip(shipPosition);
                EventBus.getDefault().post(OperateEvent.EVENT_CALCU_SHIP_INFO_SUCCEED());

            }
        });
    }

    /**
     * Rebuilds the methods from the current sellable items and keeps the earlier choice if it
     * still exists. Example: shipId s2 at index 1, and after a delete the list is [s2, s3], so
     * shipPosition becomes 0. If s2 is gone, the default is chosen instead.
     */
    private void updateDeliveryFee() {
        activity.displayProgressBar();
        Lg.print("webber", "開始計算運送方式：" + shipId);
        singleThread.execute(new Runnable() {
            @Override
            public void run() {
                updateDeliveryList();

                // With no methods left, the selection is cleared to "" and -1, and selectShip then
                // does nothing.
                int size = deliveryList.size();
                if (size == 0) {
                    shipId = "";
                    shipPosition = -1;
                }
                for (int i = 0; i < size; i++) {
                    String curId = deliveryList.get(i).id;
                    if (curId.equals(shipId)) {
                        shipPosition = i;
                        break;
                    }
                    // The fallback runs only when the last entry is reached without a match,
                    // because a match breaks out of the loop first.
                    if (i == size - 1) {
                        shipPosition = selectDefaultShip();
                        shipId = deliveryList.get(shipPosition).id;
                    }
                }

                Lg.print("webber", "計算運送方式結束：" + shipPosition);

                selectShip(shipPosition);
                EventBus.getDefault().post(OperateEvent.EVENT_CART_DELIVERY_UPDATE());
            }
        });
    }

    /**
     * Same dedup as in selectSellingItem, but it walks the sellingList already kept and does not
     * sort items into selling and closed again. Example: items offering [a,b] and [b,c] give
     * [a,b,c].
     */
    private void updateDeliveryList() {
        deliveryList.clear();
        for (Variant variant : sellingList) {
            if (variant.shippingInfo != null) {
                if (deliveryList.size() == 0) {
                    deliveryList.addAll(variant.shippingInfo);
                } else {
                    int length = variant.shippingInfo.size();
                    for (int i = 0; i < length; i++) {
                        String curId = variant.shippingInfo.get(i).id;
                        int size = deliveryList.size();

                        // An id is added only when the scan reaches the last entry without finding
                        // it. The size is read again for each id, so ids added earlier are
                        // included in the check.
                        for (int j = 0; j < size; j++) {
                            String tempId = deliveryList.get(j).id;
                            if (tempId.equals(curId)) {
                                break;
                            }
                            if (j == size - 1) {
                                deliveryList.add(variant.shippingInfo.get(i));
                                break;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns the quantity clamped to [min, min(max, available)] and rounded down onto the min +
     * k·step grid. Example: min 2, step 3, available 8, quantity 7 gives 7 − (5 % 3) = 5. If
     * available or quantity is below min, min is returned. A step of 0 throws ArithmeticException.
     */
    private int updateItemCount(int quantity, int maxQuantity, int minQuantity, int availableQuantity, int step) {
        if (availableQuantity >= minQuantity) {
            if (availableQuantity <= maxQuantity) {
                maxQuantity = availableQuantity;
            }
            if (quantity >= minQuantity) {
                if (quantity > maxQuantity) {
                    quantity = maxQuantity;
                }
                minQuantity = quantity - (quantity - minQuantity) % step;
            }
        }
        return minQuantity;
    }

    /**
     * Builds one dialog row per shipping rule, with its quantity, label, fee under the selected
     * method and the payable variants that use that rule. shipMap is a HashMap, so row order is
     * not fixed. shipPosition must be valid.
     */
    private List<FreightDetailBean> getFreightDetail() {
        List<FreightDetailBean> detailBeanList = new ArrayList<>();
        ShipRule shipRule;
        for (Object key : shipMap.keySet()) {
            shipRule = (ShipRule) shipMap.get(key);
            FreightDetailBean detailBean = new FreightDetailBean();
            detailBean.quantity = shipRule.quantity;
            detailBean.freightStr = shipRule.freightStr;
            detailBean.fee = shipRule.compute(deliveryList.get(shipPosition).id, shipRule.totalPrice);
            List<Variant> variantList = new ArrayList<>();
            // Matches variants to the rule by shippingRuleId. Variants with a null rule id are
            // never listed.
            for (Variant variant : payDataList) {
                String shipRuleId = variant.shippingRuleId;
                if (shipRuleId != null && shipRuleId.equals((String) key))
                    variantList.add(variant);
            }
            detailBean.variants = variantList;
            // A zero fee marks the row FREE, and chargeRule ends as the type of the last charge
            // rule.
            if (detailBean.fee == 0f) {
                detailBean.type = "FREE";
                for (ChargeRule chargeRule : shipRule.getShipInfo().chargeRules) {
                    detailBean.chargeRule = chargeRule.type;
                }
            } else {
                // Example: rules [SINGLE fee 10, ADVANCED condition 5] with quantity 6 give
                // singleFee 10, chargeRule SINGLE and type ADVANCED. The break skips the
                // chargeRule assignment for the ADVANCED rule.
                for (ChargeRule chargeRule : shipRule.getShipInfo().chargeRules) {
                    if (chargeRule.type.equals("ADVANCED")) {
                        // quantityCondition must parse as an int, or NumberFormatException is
                        // thrown.
                        if (Integer.parseInt(chargeRule.quantityCondition) <= detailBean.quantity) {
                            detailBean.type = "ADVANCED";
                            break;
                        }
                    } else if (chargeRule.type.equals("SINGLE"))
                        detailBean.singleFee = chargeRule.fee;
                    detailBean.chargeRule = chargeRule.type;
                }
            }
            detailBeanList.add(detailBean);
        }
        return detailBeanList;
    }

    /**
     * Sends the DELETE through the host activity, which reports back through the listener.
     */
    private void requestDelete(CartItem cartItem, NetWorkListener netWorkListener) {
        ((NActivity) activity).operateCartItem(cartItem, RequestType.DELETE, netWorkListener);
    }

    /**
     * 更新数据
     *
     * @param item
     */
    public void updateData(final Variant item) {
        // Adds an item coming back to this screen. Sellable items change the payable set, so
        // delivery is recomputed; closed items only refresh the unpayable adapter.
        if (item.isSelling()) {
            sellingList.add(item);
            Utils.sortVariants(sellingList);
            updateDeliveryFee();
            Lg.print("webber", "加入購車車：" + payDataList.size());
            verifyChangeEcode();
        } else {
            closedList.add(item);
            noPaymentAdapter.setCloseDataList(closedList);
            noPaymentAdapter.setMyList(unPayDataList);
        }
        // The shop title shows the sum of unit quantities over selling and closed items.
        hideEmptyView();
        ((CommodityShoppingcartListActivity) activity).updateShopTitle(computeItemCount(sellingList) + computeItemCount(closedList));
    }

    /**
     * Sends the edited quantity with PUT. On success it recomputes the current method directly in
     * the callback rather than on the worker, then refreshes the list, fee and total. A failure
     * changes nothing on screen.
     */
    private void updateCartItemQuantity(final Variant item) {
        Lg.print("webber", "修改商品数量：" + item.getQuantity());
        ((NActivity) activity).operateCartItem(new CartItem(item.id, String.valueOf(item.getQuantity())), RequestType.PUT, new NetWorkListener() {
            @Override
            public void netWorkCallBack(boolean isSuccess, Object object) {
                if (isSuccess) {
                    ((CommodityShoppingcartListActivity) activity).updateShopTitle(computeItemCount(sellingList) + computeItemCount(closedList));
                    selectShip(shipPosition);

                    canPaymentAdapter.setList(payDataList);
                    if (shipPosition != -1) {
                        deliveryAdapter.setCurrentSelected(shipPosition, deliveryList.get(shipPosition).totalFee);
                        // Example: items 80 + fee 15 − discount 10 shows 85.
                        totalPriceTv.setText(StringUtils.getFormattedPrice(computeTotalPrice() + deliveryList.get(shipPosition).totalFee - useCouponComp.getDiscountPrice()));
                    }
                    verifyChangeEcode();
                }
            }
        });
    }

    /**
     * Sorts variants into selling and closed lists and collects the distinct shipping methods of
     * the selling ones. Example: status SELLING with available "3" and minimum "5" goes to
     * closedList. Both counts must parse as int.
     */
    private void selectSellingItem() {
        sellingList.clear();
        closedList.clear();
        deliveryList.clear();
        List<CartItem> cartRemoveList = new ArrayList<CartItem>();
        for (Variant variant : variants) {
            if ("SELLING".equals(variant.status) && Integer.parseInt(variant.availableQuantity) >= Integer.parseInt(variant.minPurchaseQuantity)) {
                sellingList.add(variant);
                if (variant.shippingInfo != null) {
                    //去重复运送方式
                    if (deliveryList.size() == 0) {
                        deliveryList.addAll(variant.shippingInfo);
                    } else {
                        int length = variant.shippingInfo.size();
                        for (int i = 0; i < length; i++) {
                            String curId = variant.shippingInfo.get(i).id;
                            int size = deliveryList.size();

                            for (int j = 0; j < size; j++) {
                                String tempId = deliveryList.get(j).id;
                                if (tempId.equals(curId)) {
                                    break;
                                }
                                if (j == size - 1) {
                                    deliveryList.add(variant.shippingInfo.get(i));
                                    break;
                                }
                            }
                        }
                    }
                }
            } else {
                closedList.add(variant);
            }
        }
        Looper.prepare();
        if (cartRemoveList.size() > 0) {
            ((NActivity) activity).operateCartItem(cartRemoveList, RequestType.PUT, null);
        }
    }

    //选择运送方式。
    private void selectShip(int location) {
        // Puts payable items under the method at location and stores its item count and total fee
        // on that ShipInfo. Because payDataList is observable, its clear and each add fire the
        // e-code callback on the calling thread.
        if (deliveryList.size() != 0 && location != -1) {
            String shipInfoId = deliveryList.get(location).id;
            matchShip(shipInfoId);
            deliveryList.get(location).size = computeItemCount(payDataList);
            // shipMap has to be rebuilt after matchShip, because the grouping covers only the
            // newly payable items and computeFee reads it next.
            groupByShipRuleID();
            deliveryList.get(location).totalFee = computeFee(deliveryList.get(location).id);
        }
    }

    /**
     * Totals are per rule id. Example: two variants under rule r1, 2 × 10 and 1 × 5, give quantity
     * 3 and totalPrice 25. The rule keeps the shippingInfo of the first variant seen, and the sums
     * use float arithmetic.
     */
    private void groupByShipRuleID() {
        shipMap.clear();
        ShipRule shipRule;
        int size = payDataList.size();
        for (Variant variant : payDataList) {
            if (shipMap.containsKey(variant.shippingRuleId)) {
                shipRule = (ShipRule) shipMap.get(variant.shippingRuleId);
                shipRule.quantity += variant.getQuantity();
                shipRule.totalPrice += variant.getQuantity() * Float.parseFloat(variant.currentPrice);
            } else {
                shipRule = new ShipRule();
                shipRule.totalPrice = variant.getQuantity() * Float.parseFloat(variant.currentPrice);
                shipRule.quantity = variant.getQuantity();
                shipRule.shipInfos = variant.shippingInfo;
                shipMap.put(variant.shippingRuleId, shipRule);
            }
        }
    }

    /**
     * Adds the fee of each rule under shipInfoId, with each fee computed from that rule's own
     * subtotal. Example: r1 fee 10 and r2 fee 0 give 10. Calling computeTotalPrice also refreshes
     * the cached totalPrice field.
     */
    private float computeFee(String shipInfoId) {
        float totalPrice = computeTotalPrice();
        float totalFee = 0f;
        ShipRule shipRule;
        for (Object shipRuleTmp : shipMap.values()) {
            shipRule = (ShipRule) shipRuleTmp;
            float fee = shipRule.compute(shipInfoId, shipRule.totalPrice);
            totalFee += fee;
        }
        return totalFee;
    }

    //选择默认运送方式
    public int selectDefaultShip() {
        // Computes every method through selectShip, then picks the one that carries the most
        // units; on a tie the lower fee wins, and on equal fees the earlier method wins. Example:
        // A(3, 20), B(3, 10), C(2, 0) pick B. payDataList is left set for the last method, so
        // callers must call selectShip again.
        int defaultIndex = 0;
        float lastPrice = 0;
        int lastQuitity = 0;
        int size = deliveryList.size();
        for (int i = 0; i < size; i++) {
            selectShip(i);
        }

        for (int i = 0; i < size; i++) {
            ShipInfo shipInfo = deliveryList.get(i);
            Lg.print("fwd_test", shipInfo.name + "   " + shipInfo.size + "   " + shipInfo.totalFee);
            // lastQuitity starts at 0, so a method carrying 0 units is never picked over index 0.
            if (shipInfo.size > lastQuitity) {
                defaultIndex = i;
                lastQuitity = shipInfo.size;
                lastPrice = shipInfo.totalFee;
            } else if (shipInfo.size == lastQuitity && lastPrice > shipInfo.totalFee) {
                defaultIndex = i;
                lastQuitity = shipInfo.size;
                lastPrice = shipInfo.totalFee;
            }
        }
        return defaultIndex != -1 ? defaultIndex : 0;
    }

    /**
     * Splits the sellable items by whether they list this method and sets isFreightNoMatch on each
     * item to match.
     */
    private void matchShip(String shipInfoId) {
        payDataList.clear();
        unPayDataList.clear();
        for (Variant variant : sellingList) {
            if (matchShip(shipInfoId, variant)) {
                variant.isFreightNoMatch = false;
                payDataList.add(variant);
            } else {
                variant.isFreightNoMatch = true;
                unPayDataList.add(variant);
            }
        }
    }

    /**
     * A variant with null shippingInfo never matches.
     */
    private boolean matchShip(String shipId, Variant variant) {
        if (variant.shippingInfo != null) {
            for (ShipInfo shipInfo : variant.shippingInfo) {
                if (shipInfo.id.equals(shipId)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Runs on the UI thread after a ship computation. It fills the adapters, resizes the payable
     * list, updates the sections and total, and warns about items the method cannot carry.
     */
    private void updateDataListWithFee() {
        // The toast offset follows the bottom bar's height, so this must run after layout.
        useCouponComp.setToastShowHeight(bottomV.getHeight());
        Lg.print("fwd_test", shipPosition + ".....");
        // With no method selected, all sellable items are shown as unpayable.
        if (shipPosition == -1) {
            noPaymentAdapter.setList(sellingList);

        } else {
            canPaymentAdapter.setList(payDataList);
            noPaymentAdapter.setList(unPayDataList);
        }
        Utils.setListViewHeightBasedOnChildren(payListView);

        changeUI();

        // With no methods only the progress bar is hidden. The error toast is left alone and the
        // e-code is not verified.
        if (deliveryList.size() > 0) {
            if (shipPosition != -1) {
                deliveryAdapter.setCurrentSelected(shipPosition, deliveryList.get(shipPosition).totalFee);
                totalPriceTv.setText(StringUtils.getFormattedPrice(computeTotalPrice() + deliveryList.get(shipPosition).totalFee - useCouponComp.getDiscountPrice()));
            }
            int unchoosedSize = unPayDataList.size();
            if (unchoosedSize > 0) {
                // Tapping the toast scrolls to the unpayable card and closes the toast. Example: 2
                // unmatched rows show a count of 2.
                specialToast(unchoosedSize + "項商品不符合運輸要求", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (mSv != null) {
                            mSv.smoothScrollTo(0, (int) noPayCardView.getY());
                        }
                        cancelToast();
                    }
                }, bottomV.getHeight());
            } else {
                cancelToast();
            }
            verifyChangeEcode();

        } else
            hiddenProgressBar();
    }

    /**
     * Sums quantity × currentPrice over payable items only and caches the result in the totalPrice
     * field. For example, 2 × 12.5 + 1 × 3 = 28.0. The sum is made in decimal, so 3 × 19.9 gives
     * 59.7. currentPrice must parse as a decimal number, or NumberFormatException is thrown.
     */
    private float computeTotalPrice() {
        BigDecimal totalPrice = BigDecimal.ZERO;
        for (Variant variant : payDataList) {
            totalPrice = totalPrice.add(new BigDecimal(variant.currentPrice).multiply(BigDecimal.valueOf(variant.getQuantity())));
        }
        this.totalPrice = totalPrice.floatValue();
        return this.totalPrice;
    }

    /**
     * Adds up unit quantities, not rows. Example: quantities 2 and 3 give 5; an empty list gives
     * 0.
     */
    private int computeItemCount(List<Variant> list) {
        int count = 0;
        if (CollectionUtils.isNotEmpty(list)) {
            for (Variant variant : list) {
                count += variant.quantity;
            }
        }
        return count;
    }

    /**
     * Only the Next button is handled. Checks stop it when no method is chosen or work is running.
     * It then sends the payable items, amounts, coupon, payment and shipping choice to the next
     * page.
     */
    @Override
    public void onClick(View view) {
        final Intent intent = new Intent();
        if (view.getId() == R.id.button_purchase_bt) {

            I13nUtil.logForAnalytics(new I13nUtil
                    .I13nPayloadBuilder(964445241L)
                    .setEventName("storepaylist_next_click")
                    .build());
            if (shipPosition == -1) {
                toast("請選擇運送方式");
                return;
            }
            if (isBusyState()) return;

            if (specialToast != null && specialToast.isShowing()) {
                specialToast.cancel();
            }

            intent.putExtra("variants_item", (Serializable) payDataList);
            // The item total goes as a String, for example "28.0", while the fee goes as a float.
            intent.putExtra("delivery_total_price", "" + computeTotalPrice());
            intent.putExtra("delivery_total_fee", deliveryList.get(shipPosition).totalFee);
            if (useCouponComp.isEcodeAppliedSuccessful()) {
                // The discount extras are added only for a successful apply whose response code is
                // "20000". Without a successful apply, discount_price is 0.
                if (ecodeResponse != null && ecodeResponse.code.equals("20000")) {
                    intent.putExtra("discount_list", (Serializable) useCouponComp.getDisCount());
                    intent.putExtra("discount_price", Float.parseFloat(ecodeResponse.amount));
                }
            } else
                intent.putExtra("discount_price", 0f);

            if (mPaymentOptionsAdapter.getSelectedOption() != null) {
                intent.putExtra("pay_methods", mPaymentOptionsAdapter.getSelectedOption());
            }

            String type = deliveryList.get(shipPosition).type;
            // Only the first charge rule's type is passed on.
            if (deliveryList.get(shipPosition).chargeRules.size() != 0) {
                intent.putExtra("CHARGE_RULE", deliveryList.get(shipPosition).chargeRules.get(0).type);
            }
            Lg.print(TAG, "deliveryType:" + type);
            intent.putExtra("delivery_type", type);
            intent.putExtra("delivery_type_name", deliveryList.get(shipPosition).name);
            intent.putExtra("delivery_ship_id", deliveryList.get(shipPosition).id);
            intent.putExtra("cart_item_num", computeItemCount(payDataList));
            // Reads merchant_email from the fragment arguments, so arguments must be set.
            intent.putExtra("merchant_email", getArguments().getString("merchant_email"));
            Lg.print(TAG, "Email" + getArguments().getString("merchant_email"));
            // SELF_PICKUP opens the self-pickup form; every other type opens the shop form.
            if (type.equals("SELF_PICKUP")) {
                intent.setClass(activity, PayInformationSelfActivity.class);
            } else {
                intent.setClass(activity, PayInformationShopActivity.class);
            }

            pushActivity(intent);

            getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        }
    }

    private boolean isBusyState() {
        // Busy while the progress bar is shown or any activity task is pending, and tells the user
        // to wait.
        if (activity.isProgressBarDisplay() || activity.getTasks().size() > 0) {
            Lg.print("webber", "taskSize:" + activity.getTasks().size());
            toast("數據計算中，請耐心等待");
            return true;
        }
        return false;
    }

    private void hideEmptyView() {
        mEmptyLayout.setVisibility(View.GONE);
    }

    private void showEmptyView() {
        mEmptyLayout.setVisibility(View.VISIBLE);
        // The empty view's button opens HomeActivity without finishing this screen.
        mOpetateBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(activity, HomeActivity.class);
                activity.startActivity(intent);
            }
        });
    }

    //判斷是否为空
    private void judgeEmpty() {
        // Empty only when the payable, unpayable and closed lists are all empty.
        if (CollectionUtils.isEmpty(payDataList) && CollectionUtils.isEmpty(unPayDataList)
                && CollectionUtils.isEmpty(closedList)) {
            showEmptyView();
        } else {
            hideEmptyView();
        }
    }

    /**
     * Detaches the coupon listeners and releases the payment setup from initComp before the views
     * go away.
     */
    @Override
    public void onDestroyView() {
        useCouponComp.clearListeners();
        MobilePaymentManager.getInstance().clearGooglePay();
        super.onDestroyView();
    }


    @Override
    public void onDestroy() {
        cancelToast();
        super.onDestroy();
    }

    /**
     * Returns a new list, so the caller can change it without changing the membership of
     * payDataList.
     */
    @Override
    public List<BaseProduct> getPayListings() {
        List<BaseProduct> products = new ArrayList<>();
        for (Variant v : payDataList) {
            products.add(v);
        }
        return products;
    }

    /**
     * Returns "" when no payment option is selected.
     */
    @Override
    public String getPaymentOptionKey() {
        return mPaymentOptionsAdapter.getSelectedOption() == null ? "" : mPaymentOptionsAdapter.getSelectedOption().getKey();
    }

    private void verifyChangeEcode() {
        if (useCouponComp != null)
            useCouponComp.verifyChangeEcode();
    }

    /**
     * Counts rows, not unit quantities, unlike computeItemCount.
     */
    public int getItemSize() {
        return sellingList.size() + closedList.size();
    }

    /**
     * Handles the events posted by the worker. UI work is wrapped in runOnUiThread whichever
     * thread delivers the event.
     */
    @Subscribe
    public void onEventMainThread(final OperateEvent event) {
        switch (event.getEventId()) {
            case OperateEvent.EVENT_CALCU_SHIP_INFO_SUCCEED: {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateDataListWithFee();
                        hiddenProgressBar();
                    }
                });
                break;
            }
            case OperateEvent.EVENT_CART_DELIVERY_UPDATE: {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // After updateDeliveryFee, the methods, title, fee, total, both lists,
                        // sections and empty view are all redrawn. With no selected method the
                        // total shows "$0".
                        deliveryAdapter.setList(deliveryList);
                        ((CommodityShoppingcartListActivity) activity).updateShopTitle(computeItemCount(sellingList) + computeItemCount(closedList));

                        if (deliveryList.size() > 0 && shipPosition != -1) {
                            deliveryAdapter.setCurrentSelected(shipPosition, deliveryList.get(shipPosition).totalFee);
                            totalPriceTv.setText(StringUtils.getFormattedPrice(computeTotalPrice() + deliveryList.get(shipPosition).totalFee - useCouponComp.getDiscountPrice()));
                        } else {
                            totalPriceTv.setText("$" + 0);
                        }
                        canPaymentAdapter.setList(payDataList);
                        noPaymentAdapter.setList(unPayDataList);
                        changeUI();
                        judgeEmpty();
                        hiddenProgressBar();
                    }
                });
                break;
            }
            case OperateEvent.EVENT_CART_DETAIL_INIT: {
                // setCloseDataList runs on the delivering thread, before the UI block.
                noPaymentAdapter.setCloseDataList(closedList);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        CommodityShoppingcartListActivity commodityShoppingcartListActivity = (CommodityShoppingcartListActivity) activity;
                        commodityShoppingcartListActivity.updateTableTitle(computeItemCount(variants), 0);
                        deliveryAdapter.setList(deliveryList);
                        updateDataListWithFee();
                        hiddenProgressBar();
                    }
                });
                break;
            }
            case OperateEvent.EVENT_ECODE_PANEL_ENABLE: {
                // obj1 must be a non-null Boolean, or unboxing throws. False hides the coupon
                // panel and summary unless the e-code field has focus; true shows both.
                Boolean isClosed = (Boolean) event.getObj1();
                if (!isClosed) {
                    if (useCouponComp != null) {
                        if (useCouponComp.getEcodeEt() == null || !useCouponComp.getEcodeEt().isFocused()) {
                            useCouponComp.hideView();
                            if (mSummaryVg != null) {
                                mSummaryVg.setVisibility(View.GONE);
                            }
                        }
                    }
                } else {
                    if (mSummaryVg != null) {
                        mSummaryVg.setVisibility(View.VISIBLE);
                    }
                    if (useCouponComp != null) {
                        useCouponComp.showView();
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Marks an option as chosen for the Next button. The e-code is re-verified only while no code
     * is applied.
     */
    @Override
    public void onOptionSelected(PaymentOptionsAdapter.PaymentOption option) {
        mPaymentOptionsAdapter.setSelectedOption(option);
        mPaymentOptionSelectedSubject.onNext(true);
        if (StringUtils.isEmpty(useCouponComp.getAppliedEcode())) {
            verifyChangeEcode();
        }
    }

    /**
     * Clears the chosen state so the Next button disables.
     */
    @Override
    public void onSelectedOptionCleared() {
        mPaymentOptionSelectedSubject.onNext(false);
        if (StringUtils.isEmpty(useCouponComp.getAppliedEcode())) {
            verifyChangeEcode();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Google Pay availability is checked again on every resume, and each check adds a
        // subscription.
        mCompositeDisposable.add(MobilePaymentManager.getInstance().checkGooglePayAvailability()
                .subscribe(isAvailable -> {
                    onGooglePayEnabled(isAvailable);
                }, throwable -> {
                }));
    }

    private void onGooglePayEnabled(boolean enable) {
        mPaymentOptionsAdapter.enableGooglePay(enable);
        // Turning Google Pay on or off changes the row count, so the list height is set again.
        mPaymentOptionsRv.getLayoutParams().height = mPaymentOptionsAdapter.getItemCount() * getResources().getDimensionPixelOffset(R.dimen.check_out_payment_option_height);
        if (useCouponComp != null) {
            useCouponComp.setGooglePayEnable(enable);
        }
    }

}
