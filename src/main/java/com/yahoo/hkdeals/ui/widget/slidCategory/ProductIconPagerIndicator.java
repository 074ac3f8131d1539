/*
 * Provides a horizontally scrolling view that can stand where a ViewPager page indicator is
 * expected; every PageIndicator method here has an empty body, so it neither binds to a pager nor
 * reacts to page changes.
 */
package com.yahoo.hkdeals.ui.widget.slidCategory;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

import androidx.viewpager.widget.ViewPager;

import com.viewpagerindicator.PageIndicator;

public class ProductIconPagerIndicator extends HorizontalScrollView
        implements PageIndicator {

	/**
	 * The shorter constructors pass a null attribute set and a default style of 0 on to the full
	 * constructor.
	 */
	public ProductIconPagerIndicator(Context context) {
		this(context, null);
	}

	public ProductIconPagerIndicator(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ProductIconPagerIndicator(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
	}

	@Override
	public void setViewPager(ViewPager view) {
	}

	@Override
	public void setViewPager(ViewPager view, int initialPosition) {
	}

	@Override
	public void setCurrentItem(int item) {
	}

	@Override
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
	}

	@Override
	public void notifyDataSetChanged() {
	}

}
