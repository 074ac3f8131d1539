/*
 * Product panel of the deals order page. It binds its views to the activity with ButterKnife, and
 * setProductData then fills them from the first order item, the coupon list and the discounts. The
 * line total is unit price times quantity. The discounts are summed and subtracted to give the
 * order total, and the discount and options rows are hidden when they are empty. Tapping the title
 * or the image opens the product details once a product id has been set.
 */
package com.yahoo.hkdeals.ui.deals.order;

import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.pelsanex.core.BasicActivity;
import cn.pelsanex.core.base.BaseComponent;

import com.yahoo.hkdeals.R;
import com.yahoo.hkdeals.model.response.CouponCodeResponse;
import com.yahoo.hkdeals.model.response.OrderDetailResponse;
import com.yahoo.hkdeals.ui.deals.TreasureDetailChangeActivity;
import com.yahoo.hkdeals.ui.view.PriceTextView;
import com.yahoo.hkdeals.ui.view.ProductImageView;
import com.yahoo.hkdeals.utils.StringUtils;

import java.util.List;

public class DealShopDetailComponent extends BaseComponent implements View.OnClickListener {


    @BindView(R.id.deal_shop_detail_image_iv)
    ProductImageView productIv;
    @BindView(R.id.deal_shop_detail_title_tv)
    TextView titleTv;
    @BindView(R.id.deal_shop_detail_norms_tv)
    TextView normsTv;
    @BindView(R.id.deal_shop_detail_number_tv)
    TextView quantityTv;
    @BindView(R.id.deal_shop_detail_price_tv)
    PriceTextView priceTv;
    @BindView(R.id.deal_shop_detaIl_count_price_tv)
    PriceTextView countPriceTv;
    @BindView(R.id.deal_shop_detail_discount_tv)
    PriceTextView discountTv;
    @BindView(R.id.deal_shop_detail_total_price_tv)
    PriceTextView totalPriceTv;
    @BindView(R.id.deal_shop_detail_discount_layout)
    FrameLayout discountLayout;

    @BindView(R.id.p_signal_price_tv)
    PriceTextView priceTextView;
    /**
     * Set by setProductData; until then, taps on the title or image are ignored.
     */
    private String productId;

    public DealShopDetailComponent(BasicActivity activity, int container) {
        super(activity, container);
    }

    @Override
    public int onCreate() {
        return R.layout.comp_deal_shop_detail;
    }

    @Override
    public void initComp() {
        // Binds against the whole activity view, so these view ids must be unique within the
        // activity's layout.
        ButterKnife.bind(this, activity);
    }

    @Override
    public void initData() {

    }

    @Override
    public void initListener() {
        titleTv.setOnClickListener(this);
        productIv.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.deal_shop_detail_title_tv:
            case R.id.deal_shop_detail_image_iv:
                if (StringUtils.isEmpty(productId))
                    return;
                Intent intent = new Intent(activity, TreasureDetailChangeActivity.class);
                intent.putExtra("product_id", productId);
                activity.pushActivity(intent);
                break;
        }
    }

    /*設置購買項目數據*/
    public void setProductData(CouponCodeResponse.ItemsBean itemsBean, List<CouponCodeResponse.CouponsBean> couponsBeanList, List<OrderDetailResponse.DiscountResp> discounts) {
        productId = itemsBean.id;
        titleTv.setText(itemsBean.title); //商品名稱

        quantityTv.setText("數量：" + itemsBean.quantity); //商品的數量
        // Price and quantity arrive as strings, e.g. "12.5" and "2" give 25.0; a non-numeric value
        // throws NumberFormatException.
        Double count_price = Double.parseDouble(itemsBean.price) * Double.parseDouble(itemsBean.quantity);//計算商品的總價格
        priceTv.setText(count_price + "");
        countPriceTv.setText(count_price + "");
        productIv.setImageData(itemsBean.image, "SELLING"); //設置商品圖片
        // Sum of all discount amounts. A null list gives 0, and a sum of 0 hides the discount row
        // below.
        Float discount=0f;
        if (discounts != null) {
            for (OrderDetailResponse.DiscountResp couponsBean : discounts) {  //優惠金額
                discount+=couponsBean.amount;
            }
        }
        if (discount>0) {
            discountTv.setText("-$"+discount);
        } else {
            discountLayout.setVisibility(View.GONE);
        }
        if (itemsBean.options != null && !itemsBean.options.isEmpty()) {
            // Only the first option is shown; an empty list hides the row.
            normsTv.setText("優惠：" + itemsBean.options.get(0));
        } else {
            normsTv.setVisibility(View.GONE);
        }
        // Reads the discount back from discountTv, so this line must come after the setText above;
        // if it reads 5.0, then 25.0 - 5.0 shows "$20.0".
        totalPriceTv.setText("$" + (count_price - Double.parseDouble(discountTv.getStringPrice()))); //訂單總金額
        // The unit price is shown as the raw server string after "$", without reformatting.
        priceTextView.setText("$" + itemsBean.price);
    }

}
