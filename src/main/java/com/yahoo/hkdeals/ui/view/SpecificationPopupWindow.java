/*
 * Shows a full-window popup where the user picks one value for each option of a product, then adds
 * the matching variant to the cart or buys it at once. setData must run first: it stores the
 * product, caches the variant count and builds one row of tappable value views per option. Later
 * code finds those rows and values by index, so their order matters. Each tap updates two shared
 * maps of chosen values, one keyed by option name and one by value id. It then restyles the tapped
 * row, enables or disables values in the other rows from the variants' stock and selling state,
 * and rewrites the hint text. When every option has a value, the hint step finds the variant that
 * matches, copies its quantity limits and price into the views and posts it on the EventBus; the
 * action button then sends a cart request for the chosen quantity.
 */
package com.yahoo.hkdeals.ui.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pelsanex.core.BasicActivity;
import cn.pelsanex.core.enums.RequestType;
import cn.pelsanex.toolkit.Lg;

import com.nineoldandroids.animation.ArgbEvaluator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.yahoo.hkdeals.NActivity;
import com.yahoo.hkdeals.R;
import com.yahoo.hkdeals.helper.event.OperateEvent;
import com.yahoo.hkdeals.helper.image.UniversalImageLoad;
import com.yahoo.hkdeals.internal.NetWorkListener;
import com.yahoo.hkdeals.model.response.BaseProduct;
import com.yahoo.hkdeals.model.response.CartItem;
import com.yahoo.hkdeals.model.response.ProductResponse;
import com.yahoo.hkdeals.ui.deals.TreasureDetailChangeActivity;
import com.yahoo.hkdeals.ui.shoppingcart.commodity.CommodityShoppingcartListActivity;
import com.yahoo.hkdeals.utils.CollectionUtils;
import com.yahoo.hkdeals.utils.StringUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves as click listener only for the close and action buttons; each value item gets its own
 * anonymous listener in buildSpecificationViews.
 */
public class SpecificationPopupWindow extends PopupWindow implements View.OnClickListener {
    /**
     * Cast to NActivity, BasicActivity and TreasureDetailChangeActivity in different methods, so
     * the popup must be created from an activity that is each of these types.
     */
    private Context context;
    ImageView closeButton;
    LinearLayout specificationLayout;
    private ImageView goodsImage;
    private TextView infoTipText;
    private ImageView infoTipIcon;
    private TextView priceText;
    private final TextView limitText;
    AddMinusNumberView addMinusNumberView;
    /**
     * Option name to chosen value, at most one value per option; its size compared with
     * product.options.size() tells whether the selection is complete.
     */
    private HashMap<String, BaseProduct.OptionValue> selectedOptions = new HashMap<>();
    /**
     * Value id to the same chosen values, kept in step with selectedOptions on every put and
     * remove; the variant matching loops look ids up here.
     */
    Map<String, BaseProduct.OptionValue> selectedValuesById = new HashMap<>();
    Button addCartButton;
    /**
     * Variant resolved for a full selection, or given by setSelectProduct; joinCart only sends it
     * when allOptionsSelected is true.
     */
    private BaseProduct selectedProduct;
    private boolean allOptionsSelected = false;

    /**
     * Cached from product.variants in setData; canChoseAble and isValueSelectable loop up to it,
     * so setData must run before them.
     */
    private int variantCount;

    ProductResponse product;

    /**
     * joinCart treats 1 as add-to-cart and any other value as buy-now, while the button label
     * treats 2 as buy and any other value as add-to-cart.
     */
    private int purchaseMode;

    public SpecificationPopupWindow(Context context, int purchaseMode) {
        this.context = context;
        this.purchaseMode = purchaseMode;
        View mMenuView = LayoutInflater.from(this.context).inflate(R.layout.show_pop_window_specification, null);
        this.setContentView(mMenuView);
        this.context.getResources().getDisplayMetrics();
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setBackgroundDrawable(new ColorDrawable(0));
        // Replaces the ColorDrawable set just before; a non-null background is what lets
        // setOutsideTouchable dismiss the popup on older platform versions.
        this.setBackgroundDrawable(new BitmapDrawable());
        this.setOutsideTouchable(true);
        this.setFocusable(true);
        this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
        // Replaces the previous soft input mode, so only ADJUST_RESIZE is in effect.
        this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        addMinusNumberView = mMenuView.findViewById(R.id.addminusview);
        addMinusNumberView.setCompSize("max");
        addCartButton = mMenuView.findViewById(R.id.button_add_bt);
        addCartButton.setOnClickListener(this);
        closeButton = mMenuView.findViewById(R.id.goods_close_black);
        closeButton.setOnClickListener(this);
        specificationLayout = mMenuView.findViewById(R.id.specition_ll);
        goodsImage = mMenuView.findViewById(R.id.goods_image_iv);
        infoTipText = mMenuView.findViewById(R.id.goods_infotip_tv);
        infoTipIcon = mMenuView.findViewById(R.id.goods__infotip_iv);
        priceText = mMenuView.findViewById(R.id.goods_value_tv);
        limitText = mMenuView.findViewById(R.id.m_limit_tv);
        if (this.purchaseMode == 2) {
            addCartButton.setText(R.string.button_purchase);
        } else {
            addCartButton.setText(R.string.button_add_cart);
        }
    }

    /**
     * 更新提示
     */
    private void updateSelectionHint() {
        String text;
        // Three cases by how many options hold a value: none lists every option name as pending,
        // all lists the chosen names and resolves the variant, and anything in between shows both.
        // With options Color and Size and only Red chosen, the text becomes 待選：Size。 已選：Red。
        if (selectedOptions.size() == 0) {
            text = "";
            text += "待選：";
            int count = product.options.size();
            for (int i = 0; i < count; i++) {
                text += product.options.get(i).name;
                if (i == count - 1) {
                    text += "。";
                } else {
                    text += "，";
                }
            }
            infoTipIcon.setImageResource(R.mipmap.ic_cnt_info_orange);
            allOptionsSelected = false;
        } else {
            if (selectedOptions.size() == product.options.size()) {
                text = "";
                text += "已選：";
                // Iterates a HashMap, so chosen names appear in hash order, not in option order.
                for (Map.Entry<String, BaseProduct.OptionValue> entry : selectedOptions.entrySet()) {
                    if (entry.getValue() != null) {
                        text += entry.getValue().name + " ";
                    }
                }
                // Drops the trailing space after the last name before adding the full stop.
                text = text.substring(0, text.length() - 1) + "。";
                infoTipIcon.setImageResource(R.mipmap.ic_ctn_done_orange);
                // The flag must be set before findMatchingVariant, which returns null while it is
                // false.
                allOptionsSelected = true;
                selectedProduct = findMatchingVariant();
                notifyProductSelected();
            } else {
                String rightText = "";
                rightText += "待選：";
                int count = product.options.size();
                for (int i = 0; i < count; i++) {
                    // selectedOptions is keyed by option name, so a missing key marks a pending
                    // option.
                    if (!selectedOptions.containsKey(product.options.get(i).name)) {
                        rightText += product.options.get(i).name + "，";
                    }
                }
                String leftText = "";
                leftText += "已選：";
                for (Map.Entry<String, BaseProduct.OptionValue> entry : selectedOptions.entrySet()) {
                    if (entry.getValue() != null) {
                        leftText += entry.getValue().name + " ";
                    }
                }
                // Each substring drops the trailing separator; both parts hold at least one name
                // here because some options are pending and some chosen.
                text = rightText.substring(0, rightText.length() - 1) + "。 ";
                text += leftText.substring(0, leftText.length() - 1) + "。";
                infoTipIcon.setImageResource(R.mipmap.ic_cnt_info_orange);
                allOptionsSelected = false;
            }
        }
        infoTipText.setText(text);
    }

    /**
     * 选择是否可选
     */
    public boolean canChoseAble(int p, String productID) {
        // True means the value can be tapped. With nothing chosen, values stay enabled when there
        // are several options; with a single option, the first-option check in isValueAvailable
        // decides.
        if (selectedOptions.size() == 0) {
            if (product.options.size() > 1) {
                return true;
            } else {
                return !isValueAvailable(p, productID);
            }
        }
        // Otherwise only variants short of stock are checked, and a value is disabled when one of
        // them carries it together with the chosen values of the other options.
        for (int i = 0; i < variantCount; i++) {
            BaseProduct productResponse = product.variants.get(i);
            int min = Integer.parseInt(productResponse.minPurchaseQuantity);
            int available = Integer.parseInt(productResponse.availableQuantity);
            // Variants whose minimum purchase fits the available quantity are skipped.
            if (min <= available) {
                continue;
            }
            int count = productResponse.optionValues.size();
            int optionsCount = selectedOptions.size();
            int enableCount = 0;
            for (int j = 0; j < count; j++) {
                String key = productResponse.optionValues.get(j).id;
                if (key.equals(productID)) {
                    enableCount++;
                    continue;
                }
                if (selectedValuesById.containsKey(key)) {
                    enableCount++;
                }
            }
            // When every option is chosen, the candidate replaces one chosen value, so a match
            // needs all count hits; otherwise it adds one value. Example: variant (Red, S) with
            // minimum 1 and available 0, S chosen, candidate Red: hits are 2 = 1 + 1, so false.
            if (optionsCount == count) {
                if (enableCount == optionsCount) {
                    return false;
                }
            } else {
                if (enableCount == optionsCount + 1) {
                    return false;
                }
            }
        }
        // No short-stock variant matched the candidate with the current selection.
        return true;
    }

    /**
     * 当第一个item被选中时设置图片
     */
    public void changeItemIamge(ArrayList<ProductResponse.Value> data, String productID) {
        // With a value list, shows the first image scheme of the value whose id is productID. With
        // a null or empty list it falls back to the product's first image, which is how clearing
        // the first option restores the main picture.
        if (CollectionUtils.isNotEmpty(data)) {
            for (ProductResponse.Value value : data) {
                if (productID.equals(value.id)) {
                    ProductResponse.ProductImages productImage = value.image;
                    if (productImage != null) {
                        List<ProductResponse.Scheme> schemes = productImage.schemes;
                        if (CollectionUtils.isNotEmpty(schemes)) {
                            ProductResponse.Scheme scheme = schemes.get(0);
                            UniversalImageLoad.getInstance().displayImage(scheme.uri, goodsImage);
                        }
                    }
                }
            }
        } else {
            if (product != null) {
                if (product.images != null && product.images.size() > 0) {
                    ArrayList<ProductResponse.Scheme> schemes = product.images.get(0).schemes;
                    if (CollectionUtils.isNotEmpty(schemes) && schemes.get(0) != null) {
                        String url = schemes.get(0).uri;
                        UniversalImageLoad.getInstance().displayImage(url, goodsImage);
                    }
                }
            }
        }
    }

    /**
     * 添加到购物车或立即购买
     */
    public void joinCart() {
        // Checks run in order: a complete selection, then a resolved variant, then the purchase
        // mode.
        if (!allOptionsSelected) {
            ((NActivity) context).toast("請選擇規格");
        } else {
            if (selectedProduct == null) {
                ((NActivity) context).toast("規格選擇有誤");
            } else {
                if (purchaseMode == 1) {
                    ((BasicActivity) context).displayProgressBar();
                    // The listener hides the progress bar and dismisses the popup whatever the
                    // callback reports.
                    addItemToCart(selectedProduct.id, new NetWorkListener() {
                        @Override
                        public void netWorkCallBack(boolean isCallback, Object response) {
                            ((BasicActivity) context).hiddenProgressBar();
                            dismiss();
                        }
                    });
                } else {
                    // Any mode other than 1 goes to buy-now.
                    buyNow();
                }
            }
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.goods_close_black:
                dismiss();
                break;
            case R.id.button_add_bt:
                joinCart();
                break;
        }
    }

    public void setData(ProductResponse product) {
        this.product = product;
        // A null variants list throws here; the cached count feeds the later availability loops.
        variantCount = this.product.variants.size();
        // Product-level limits hold until a variant is resolved, when notifyProductSelected
        // replaces them with the variant's own.
        addMinusNumberView.setMaxNumber(this.product.availableQuantity);
        addMinusNumberView.setMaxPurchaseNumber(this.product.getMaxPurchaseQuantity());
        addMinusNumberView.setMinPurchaseNumber(this.product.minPurchaseQuantity);
        addMinusNumberView.setStepPurchaseQuantity(this.product.stepPurchaseQuantity);
        if (product != null) {
            if (product.images != null && product.images.size() > 0) {
                ArrayList<ProductResponse.Scheme> schemes = product.images.get(0).schemes;
                if (CollectionUtils.isNotEmpty(schemes) && schemes.get(0) != null) {
                    String url = schemes.get(0).uri;
                    UniversalImageLoad.getInstance().displayImage(url, goodsImage);
                }
            }
        }
        priceText.setText(this.product.getCurrentStorePrice());

        // The limit text is only made visible here, never hidden again.
        if (product.isLimitExist()) {
            limitText.setVisibility(View.VISIBLE);
            limitText.setText(StringUtils.combineLimitStr(product.productMaxPurchaseQuantity));
        }
        // The hint is written before the rows exist; buildSpecificationViews clears and rebuilds
        // all rows on each call.
        updateSelectionHint();
        buildSpecificationViews();
    }

    /**
     * 从外部设置选中productResponse
     */
    public void setSelectProduct(BaseProduct productResponse) {
        // Must follow setData, as it reads the options and restyles the rows built there. Each
        // value of the given variant is recorded as if it had been tapped. selectedProduct may
        // later be replaced by findMatchingVariant once all options are filled.
        this.selectedProduct = productResponse;
        if (CollectionUtils.isNotEmpty(selectedProduct.optionValues)) {
            String keyId = "";
            for (BaseProduct.OptionValue optionValue : selectedProduct.optionValues) {
                String optionName = findOptionName(optionValue);
                if (this.selectedOptions.containsKey(optionName)) {
                    keyId = this.selectedOptions.get(optionName).id;
                    this.selectedValuesById.remove(this.selectedOptions.get(optionName).id);
                }
                this.selectedOptions.put(optionName, optionValue);
                this.selectedValuesById.put(optionValue.id, optionValue);
                // Only a value different from the one already held for that option is applied.
                if (!keyId.equals(optionValue.id)) {
                    refreshOptionSelection(optionName, keyId, optionValue.id);
                    // refreshOptionSelection removes the pick again when its view is not
                    // clickable, so the other rows and the hint are refreshed only if it survived.
                    if (this.selectedOptions.containsKey(optionName)) {
                        refreshOtherOptions(false, optionName);
                        updateSelectionHint();
                    }
                }
            }
        }
    }

    /**
     * type:1加购物车
     * 2直接购买
     */
    public void setType(int type) {
        // Same label rule as the constructor; joinCart reads the new mode on the next tap.
        this.purchaseMode = type;
        if (type == 2) {
            addCartButton.setText(R.string.button_purchase);
        } else {
            addCartButton.setText(R.string.button_add_cart);
        }
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        // Requires the context to be a TreasureDetailChangeActivity; its shade view is shown and
        // faded from fully transparent to mGrayTo over 500 ms.
        super.showAtLocation(parent, gravity, x, y);
        ((TreasureDetailChangeActivity) context).getShadeView().setVisibility(View.VISIBLE);
        int mGrayFrom = 0x00000000;
        int mGrayTo = 0x6526282A;
        final ObjectAnimator animator = ObjectAnimator.ofInt(((TreasureDetailChangeActivity) context).getShadeView(), "backgroundColor", mGrayFrom, mGrayTo);
        animator.setDuration(500);
        // ArgbEvaluator blends each color channel separately; ofInt alone would interpolate the
        // packed integer and pass through unrelated colors.
        animator.setEvaluator(new ArgbEvaluator());
        animator.start();
    }


    /**
     * 立即购买按钮
     */
    private void buyNow() {
        ((BasicActivity) context).displayProgressBar();
        // The popup closes before the request is sent, and the activity's progress bar covers the
        // wait.
        dismiss();
        purchaseProduct(selectedProduct.id, new NetWorkListener() {
            @Override
            public void netWorkCallBack(boolean isCallback, Object response) {
                ((BasicActivity) context).hiddenProgressBar();
                // The cart list opens only when the callback reports true, with the variant id and
                // its merchant id as extras.
                if (isCallback) {
                    Intent intent = new Intent(context, CommodityShoppingcartListActivity.class);
                    intent.putExtra("cart_variants_item_id", selectedProduct.id);
                    intent.putExtra("cart_variants_item_shop_id", selectedProduct.merchantId);
                    ((NActivity) context).pushActivitySingleTop(intent);
                    ((NActivity) context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                }
            }
        });

    }

    /**
     * 构建规格views
     */
    private void buildSpecificationViews() {
        if (product != null) {
            int count = product.options.size();
            // Cleared so that a repeated setData does not stack a second set of rows.
            specificationLayout.removeAllViews();
            for (int i = 0; i < count; i++) {
                View view = ((NActivity) context).inflater.inflate(R.layout.adater_speciton, null);
                HolderViewOut h = new HolderViewOut();
                h.nameText = view.findViewById(R.id.laber_tv);
                h.flowLayout = view.findViewById(R.id.size_gridview);
                // The option index stored here is read back by the value click handler through the
                // item's parent.
                h.flowLayout.setTag(i);
                h.nameText.setText(product.options.get(i).name);
                h.flowLayout.setHorizontalSpacing(((NActivity) context).dip2px(8.0f));
                h.flowLayout.setVerticalSpacing(((NActivity) context).dip2px(8.0f));
                // refreshOptionSelection and refreshOtherOptions read this holder through
                // getChildAt(i), so rows must be added in option order.
                view.setTag(h);
                int valueRow = product.options.get(i).values.size();
                ArrayList<ProductResponse.Value> values = product.options.get(i).values;
                for (int j = 0; j < valueRow; j++) {
                    View v = ((NActivity) context).inflater.inflate(R.layout.adapter_grid_size, null);
                    HolderView holderView = new HolderView();
                    holderView.valueText = v.findViewById(R.id.adapter_search_textview);
                    holderView.itemLayout = v.findViewById(R.id.adapter_search_textview_rl);
                    // Index of the value inside its option's values list, used to fetch the
                    // OptionValue on tap.
                    holderView.position = j;
                    holderView.itemLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The clicked view must carry the HolderView tag and sit directly in
                            // the indexed flow layout, so itemLayout has to be the root of the
                            // item layout.
                            int index = (Integer) ((View) v.getParent()).getTag();
                            int position = ((HolderView) v.getTag()).position;
                            String optionName = product.options.get(index).name;
                            BaseProduct.OptionValue optionValue = product.options.get(index).values.get(position);
                            // keyId stays empty when the option had no value; a different id is a
                            // new pick, and the same id means the chosen value was tapped again,
                            // which clears it.
                            String keyId = "";
                            if (selectedOptions.containsKey(optionName)) {
                                keyId = selectedOptions.get(optionName).id;
                                selectedValuesById.remove(selectedOptions.get(optionName).id);
                            }
                            selectedOptions.put(optionName, optionValue);
                            selectedValuesById.put(optionValue.id, optionValue);
                            if (!keyId.equals(optionValue.id)) {
                                refreshOptionSelection(optionName, keyId, optionValue.id);
                                refreshOtherOptions(false, optionName);
                                updateSelectionHint();
                            } else {
                                // On clearing, every row is re-evaluated with canChoseAble, and
                                // the product image returns if the first option was cleared.
                                selectedOptions.remove(optionName);
                                selectedValuesById.remove(optionValue.id);
                                refreshOtherOptions(true, null);
                                updateSelectionHint();
                                if (index == 0) {
                                    changeItemIamge(null, null);
                                }
                            }
                        }
                    });
                    // setOnClickListener makes the view clickable, so disabling must come after
                    // it. Only first-option values can start disabled, because isValueAvailable
                    // returns false for other indexes.
                    if (isValueAvailable(i, values.get(j).id)) {
                        holderView.itemLayout.setClickable(false);
                        holderView.itemLayout.setBackgroundResource(R.drawable.preferentital_select_false);
                        holderView.valueText.setTextColor(Color.parseColor("#b9bdc5"));
                    } else {
                        holderView.itemLayout.setBackgroundResource(R.drawable.preferential_select_shap);
                        holderView.valueText.setTextColor(Color.parseColor("#464e56"));
                    }
                    holderView.valueText.setText(values.get(j).name);
                    h.flowLayout.addView(v);
                    // The holder is tagged on the item root, where refreshOptionSelection and
                    // refreshOtherOptions find it by child index.
                    v.setTag(holderView);
                }
                specificationLayout.addView(view);
            }
        }
    }

    /**
     * 通知其他界面规格已经选择完成
     */
    private void notifyProductSelected() {
        if (selectedProduct != null) {
            Lg.print("fwd_test", selectedProduct.id);
            // Variant limits replace the product-level ones from setData, and the quantity is
            // reset to the variant's minimum.
            addMinusNumberView.setMaxPurchaseNumber(selectedProduct.getMaxPurchaseQuantity());
            addMinusNumberView.setMinPurchaseNumber(selectedProduct.minPurchaseQuantity);
            addMinusNumberView.setStepPurchaseQuantity(selectedProduct.stepPurchaseQuantity);
            addMinusNumberView.setMaxNumber(selectedProduct.availableQuantity);
            addMinusNumberView.setNowNumber(selectedProduct.minPurchaseQuantity);
            // Double.parseDouble throws NumberFormatException when currentPrice is not numeric.
            priceText.setText("$" + StringUtils.formatPriceStr(Double.parseDouble(selectedProduct.currentPrice)));
            EventBus.getDefault().post(OperateEvent.EVENT_SELECT_ITEM(selectedProduct));
        }
    }

    // True when a value of the first option has to be shown as not selectable.
    private boolean isValueAvailable(int p, String productID) {
        // Only the first option is checked; every other index is reported as available.
        if (p == 0) {
            // With one option, a value is blocked when some variant carrying it is short of stock
            // or not selling. Example: variant Red with minimum 2 and available 1 blocks Red.
            if (product.options.size() == 1) {
                for (BaseProduct productResponse : product.variants) {
                    int min = Integer.parseInt(productResponse.minPurchaseQuantity);
                    int available = Integer.parseInt(productResponse.availableQuantity);
                    if (!(min <= available && productResponse.isSelling())) {
                        if (productResponse.optionValues.get(0).id.equals(productID))
                            return true;
                    }
                }
                return false;
            } else {
                // With several options, a value is blocked only when no variant carries its id at
                // all.
                boolean isExist = false;
                for (BaseProduct productResponse : product.variants) {
                    if (isExist)
                        break;
                    for (BaseProduct.OptionValue optionValue : productResponse.optionValues) {
                        if (optionValue.id.equals(productID)) {
                            isExist = true;
                            break;
                        }
                    }
                }
                return !isExist;
            }
        }
        return false;
    }

    /**
     * Restyles every unchosen value in each row whose option name differs from optionKey, so null
     * covers all rows. Chosen values keep their style. isEnableSelect true uses canChoseAble after
     * a value is cleared, and false uses isValueSelectable after a pick. Nothing happens unless
     * isVariants() is true.
     */
    private void refreshOtherOptions(boolean isEnableSelect, String optionKey) {
        if (product.isVariants()) {
            int count = product.options.size();
            for (int i = 0; i < count; i++) {
                if (!product.options.get(i).name.equals(optionKey)) {
                    int r = product.options.get(i).values.size();
                    // Row i is assumed to be option i, as added by buildSpecificationViews.
                    HolderViewOut holderViewOut = (HolderViewOut) specificationLayout.getChildAt(i).getTag();
                    for (int k = 0; k < r; k++) {
                        String keyId = product.options.get(i).values.get(k).id;
                        if (!selectedValuesById.containsKey(keyId)) {
                            if (isEnableSelect) {
                                if (!canChoseAble(i, keyId)) {
                                    HolderView holderView = (HolderView) holderViewOut.flowLayout.getChildAt(k).getTag();
                                    holderView.itemLayout.setClickable(false);
                                    holderView.itemLayout.setBackgroundResource(R.drawable.preferentital_select_false);
                                    holderView.valueText.setTextColor(Color.parseColor("#b9bdc5"));
                                } else {
                                    HolderView holderView = (HolderView) holderViewOut.flowLayout.getChildAt(k).getTag();
                                    holderView.itemLayout.setClickable(true);
                                    holderView.itemLayout.setBackgroundResource(R.drawable.preferential_select_shap);
                                    holderView.valueText.setTextColor(Color.parseColor("#464e56"));
                                }
                            } else {
                                if (!isValueSelectable(keyId)) {
                                    HolderView holderView = (HolderView) holderViewOut.flowLayout.getChildAt(k).getTag();
                                    holderView.itemLayout.setClickable(false);
                                    holderView.itemLayout.setBackgroundResource(R.drawable.preferentital_select_false);
                                    holderView.valueText.setTextColor(Color.parseColor("#b9bdc5"));
                                } else {
                                    HolderView holderView = (HolderView) holderViewOut.flowLayout.getChildAt(k).getTag();
                                    holderView.itemLayout.setClickable(true);
                                    holderView.itemLayout.setBackgroundResource(R.drawable.preferential_select_shap);
                                    holderView.valueText.setTextColor(Color.parseColor("#464e56"));
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * A value is selectable when a variant carries it along with the chosen values of the other
     * options, and that variant is in stock and selling. Example: Red chosen, candidate M, variant
     * (Red, M) gives 2 hits = 1 + 1, so its stock decides; (Blue, M) gives 1 hit and is skipped.
     */
    private boolean isValueSelectable(String valueId) {
        boolean isCanClick = false;
        for (int i = 0; i < variantCount; i++) {
            BaseProduct productResponse = product.variants.get(i);
            int count = productResponse.optionValues.size();
            int optionsCount = selectedOptions.size();
            int enableCount = 0;
            boolean isFound = false;
            for (int j = 0; j < count; j++) {
                String key = productResponse.optionValues.get(j).id;
                if (key.equals(valueId)) {
                    enableCount++;
                    isFound = true;
                    continue;
                }
                if (selectedValuesById.containsKey(key)) {
                    enableCount++;
                }
            }
            if (optionsCount == count) {
                if (enableCount == optionsCount) {
                    // A variant can reach the hit count through chosen values alone, without
                    // carrying the candidate, so it is passed over.
                    if (!isFound)
                        continue;
                    // The first variant that matches decides; later variants with the same values
                    // are not consulted.
                    return Integer.parseInt(productResponse.minPurchaseQuantity) <= Integer.parseInt(productResponse.availableQuantity) && productResponse.isSelling();
                }
            } else {
                if (enableCount == optionsCount + 1) {
                    if (!isFound)
                        continue;
                    return Integer.parseInt(productResponse.minPurchaseQuantity) <= Integer.parseInt(productResponse.availableQuantity) && productResponse.isSelling();
                }
            }
        }
        // No matching variant carries the value, so it is disabled.
        return isCanClick;
    }

    /**
     * Returns the first variant whose ids found in selectedValuesById number as many as the chosen
     * options. With Red and M chosen, (Red, S) gives 1 hit and (Red, M) gives 2 and is returned.
     * Returns null while the flag is false or when nothing matches.
     */
    private BaseProduct findMatchingVariant() {
        if (allOptionsSelected) {
            for (BaseProduct productResponse : product.variants) {
                int count = productResponse.optionValues.size();
                int optionsCount = selectedOptions.size();
                int enableCount = 0;
                for (int j = 0; j < count; j++) {
                    String key = productResponse.optionValues.get(j).id;
                    if (selectedValuesById.containsKey(key)) {
                        enableCount++;
                    }
                }
                if (enableCount == optionsCount) {
                    return productResponse;
                }
            }
        }
        return null;
    }

    /**
     * 立即购买
     */
    private void purchaseProduct(String productId, NetWorkListener listener) {
        // Sends one cart item with the quantity shown in the number view, plus an extra true
        // argument that addItemToCart does not pass.
        List<CartItem> cartItems = new ArrayList<>();
        CartItem cartItem = new CartItem();
        cartItem.productId = productId;
        cartItem.quantity = addMinusNumberView.getQuantity();
        cartItems.add(cartItem);
        ((NActivity) context).operateCartItem(cartItems, RequestType.POST, true, listener);
    }

    /**
     * Holder for one option row, stored as the row view's tag.
     */
    public class HolderViewOut {
        private TextView nameText;
        private FlowLayout flowLayout;
    }

    /**
     * Holder for one value item, stored as the item root's tag.
     */
    public class HolderView {
        private TextView valueText;
        private RelativeLayout itemLayout;
        private int position;
    }

    /**
     * 刷新所选的规格
     */
    private void refreshOptionSelection(String key, String oldId, String newId) {
        // Finds the option named key. If it is the first option, the image switches to the new
        // value. The old value's view gets the normal style and the new value's view the selected
        // style, with the isSelected flags set to match.
        int optionRow = product.options.size();
        for (int j = 0; j < optionRow; j++) {
            if (product.options.get(j).name.equals(key)) {
                if (j == 0) {
                    changeItemIamge(product.options.get(j).values, newId);
                }
                int sizeRow = product.options.get(j).values.size();
                HolderViewOut holderViewOut = (HolderViewOut) specificationLayout.getChildAt(j).getTag();
                for (int k = 0; k < sizeRow; k++) {
                    HolderView holderView = (HolderView) holderViewOut.flowLayout.getChildAt(k).getTag();
                    // Only clickable items are restyled; a disabled item is never shown as
                    // selected.
                    if (holderViewOut.flowLayout.getChildAt(k).isClickable()) {
                        if (product.options.get(j).values.get(k).id.equals(oldId)) {
                            holderView.itemLayout.setBackgroundResource(R.drawable.preferential_select_shap);
                            holderView.valueText.setTextColor(Color.parseColor("#464e56"));
                            product.options.get(j).values.get(k).isSelected = false;
                        } else if (product.options.get(j).values.get(k).id.equals(newId)) {
                            holderView.itemLayout.setBackgroundResource(R.drawable.preferential_select_shap_select);
                            holderView.valueText.setTextColor(Color.parseColor("#ffffff"));
                            product.options.get(j).values.get(k).isSelected = true;
                        }
                    } else {
                        // A pick whose item is disabled is taken back out of both maps; this path
                        // is reachable through setSelectProduct, since a disabled item cannot be
                        // tapped.
                        if (product.options.get(j).values.get(k).id.equals(newId)) {
                            selectedOptions.remove(key);
                            selectedValuesById.remove(newId);
                        }
                    }
                }
            }
        }
    }


    /**
     * 添加到购物车
     */
    private void addItemToCart(String productId, NetWorkListener networkListener) {
        // Same request as purchaseProduct but without the extra flag, and its listener only closes
        // the popup.
        List<CartItem> cartItems = new ArrayList<>();
        CartItem cartItem = new CartItem();
        cartItem.productId = productId;
        cartItem.quantity = addMinusNumberView.getQuantity();
        cartItems.add(cartItem);
        ((NActivity) context).operateCartItem(cartItems, RequestType.POST, networkListener);
    }

    /**
     * Linear search over all options: the first option holding a value with the same id supplies
     * the name, and null is returned when no option holds it.
     */
    private String findOptionName(BaseProduct.OptionValue v) {
        for (ProductResponse.ProductSpec option : product.options) {
            for (BaseProduct.OptionValue value : option.values) {
                if (value.id.equals(v.id)) {
                    return option.name;
                }
            }
        }
        return null;
    }
}
