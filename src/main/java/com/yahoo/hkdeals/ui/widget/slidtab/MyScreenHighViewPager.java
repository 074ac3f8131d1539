/*
 * A ViewPager whose measured height is pinned to the display's full pixel height, plus a helper
 * that writes a height taken from a list's content into the layout params.
 */
package com.yahoo.hkdeals.ui.widget.slidtab;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import cn.pelsanex.toolkit.Lg;

import com.yahoo.hkdeals.ui.widget.loadMoreList.LoadMoreRecyclerView;
import com.yahoo.hkdeals.utils.Utils;

public class MyScreenHighViewPager extends ViewPager {

	public MyScreenHighViewPager(Context context) {
		super(context);
	}


	/**
	 *
	 *计算vp高度
	 * @param recyclerView
     */
	public void measureHeight(LoadMoreRecyclerView recyclerView){
		ViewGroup.LayoutParams params = getLayoutParams();
		// The new height is the list's computed height plus top and bottom padding; for example,
		// padding of 8 and 8 around a 400 px list gives 416.
		params.height = getPaddingTop() + getPaddingBottom() + Utils.calculateRvHeight(recyclerView);

		Lg.print("webber","vpH:"+params.height);
		setLayoutParams(params);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 高度固定为屏幕高度
		int height = getContext().getResources().getDisplayMetrics().heightPixels;

		// EXACTLY makes the pager and its children measure against the display height, whatever
		// height spec the parent passed in.
		int finalHeightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		super.onMeasure(widthMeasureSpec, finalHeightMeasureSpec);

	}

	public MyScreenHighViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
