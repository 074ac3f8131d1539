/*
 * A horizontal strip of equal-width tabs in which one tab at a time is highlighted. Each tab is a
 * vertical LinearLayout holding a title TextView at index 0 and a hidden indicator at index 1.
 * setTabTitle builds the tabs and clicks the first one. Each click resets the old tab's colour and
 * indicator, styles the clicked tab and records its index. It then passes the view and its index
 * to the optional listener.
 */
package com.yahoo.hkdeals.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.yahoo.hkdeals.R;

public class AnchorTabLayout extends LinearLayout {

    /**
     * Index of the highlighted tab. onClick unstyles the child at this index, so it must name an
     * existing tab. setCurrentPostion changes only the index, not any styling.
     */
    private int currentPosition = 0;
    /**
     * tab点击事件
     */
    private TabClickHandler tabClickHandler;

    /**
     * tab item点击事件
     */
    private OnTabClickListener tabClickListener;

    public interface OnTabClickListener {
        void onTabItemClick(View view, int position);
    }

    public AnchorTabLayout(Context context) {
        this(context, null);
    }

    /**
     * Rounds to the nearest pixel. At density 1.5, 5dp gives 7.5 + 0.5 = 8.0, which is cast to 8.
     */
    public int dip2px(float dpValue) {
        final float scale = getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    public void setCurrentPostion(int currentPosition) {
        this.currentPosition = currentPosition;
    }

    public AnchorTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AnchorTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * 初始化
     */
    private void init(Context context) {
        setOrientation(HORIZONTAL);
    }

    /**
     * tab点击事件监听器，绑定在tab上
     */
    private class TabClickHandler implements OnClickListener {

        @Override
        public void onClick(View v) {
            // Finds the clicked tab's index by comparing view identity with each child.
            for (int i = 0; i < getChildCount(); i++) {
                if (v == getChildAt(i)) {
                    // Clicking the selected tab again resets no tab, but the clicked one is still
                    // styled (setTabTitle clicks tab 0 while it is already current) and the
                    // listener below is still notified.
                    if (currentPosition != i) {
                        ((TextView) ((LinearLayout) getChildAt(currentPosition)).getChildAt(0)).setTextColor(Color.parseColor("#464e56"));
                        ((LinearLayout) getChildAt(currentPosition)).getChildAt(1).setVisibility(GONE);
                        currentPosition = i;
                    }
                    ((TextView)((LinearLayout)v).getChildAt(0)).setTextColor(Color.parseColor("#ff8b12"));
                    ((LinearLayout)v).getChildAt(1).setVisibility(VISIBLE);
                    if (tabClickListener != null) {
                        tabClickListener.onTabItemClick(v, i);
                    }
                }
            }
        }
    }

    /**
     * 将tab标题添加到Layout中
     */
    public void setTabTitle(String[] titles) {
        for (String title : titles) {
            addView(createTab(title));
        }
        // The simulated click runs TabClickHandler, so tab 0 is styled and any listener already
        // set receives position 0. An empty array leaves no child 0, so getChildAt returns null
        // and this line throws.
        getChildAt(0).performClick();
    }

    /**
     * 创建一个tab
     */
    private LinearLayout createTab(String title) {
        LinearLayout outLayout = new LinearLayout(getContext());
        // Width 0 with weight 1 makes all tabs share the row's width equally.
        LayoutParams outLp = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
        outLayout.setOrientation(LinearLayout.VERTICAL);
        outLayout.setLayoutParams(outLp);
        // Each tab gets its own handler and the field keeps only the last one. Any instance works
        // for any tab because it searches all children.
        tabClickHandler = new TabClickHandler();
        outLayout.setOnClickListener(tabClickHandler);
        TextView tabTextView = new TextView(getContext());
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lp.setMargins(0, dip2px(12), 0, dip2px(8));
        tabTextView.setGravity(Gravity.CENTER_HORIZONTAL);
        tabTextView.setText(title);
        tabTextView.setTextColor(getResources().getColor(R.color.text_color));
        tabTextView.setLayoutParams(lp);
        LinearLayout.LayoutParams indicatorLp = new LayoutParams(LayoutParams.MATCH_PARENT, dip2px(4));
        TextView tabIndicatorView = new TextView(getContext());
        tabIndicatorView.setBackgroundColor(getResources().getColor(R.color.swipe_color1));
        tabIndicatorView.setVisibility(View.GONE);
        tabIndicatorView.setLayoutParams(indicatorLp);

        // The order matters: onClick casts child 0 to TextView and toggles child 1 as the
        // indicator.
        outLayout.addView(tabTextView);
        outLayout.addView(tabIndicatorView);
        return outLayout;
    }

    /**
     * 设置tab点击监听事件
     */
    public void setTabClickListener(@NonNull OnTabClickListener tabClickListener) {
        // The listener hears only clicks made after it is set. Set it before setTabTitle to also
        // receive the initial position 0.
        this.tabClickListener = tabClickListener;
    }
}
