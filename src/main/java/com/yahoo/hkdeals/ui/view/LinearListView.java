/*
 * Lays out every adapter item as a plain child of a LinearLayout, with no recycling, so the whole
 * list can sit inside another scrolling container. setAdapter and notifyDataSetChange build one
 * fresh view per position and wire each to the item click listener, and notifyItemRange appends a
 * further inclusive span of positions. When a divider height is set, a thin colored View goes
 * between items, so children alternate item, divider, item. If trailing dividers are on, a divider
 * also follows the last item. Call setDivider and isLastAddDivider before views are built, because
 * existing children are not restyled.
 */
package com.yahoo.hkdeals.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import cn.pelsanex.toolkit.Lg;

public class LinearListView extends LinearLayout {
    /**
     * Divider height in pixels. Zero turns dividers off, and getItemViewAt relies on it to know
     * whether children alternate with dividers.
     */
    private int dividerHeight = 0;
    private int dividerColor = 0;
    private BaseAdapter adapter;
    private OnItemClickListener itemClickListener;
    private boolean lastAddDivider = false;
    public interface OnItemClickListener {
        void onItemClicked(View view, Object dataModel, int position);
    }

    public LinearListView(Context context) {
        super(context);
    }

    public LinearListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LinearListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 添加 listview的footer
     *
     * @param view
     */
    public void addBottomView(View view) {
        getChildCount();
        addView(view);
    }
    /**
     * 根据position获取view
     * @param position
     * @return
     */
    public View getItemViewAt(int position) {
        // With dividers on, item i sits at child index 2i. For three items the children are I0, D,
        // I1, D, I2, so position 2 maps to index 4. A past-the-end index gives null.
        if (dividerHeight != 0) {
            position = position * 2;
        }
        return getChildAt(position);
    }
    public void isLastAddDivider(boolean isLastAddDivider) {
        this.lastAddDivider = isLastAddDivider;
    }



    public void mAddViewInlayout(View view) {
        addView(view);
    }

    public void notifyDataSetChange() {
        // Every child is removed first, including views added through addBottomView, and then all
        // positions are rebuilt from the adapter's current data.
        removeAllViews();
        addItemViews();
    }
    //先临时这样放着代码原来没有考虑到分割线添加
    public void notifyItemRange (int startIndex,int endIndex){
        Lg.print("LinearListView","startIndex:"+startIndex+"endIndex:"+endIndex);
        if (adapter == null) {
            return;
        }

        // Without trailing dividers the last item already shown has no divider after it, so one is
        // inserted before the first new item. With items 0..4 shown, appending 5..7 yields D, I5,
        // D, I6, D, I7. This step is skipped for an empty range or an empty layout.
        if (dividerHeight != 0 && !lastAddDivider && startIndex <= endIndex && getChildCount() > 0) {
            View divider = new View(getContext());
            divider.setMinimumHeight(dividerHeight);
            divider.setBackgroundColor(dividerColor);
            mAddViewInlayout(divider);
        }
        for (int i = startIndex; i <=endIndex; i++) {
            // Each position gets a new view with no convertView or parent. The item and position
            // are captured now, so later adapter changes reach the click listener only after a
            // rebuild.
            View convertView = adapter.getView(i, null, null);
            final Object dataModel = adapter.getItem(i);
            final int position=i;
            convertView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClicked(v, dataModel, position);
                    }
                }
            });
            Lg.print("webber", "添加佈局" + i);
            mAddViewInlayout(convertView);
            if (dividerHeight != 0) {
                if (lastAddDivider) {
                    Lg.print("webber", "添加佈局" + i);
                    View divider = new View(getContext());
                    divider.setMinimumHeight(dividerHeight);
                    divider.setBackgroundColor(dividerColor);
                    mAddViewInlayout(divider);
                } else if (i != endIndex) {
                    final View divider = new View(getContext());
                    divider.setMinimumHeight(dividerHeight);
                    divider.setBackgroundColor(dividerColor);
                    mAddViewInlayout(divider);
                }
            }
        }

    }

    public void setAdapter(BaseAdapter adapter) {
        this.adapter = adapter;
        // Views are appended after any existing children; only notifyDataSetChange clears before
        // rebuilding.
        addItemViews();
    }

    public void setDivider(String color, int height) {
        // Color.parseColor throws IllegalArgumentException for an unrecognized color string.
        this.dividerColor = Color.parseColor(color);
        DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
        // height is in dp, scaled by screen density and truncated: 1 dp at density 2.75 gives 2
        // px.
        this.dividerHeight = (int) (dm.density * height);
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    private void addItemViews() {
        if (adapter == null) {
            return;
        }

        final int itemCount = adapter.getCount();
        for (int i = 0; i < itemCount; i++) {
            final View convertView = adapter.getView(i, null, null);
            final Object dataModel = adapter.getItem(i);
            final int position = i;
            // The listener field is read at click time, so a listener set after the views are
            // built still receives clicks.
            convertView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClicked(v, dataModel, position);
                    }
                }
            });
            Lg.print("webber", "添加佈局" + i);
            mAddViewInlayout(convertView);
            if (dividerHeight != 0) {
                if (lastAddDivider) {
                    Lg.print("webber", "添加佈局" + i);
                    View divider = new View(getContext());
                    divider.setMinimumHeight(dividerHeight);
                    divider.setBackgroundColor(dividerColor);
                    mAddViewInlayout(divider);
                } else if (i != itemCount - 1) {
                    final View divider = new View(getContext());
                    divider.setMinimumHeight(dividerHeight);
                    divider.setBackgroundColor(dividerColor);
                    mAddViewInlayout(divider);
                }
            }
        }
    }
}
