/*
 * Component showing a row of category label buttons plus a text view that opens the full
 * classified list. setCategoryLabels rebuilds the row from a list of categories, tags each label
 * with its category, and forwards taps to the listener set through setClickListener. The text
 * view's tap handler casts the host activity to AllCategoryActivity and passes that activity's
 * category path and query result to ClassifiedListActivity, so this component works only inside
 * AllCategoryActivity.
 */
package com.yahoo.hkdeals.ui.category;

import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.pelsanex.core.BasicActivity;
import cn.pelsanex.core.base.BaseComponent;

import com.yahoo.hkdeals.R;
import com.yahoo.hkdeals.model.response.QueryCommodityResponse;

import java.util.ArrayList;

public class CategoryLabelComponent extends BaseComponent {

    @BindView(R.id.comp_category_label_tv)
    TextView labelTv;
    @BindView(R.id.comp_category_label_layout)
    LinearLayout labelLayout;

    /**
     * Optional; label taps are ignored while it is null.
     */
    private CategoryLabelClickListener clickListener;

    public CategoryLabelComponent(BasicActivity activity, int layoutId) {
        super(activity, layoutId);
    }

    @Override
    public void initComp() {
        ButterKnife.bind(this, view);
    }

    @Override
    public void initListener() {
        labelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(activity, ClassifiedListActivity.class);
                // Throws ClassCastException if the component is hosted in any other activity.
                AllCategoryActivity allCategoryActivity = (AllCategoryActivity) activity;
                intent.putExtra("category_direct_line", allCategoryActivity.getCategories());
                intent.putExtra("category_result", allCategoryActivity.getQueryResult());
                activity.pushActivity(intent);
                activity.overridePendingTransition(R.anim.push_top_in, R.anim.push_top_out);
            }
        });
    }

    @Override
    public void initData() {
    }

    /**
     * A null list keeps the existing labels; otherwise the row is cleared and rebuilt, so labels
     * never pile up across calls.
     */
    public void setCategoryLabels(ArrayList<QueryCommodityResponse.Category> list) {
        if (list != null) {
            labelLayout.removeAllViews();
            // One params object, 83 by 46 dp with a 12 dp right margin, is shared by every label
            // added in this call.
            LinearLayout.LayoutParams layoutParams =
                    new LinearLayout.LayoutParams(activity.dip2px(83), activity.dip2px(46));
            layoutParams.setMargins(0, 0, activity.dip2px(12), 0);
            for (QueryCommodityResponse.Category category : list) {
                TextView textView = new TextView(activity);
                textView.setBackgroundResource(R.drawable.category_label_bg_2);
                textView.setTextColor(activity.getResources().getColor(R.color.bg_white));
                textView.setTextSize(13);
                textView.setGravity(Gravity.CENTER);
                textView.setText(category.title);
                // The tag carries the category, so the shared click code can report which label
                // was tapped.
                textView.setTag(category);
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The listener is read at tap time, so one set after the labels are built
                        // still receives taps.
                        if (clickListener != null) {
                            clickListener.onClick(
                                    (QueryCommodityResponse.Category) v.getTag());
                        }
                    }
                });
                labelLayout.addView(textView, layoutParams);
            }
        }
    }

    public void setClickListener(CategoryLabelClickListener listener) {
        this.clickListener = listener;
    }

    @Override
    public int onCreate() {
        return R.layout.comp_category_label;
    }

    public interface CategoryLabelClickListener {

        void onClick(QueryCommodityResponse.Category category);

    }
}
