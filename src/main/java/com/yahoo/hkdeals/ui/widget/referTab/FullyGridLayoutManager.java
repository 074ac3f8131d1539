/*
 * Lets a RecyclerView wrap its content by measuring its own size from the size of the item at
 * position 0. onMeasure calls measureFirstItem once per position. The result goes into the shared
 * itemSize array, and along the layout's axis onMeasure adds one item size per row or column. The
 * cross size comes from the first item, and an EXACTLY spec replaces either computed size. The
 * measuredWidth and measuredHeight fields are only reached through their accessors; onMeasure does
 * not use them.
 */
package com.yahoo.hkdeals.ui.widget.referTab;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.pelsanex.toolkit.Lg;

public class FullyGridLayoutManager extends GridLayoutManager {


    private Context context;

    private int measuredWidth = 0;
    private int measuredHeight = 0;

    /**
     * Width at [0] and height at [1] of the first item, margins included; if a measurement is
     * skipped or fails, the previous values are kept.
     */
    private int[] itemSize = new int[2];

    public FullyGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
        this.context = context;
    }

    public FullyGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
        this.context = context;
    }

    private void measureFirstItem(RecyclerView.Recycler recycler, int i, int widthSpec, int heightSpec, int[] itemSize) {

        // Nothing is measured for an empty adapter, so itemSize keeps its earlier values.
        if (i < getItemCount() && getItemCount() > 0) {
            try {


                Lg.print("andy", "孩子数：" + getItemCount());

                Lg.print("andy", "getScrapListSize:" + recycler.getScrapList().size());
                // Position 0 is measured whatever i is, so every item is assumed to be the size of
                // the first.
                View view = recycler.getViewForPosition(0);

                if (view != null) {
                    RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) view.getLayoutParams();
                    // Child specs come from the given spec less this manager's padding, per the
                    // item's LayoutParams.
                    int childWidthSpec = ViewGroup.getChildMeasureSpec(widthSpec, getPaddingLeft() + getPaddingRight(), lp.width);
                    int childHeightSpec = ViewGroup.getChildMeasureSpec(heightSpec, getPaddingTop() + getPaddingBottom(), lp.height);
                    view.measure(childWidthSpec, childHeightSpec);
                    itemSize[0] = view.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
                    // Height adds margins plus 33 dp worth of pixels, with 1 added before
                    // truncation; at density 3 that is 33*3+1 = 100 px.
                    itemSize[1] = getDecoratedMeasuredHeight(view) + lp.bottomMargin + lp.topMargin + (int) (33 * context.getResources().getDisplayMetrics().density + 1);
                    // Recycling returns the measured view to the pool so the real layout pass can
                    // use it.
                    recycler.recycleView(view);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

    @Override
    public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
        int widthMode = View.MeasureSpec.getMode(widthSpec);
        int heightMode = View.MeasureSpec.getMode(heightSpec);
        int widthSize = View.MeasureSpec.getSize(widthSpec);
        int heightSize = View.MeasureSpec.getSize(heightSpec);
        int width = 0;
        int height = 0;


        int count = getItemCount();
        int span = getSpanCount();
        for (int i = 0; i < count; i++) {
            measureFirstItem(recycler, i, View.MeasureSpec.makeMeasureSpec(i, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(i, View.MeasureSpec.UNSPECIFIED), itemSize);
            if (getOrientation() == HORIZONTAL) {
                // One item size is added per span items. Example: 7 items, span 3, vertical gives
                // rows at i = 0, 3, 6, so height is 3 times itemSize[1].
                if (i % span == 0) {
                    width = width + itemSize[0];
                }
                if (i == 0) {
                    height = itemSize[1];
                }
            } else {
                if (i % span == 0) {
                    height = height + itemSize[1];
                }
                if (i == 0) {
                    width = itemSize[0];
                }

            }

        }

        // Only EXACTLY replaces the computed width; AT_MOST and UNSPECIFIED keep the summed size
        // without capping it to the spec size.
        switch (widthMode) {
            case View.MeasureSpec.EXACTLY:
                width = widthSize;
            case View.MeasureSpec.AT_MOST:
            case View.MeasureSpec.UNSPECIFIED:
        }

        switch (heightMode) {
            case View.MeasureSpec.EXACTLY:
                height = heightSize;
            case View.MeasureSpec.AT_MOST:
            case View.MeasureSpec.UNSPECIFIED:
        }

        setMeasuredDimension(width, height);

    }

    /**
     * Returns only what setMwidth stored; measuring never updates it.
     */
    public int getMwidth() {
        return measuredWidth;
    }

    public void setMwidth(int measuredWidth) {
        this.measuredWidth = measuredWidth;
    }

    public int getMheight() {
        return measuredHeight;
    }

    public void setMheight(int measuredHeight) {
        this.measuredHeight = measuredHeight;
    }
}
