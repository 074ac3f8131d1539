/*
 * Gives every item the same inset on all four sides, taking a spacing in dp and converting it with
 * the screen density. The no-argument form uses 5 dp.
 */
package com.yahoo.hkdeals.ui.widget.referTab;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
    /**
     * -1 marks "use the 5 dp default".
     */
    private float spacing = -1;  //dp

    public SpaceItemDecoration() {
    }

    public SpaceItemDecoration(float spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        parent.getChildLayoutPosition(view);
        int spaceInPixels;
        if (spacing == -1) {  //default space
            // For example, a density of 2.0 gives 10 px. The int cast truncates fractions, so 1.5
            // × 5 gives 7.
            spaceInPixels = (int) (5 * view.getResources().getDisplayMetrics().density);
        } else {
            spaceInPixels = (int) (spacing * view.getResources().getDisplayMetrics().density);
        }
        // Adjacent items each add their own inset, so the gap between them is twice this value.
        outRect.set(spaceInPixels, spaceInPixels, spaceInPixels, spaceInPixels);
    }
}
