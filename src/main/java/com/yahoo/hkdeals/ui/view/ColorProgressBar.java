/*
 * A horizontal bar whose two child views split the width by layout weight. setProgress sets the
 * weights to progress and 100 - progress, starting from 1:99.
 */
package com.yahoo.hkdeals.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class ColorProgressBar extends LinearLayout {

    View progressView = null;
    View remainderView = null;

    LayoutParams progressParams = null;
    LayoutParams remainderParams = null;

    private void initViews(Context context) {
        setOrientation(LinearLayout.HORIZONTAL);
        progressView = new View(context);
        progressView.setBackgroundColor(Color.argb(255, 190, 190, 190));
        progressParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f);
        progressView.setLayoutParams(progressParams);
        addView(progressView);

        remainderView = new View(context);
        remainderView.setBackgroundColor(Color.argb(255, 242, 242, 242));
        remainderParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 99f);
        remainderView.setLayoutParams(remainderParams);
        addView(remainderView);
    }

    public void setProgress(int progress) {
        // A GONE bar always becomes visible first, even at 100. From the visible state,
        // setProgress(100) hides the bar, and a later setProgress(40) shows it again.
        if (getVisibility() == View.GONE) {
            setVisibility(View.VISIBLE);
        } else if (progress == 100) {
            setVisibility(View.GONE);
        }
        // Progress is read as a percentage: 30 gives weights 30 and 70. Calling setLayoutParams
        // again requests a relayout so the changed weight takes effect.
        progressParams.weight = progress;
        progressView.setLayoutParams(progressParams);
        remainderParams.weight = 100 - progress;
        remainderView.setLayoutParams(remainderParams);
    }

    public ColorProgressBar(Context context) {
        super(context);
        initViews(context);
    }

    public ColorProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }
}
