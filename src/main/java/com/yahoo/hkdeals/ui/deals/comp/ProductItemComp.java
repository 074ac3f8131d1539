/*
 * Binds a BaseProduct to the checkout row. setProductData fills the views, hands the stock, limits
 * and step to the AddMinusNumberView, and starts the quantity at least 1. Each number change from
 * the picker is written into the product and checked by BaseProduct.getErrorMsg. The resulting
 * message is shown under the row, and the listener gets the line price or null.
 */
package com.yahoo.hkdeals.ui.deals.comp;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.pelsanex.core.BasicActivity;
import cn.pelsanex.core.base.BaseComponent;

import com.yahoo.hkdeals.R;
import com.yahoo.hkdeals.helper.image.UniversalImageLoad;
import com.yahoo.hkdeals.model.response.BaseProduct;
import com.yahoo.hkdeals.model.response.ProductResponse;
import com.yahoo.hkdeals.ui.view.AddMinusNumberView;
import com.yahoo.hkdeals.utils.CollectionUtils;
import com.yahoo.hkdeals.utils.StringUtils;

/**
 * The product being bought at deal checkout: picture, title, unit price and the quantity picker
 * (bounded by stock, purchase limits and step). A quantity change reports the line's new price,
 * or null while the quantity breaks a limit.
 */
public class ProductItemComp extends BaseComponent {

    /**
     * Told the line's price (unit price × quantity) after each quantity change; null while the
     * quantity is not allowed.
     */
    public interface OnPriceChangeListener {
        void priceChangeCallBack(Double price);
    }

    private ImageView productIv;
    private TextView titleTv;
    private TextView priceTv;
    private TextView errorTv;
    private AddMinusNumberView addMinusView;
    private BaseProduct product;
    private OnPriceChangeListener onPriceChangeListener;

    public ProductItemComp(BasicActivity activity, View view) {
        super(activity, view);
    }

    @Override
    public int onCreate() {
        return R.layout.comp_product_item;
    }

    @Override
    public void initComp() {
        productIv = (ImageView) findViewById(R.id.product_item_image_iv);
        titleTv = (TextView) findViewById(R.id.product_item_title_tv);
        priceTv = (TextView) findViewById(R.id.product_item_price_tv);
        errorTv = (TextView) findViewById(R.id.product_item_error_tv);
        addMinusView = (AddMinusNumberView) findViewById(R.id.product_item_addminus);
    }

    @Override
    public void initData() {

    }

    @Override
    public void initListener() {
        addMinusView.setQuantityChangeListener(new AddMinusNumberView.OnNumberChangeListener() {
            @Override
            public void numberChange(int currentNum) {
                // Changes that arrive before setProductData are ignored.
                if (product == null) {
                    return;
                }
                product.setQuantity(currentNum);
                // For example, with availableQuantity "3" and a quantity of 5, the stock message
                // is shown and the listener gets null.
                String error = product.getErrorMsg();
                errorTv.setText(error);
                // An empty message hides the error row completely (GONE), so it takes no space.
                errorTv.setVisibility(StringUtils.isEmpty(error) ? View.GONE : View.VISIBLE);
                if (onPriceChangeListener != null) {
                    // With currentPrice "12.5" and a quantity of 2, the listener gets 25.0.
                    onPriceChangeListener.priceChangeCallBack(StringUtils.isEmpty(error) ? getProductPrice() : null);
                }
            }
        });
    }

    public void setOnItemPriceChangeListener(OnPriceChangeListener listener) {
        this.onPriceChangeListener = listener;
    }

    public void setProductData(BaseProduct product) {
        this.product = product;
        titleTv.setText(product.title);
        // getFormatCurrentPrice parses currentPrice, so the product must carry a numeric price
        // before it is bound.
        priceTv.setText(product.getFormatCurrentPrice());
        String imageUri = getImageUri(product);
        // The default picture is set first so the view does not keep an earlier image. The loader
        // replaces it once the image arrives, and it stays when there is no URI.
        productIv.setImageResource(R.mipmap.img_item_default);
        if (imageUri != null) {
            UniversalImageLoad.getInstance().displayImage(imageUri, productIv);
        }
        // The limits go to the view as the same strings the product holds.
        addMinusView.setMaxNumber(product.availableQuantity);
        addMinusView.setMaxPurchaseNumber(product.getMaxPurchaseQuantity());
        addMinusView.setMinPurchaseNumber(product.minPurchaseQuantity);
        addMinusView.setStepPurchaseQuantity(product.stepPurchaseQuantity);
        // A fresh product with quantity 0 starts at 1. The product is updated directly too, so
        // getProductPrice and getProductQuantity give the bound quantity right away.
        addMinusView.setQuantity(Math.max(product.getQuantity(), 1));
        product.setQuantity(Math.max(product.getQuantity(), 1));
    }

    public BaseProduct getProduct() {
        return product;
    }

    public int getProductQuantity() {
        // Returns 0 before a product is set.
        return product == null ? 0 : product.getQuantity();
    }

    /**
     * Unit price × quantity; 0 before a product is set.
     */
    public double getProductPrice() {
        // An empty or missing price counts as 0; a price that is not a number throws
        // NumberFormatException.
        if (product == null || StringUtils.isEmpty(product.currentPrice)) {
            return 0;
        }
        return Double.parseDouble(product.currentPrice) * product.getQuantity();
    }

    private static String getImageUri(BaseProduct product) {
        // Only the first image is used. A missing list, a null first entry or empty schemes give
        // null, which leaves the default picture.
        if (CollectionUtils.isEmpty(product.images) || product.images.get(0) == null
                || CollectionUtils.isEmpty(product.images.get(0).schemes)) {
            return null;
        }
        ProductResponse.Scheme scheme = product.images.get(0).getSchemeByType(ProductResponse.SchemeType.THUMB);
        // Prefers the THUMB scheme and falls back to the first scheme of the first image.
        return scheme != null ? scheme.uri : product.images.get(0).schemes.get(0).uri;
    }
}
