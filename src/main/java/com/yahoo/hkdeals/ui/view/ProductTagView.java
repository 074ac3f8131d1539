/*
 * A horizontal-or-vertical LinearLayout that turns a list of product tags into styled text views,
 * one per tag, in list order.
 */
package com.yahoo.hkdeals.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yahoo.hkdeals.R;
import com.yahoo.hkdeals.model.response.ProductTag;
import com.yahoo.hkdeals.utils.CollectionUtils;

import java.util.List;

/**
 * 商品tag view,展示商品所在tag的字符
 */
public class ProductTagView extends LinearLayout {
    /**
     * Kept so setTags can create child views after construction.
     */
    private final Context context;

    public ProductTagView(Context context) {
        this(context, null);
    }

    public ProductTagView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProductTagView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;

    }

    public void setTags(List<ProductTag> tags) {
        // A null or empty list adds nothing. Each call appends to the existing children without
        // removing any, so calling it twice shows the tags twice.
        if (CollectionUtils.isNotEmpty(tags)) {
            int size = tags.size();
            for (int i = 0; i < size; i++) {
                // Each tag view gets the style resource as its third constructor argument and
                // shows the tag's text field.
                TextView tagView=new ColorTextView(context,null,R.style.color_text_style);
                ProductTag tag = tags.get(i);
                String tagName = tag.text;
                tagView.setText(tagName);
                addView(tagView);
            }

        }
    }
}
