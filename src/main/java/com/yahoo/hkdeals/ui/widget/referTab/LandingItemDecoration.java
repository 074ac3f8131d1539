/*
 * Sets the insets of items in a two-column LoadMoreRecyclerView, converting dp to pixels by screen
 * density. With no spacing given (-1), each side gets 5 dp. With spacing, the side facing the
 * column gap gets double, and without a header the first row also gets double top. Footer and
 * header view types override the result.
 */
package com.yahoo.hkdeals.ui.widget.referTab;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.yahoo.hkdeals.ui.widget.loadMoreList.LoadMoreRecyclerView;

public class LandingItemDecoration extends RecyclerView.ItemDecoration {
    /**
     * Spacing in dp; -1 marks it unset and selects the uniform 5 dp inset.
     */
    private float spacing = -1;

    public LandingItemDecoration() {

    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        int itemPosition = parent.getChildLayoutPosition(view);
        int itemViewType = parent.getAdapter().getItemViewType(itemPosition);
        boolean hasHeaderView = false;

        // parent must be a LoadMoreRecyclerView. A header shifts every item position by one, which
        // flips which parity means left column.
        if (((LoadMoreRecyclerView) parent).getHeadCount() == 1) {
            hasHeaderView = true;
        }
        int n;

        if (spacing == -1) {
            n = (int) (5 * view.getResources().getDisplayMetrics().density);
            outRect.set(n, n, n, n);
        } else {
            int space = (int) (spacing * view.getResources().getDisplayMetrics().density);
            n = space;
            if (hasHeaderView) {
                if (itemPosition % 2 == 0) {
                    // Example: spacing 4 at density 2 gives space 8, so an even position with a
                    // header gets insets 8, 8, 16, 8.
                    outRect.set(space, space, space * 2, space);

                } else {
                    outRect.set(space * 2, space, space, space);
                }
            } else {
                if (itemPosition % 2 == 0) {
                    outRect.set(space * 2, space, space, space);
                    // Positions 0 and 1 form the first row when there is no header, so both get a
                    // double top inset.
                    if (itemPosition == 0 || itemPosition == 1) {
                        outRect.set(space * 2, space * 2, space, space);
                    }
                } else {
                    outRect.set(space, space, space * 2, space);
                    if (itemPosition == 0 || itemPosition == 1) {
                        outRect.set(space, space * 2, space * 2, space);
                    }

                }
            }
        }

        // view types 5 and 1 override the spacing set above
        if (itemViewType == LoadMoreRecyclerView.TYPE_LAST) {
            outRect.set(0, n, 0, 0);
        } else if (itemViewType == LoadMoreRecyclerView.TYPE_HEADER) {
            outRect.set(0, 0, 0, 0);
        }
    }

    /**
     * spacing is in dp and is scaled by density in getItemOffsets.
     */
    public LandingItemDecoration(float spacing) {
        this.spacing = spacing;
    }
}
