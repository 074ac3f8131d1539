/*
 * A bottom sheet for choosing one variant of a deal and a quantity, then either adding it to the
 * cart or going on to checkout. The product arrives as a sticky EventBus event read in initComp
 * and removed in onDestroy. initData builds the variant list, quantity limits, image, title and
 * countdown from it, so initComp must run first. Tapping a variant updates the selection, limits
 * and image. The purchase button reads the adapter's current selection. When the countdown
 * finishes, the deal is marked ended and purchase is disabled.
 */
package com.yahoo.hkdeals.ui.deals;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.pelsanex.core.enums.RequestType;
import cn.pelsanex.toolkit.Lg;

import com.yahoo.hkdeals.NActivity;
import com.yahoo.hkdeals.R;
import com.yahoo.hkdeals.helper.event.OperateEvent;
import com.yahoo.hkdeals.helper.image.UniversalImageLoad;
import com.yahoo.hkdeals.internal.NetWorkListener;
import com.yahoo.hkdeals.model.response.BaseProduct;
import com.yahoo.hkdeals.model.response.CartItem;
import com.yahoo.hkdeals.model.response.ProductResponse;
import com.yahoo.hkdeals.ui.deals.comp.PreferentialListAdapter;
import com.yahoo.hkdeals.ui.view.AddMinusNumberView;
import com.yahoo.hkdeals.ui.view.LinearListView;
import com.yahoo.hkdeals.utils.CollectionUtils;
import com.yahoo.hkdeals.utils.StringUtils;
import com.yahoo.hkdeals.utils.TimerUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 优惠选择界面
 */
public class PreferentialSelectActivity extends NActivity implements View.OnClickListener, AdapterView.OnItemClickListener, LinearListView.OnItemClickListener {
    public ProductResponse mProductItem;
    @BindView(R.id.goods_iv)
    ImageView goodsIv;
    @BindView(R.id.goods_close_black)
    ImageView goodsCloseBlack;
    @BindView(R.id.goods_title_tv)
    TextView goodsTitleTv;
    @BindView(R.id.goods_clock_iv)
    ImageView goodsClockIv;
    @BindView(R.id.goods_end_tv)
    TextView goodsEndTv;
    @BindView(R.id.button_purchase_bt)
    Button buttonPurchaseBt;
    @BindView(R.id.number_tip_tv)
    TextView numberTipTv;
    /**
     * Points at the same view as buttonPurchaseBt, and it is the reference the click listener is
     * attached to.
     */
    private Button purchaseButton;

    private LinearListView commentListView;
    /**
     * Replaced in initData by the product's own list. onItemClicked indexes into it, so its
     * positions must match the adapter built from that same list.
     */
    List<ProductResponse.VariantsBean> variants = new ArrayList<>();
    private PreferentialListAdapter listAdapter;
    /**
     * Set when the purchase button is clicked and read afterwards by submitCartItem.
     */
    private BaseProduct selectedProduct;

    private CountDownTimer countDownTimer;
    private boolean isAddToCart;
    private String selectItemId;
    /**
     * Pairs with the enter animation in onCreate, so the sheet slides out at the bottom whenever
     * finish runs.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.push_fadein_in, R.anim.push_bottom_out);
    }

    AddMinusNumberView quantityView;
    @Override
    protected void initComp() {
        ButterKnife.bind(this);
        mProductItem = EventBus.getDefault().getStickyEvent(ProductResponse.class);
        purchaseButton = findViewById(R.id.button_purchase_bt);
        commentListView = findViewById(R.id.comment_liner_list);
        commentListView.setDivider("#ffffff", 8);

        quantityView = findViewById(R.id.addminusview);
        quantityView.setCompSize("max");
    }

    @Override
    protected void initData() {

        // A true extra makes the button add to the cart; false, which is also the result when the
        // extra is absent, means direct purchase.
        isAddToCart=getIntent().getBooleanExtra("isaddtocart",false);
        selectItemId=getIntent().getStringExtra("select_item_id");
        if (isAddToCart){
            buttonPurchaseBt.setText(R.string.button_add_cart);
        }else{
            buttonPurchaseBt.setText(R.string.button_purchase);
        }
        // Without a sticky product only the button text is set; the list stays without an adapter.
        if (mProductItem==null){
            return;
        }

        variants = mProductItem.variants;
        listAdapter = new PreferentialListAdapter(this, variants);
        listAdapter.setListView(commentListView);
        // Preselects a variant when the caller passed its id; a null or empty id leaves the
        // adapter's default selection.
        if (!StringUtils.isEmpty(selectItemId)){
            listAdapter.setSelectId(selectItemId);
        }
        commentListView.setAdapter(listAdapter);
        // 初始数量限制
        updateQuantityLimits(mProductItem);

        // 加载图片
        loadProductImage(mProductItem);
        // The end value is used as the timer's total length, so onTick receives the milliseconds
        // remaining from it.
        startCountDown(goodsEndTv, mProductItem.getEndLongTime());
        goodsTitleTv.setText(mProductItem.title);

    }

    /**
     * Applies a product's stock and purchase rules to the quantity stepper and resets the shown
     * count to the minimum purchase, e.g. a minimum of 2 with a step of 2 starts at 2. It is
     * called with the parent product first and again with each selected variant.
     */
    private void updateQuantityLimits(BaseProduct product) {
        if (quantityView != null) {
            quantityView.setMaxNumber(product.availableQuantity);
            quantityView.setMinPurchaseNumber(product.minPurchaseQuantity);
            quantityView.setMaxPurchaseNumber(product.getMaxPurchaseQuantity());
            quantityView.setStepPurchaseQuantity(product.stepPurchaseQuantity);//步进
            quantityView.setNowNumber(product.minPurchaseQuantity);
        }
    }

    /**
     * Shows the first scheme of the first image. If either list is empty, the previous picture
     * stays in place.
     */
    private void loadProductImage(BaseProduct product) {
        if (CollectionUtils.isNotEmpty(product.images)) {
            ArrayList<ProductResponse.Scheme> scheme = product.images.get(0).schemes;
            if (CollectionUtils.isNotEmpty(scheme)) {
                UniversalImageLoad.getInstance().displayImage(scheme.get(0).uri, goodsIv);
            }
        }
    }

    @Override
    protected void initListener() {
        purchaseButton.setOnClickListener(this);
        goodsCloseBlack.setOnClickListener(this);
        commentListView.setOnItemClickListener(this);
    }

    /**
     * Reached from the countdown's onFinish. It stops the timer, shows the ended label and
     * disables the purchase button.
     */
    public void itemSoldOut() {
        stopTimerTask();
        goodsEndTv.setText("已结束");
        buttonPurchaseBt.setEnabled(false);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.button_purchase_bt:
                // With no adapter (no product) or no selection, a toast asks for a choice and
                // nothing else happens.
                selectedProduct = listAdapter != null ? listAdapter.getCurrentSelected() : null;
                if (selectedProduct == null) {
                    toast("請選擇優惠");
                    return;
                }
                Lg.print("webber", "selectVariant:" + selectedProduct.title);

                // In cart mode the sheet stays open behind a progress bar until the server
                // answers, and closes only on success.
                if(isAddToCart){
                    displayProgressBar();
                    submitCartItem(new NetWorkListener() {
                        @Override
                        public void netWorkCallBack(boolean succeed, Object object) {
                            hiddenProgressBar();
                            if(succeed){
                                popActivity();
                            }

                        }
                    });
                }else{
                    if(mProductItem!=null){
                        if(selectedProduct!=null){
                            ArrayList<BaseProduct.OptionValue> optionValues=new ArrayList<>();
                            ProductResponse.ProductImages image=null;
                            if(CollectionUtils.isNotEmpty(selectedProduct.images)){
                                image=selectedProduct.images.get(0);
                            }
                            // Wraps the chosen variant as its single option value, with its first
                            // image if it has one.
                            optionValues.add(new BaseProduct().new OptionValue(selectedProduct.id,selectedProduct.title,image));
                            selectedProduct.optionValues=optionValues;
                            selectedProduct.shortTitle= mProductItem.title;
                            // Throws NumberFormatException if the stepper's text is not an
                            // integer.
                            selectedProduct.quantity =Integer.parseInt(this.quantityView.getQuantity());
                            // Variants that support locating go to the delivery chooser first; all
                            // others go straight to the goods info screen.
                            if(selectedProduct.isSupportLocate()){
                                pushActivity(new DeliveryChoseActivityIntentBuilder(selectedProduct).build(this));
                                overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
                            }else{
                                pushActivity(new DealsGoodsInfoActivityIntentBuilder(selectedProduct).build(this));
                                overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
                            }

                        }

                    }
                    // Closes this sheet after launching the next screen, and also when no product
                    // was loaded.
                    popActivity();
                }

                break;
            case R.id.goods_close_black:
                popActivity();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preferential_select);
        navigationBar.hidden();
       overridePendingTransition(R.anim.push_bottom_in, R.anim.push_fadein_out);
    }

    @Override
    protected void onDestroy() {
        stopTimerTask();
        // Stops the timer before teardown and drops the sticky product, so a later instance does
        // not read this one.
        EventBus.getDefault().removeStickyEvent(ProductResponse.class);
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    /**
     * A variant can be selected only if it is SELLING or PREANNOUNCE and its available quantity is
     * at least its minimum purchase; e.g. available "3" with minimum "5" is ignored. Both values
     * are parsed from strings. A valid pick moves the selection, reapplies limits and image, and
     * posts the item on the event bus.
     */
    @Override
    public void onItemClicked(View view, Object object, int index) {
        if (listAdapter != null) {
            ProductResponse.VariantsBean item=variants.get(index);
            Lg.print(TAG, "selectId:"+item.id);
            if (("SELLING".equals(item.status)|| "PREANNOUNCE".equals(item.status))&&Integer.parseInt(item.availableQuantity)>=Integer.parseInt(item.minPurchaseQuantity)) {
                listAdapter.setCurrentSelect(index);
                updateQuantityLimits(item);
                loadProductImage(item);

                EventBus.getDefault().post(OperateEvent.EVENT_SELECT_ITEM(item));
            }
        }
    }

    /**
     * Nulling the field makes repeated calls from itemSoldOut and onDestroy harmless.
     */
    public void stopTimerTask() {
        if (countDownTimer != null) {
            Lg.print(TAG, "結束倒計時");
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }
    /**
     * Posts a single cart line with the selected variant id and the stepper's quantity string.
     */
    private void submitCartItem(NetWorkListener listener){
        List<CartItem> items = new ArrayList<>();
        items.add(new CartItem(selectedProduct.id, quantityView.getQuantity()));
        operateCartItem(items, RequestType.POST, listener);
    }
    /**
     * Cancels any running timer first so only one countdown drives the label. It ticks once per
     * second and calls itemSoldOut at zero.
     */
    private void startCountDown(TextView countDownMsg, Long endTimeInMS) {
        Lg.print(TAG,"開始倒計時:"+endTimeInMS);
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        countDownTimer = new CountDownTimer(endTimeInMS, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (countDownMsg != null) {
                    countDownMsg.setText(TimerUtils.transformToTime(millisUntilFinished));
                }
            }

            @Override
            public void onFinish() {
                itemSoldOut();
            }
        };
        countDownTimer.start();
    }
}
