/*
 * A FrameLayout that inflates an image and a state label, loads a product image from a URL, and
 * shows a status label only when the sale state is neither SELLING nor PREANNOUNCE. The ended flag
 * from the last setImageData call decides whether a CLOSED state reads as ended or as taken down.
 */
package com.yahoo.hkdeals.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.pelsanex.toolkit.Lg;

import com.yahoo.hkdeals.R;
import com.yahoo.hkdeals.helper.image.UniversalImageLoad;
import com.yahoo.hkdeals.utils.StringUtils;

/**
 * 商品PIC的VIEW
 */
public class ProductImageView extends FrameLayout {

    private ImageView imageView;
    private TextView stateText;
    /**
     * Set on every setImageData call before getStatusText reads it, so the label always reflects
     * the latest call.
     */
    private boolean ended;

    public ProductImageView(Context context) {
        this(context, null);
    }

    public ProductImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProductImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        // With a null root the inflated view's own layout attributes are not applied, and addView
        // gives it default FrameLayout params.
        View view = LayoutInflater.from(context).inflate(R.layout.product_item_image_layout, null);
        imageView = view.findViewById(R.id.product_iv);
        stateText = view.findViewById(R.id.product_state_tv);
        addView(view);
    }

    public void setImageData(String imageUrl, String state) {
        setImageData(imageUrl, state, false);
    }

    public void setImageData(String imageUrl, String state, boolean ended) {
        this.ended = ended;
        // An empty URL leaves the previously loaded image in place.
        if (!StringUtils.isEmpty(imageUrl)) {
            UniversalImageLoad.getInstance().displayImage(imageUrl, imageView);
        }
        // An empty state leaves the label's visibility and text as the previous call left them.
        if (!StringUtils.isEmpty(state)) {
            boolean isOnSale = isOnSale(state);
            if (!isOnSale) {
                stateText.setVisibility(VISIBLE);
                // A state that matches none of the known values yields an empty string, so the
                // label is shown with no text.
                stateText.setText(getStatusText(state));
            } else {
                stateText.setVisibility(GONE);
            }
        }

    }

    /**
     * 获取商品在售状态
     *
     * @param saleStatus 商品状态
     * @return true 表示在售或预售
     */
    private boolean isOnSale(String saleStatus) {
        return saleStatus.equals("SELLING") || saleStatus.equals("PREANNOUNCE");
    }

    /**
     * 获取状态字符的文字
     *
     * @param saleStatus
     * @return
     */
    private String getStatusText(String saleStatus) {
        String statusText = "";
        switch (saleStatus) {
            case "PREANNOUNCE"://预售
                statusText = "預售";
                break;
            case "SELLING"://在售
                statusText = "在售";
                break;
            case "SOLDOUT"://已售罄
                statusText = "已售罄";
                break;
            case "CLOSED"://已结束或已下架
                // CLOSED is the only state whose text depends on the ended flag.
                if (ended) {
                    statusText = "已結束";
                } else {
                    statusText = "已下架";
                }

                break;
            default:
                //使用默认状态
                break;
        }
        Lg.print("tester", "商品狀態:" + statusText);
        return statusText;
    }

}
