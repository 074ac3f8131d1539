/*
 * A horizontal scroll view that carries a public object field, in which callers can keep any value
 * next to the view.
 */
package cn.pelsanex.core.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;
import android.widget.Scroller;

/**
 * <p>
 * Title:JHorizontalScrollView.java
 * </p>
 * <p>
 * Description: 继承自水平滚动视图，附带一个自定义对象
 * </p>
 * 
 */
public class JHorizontalScrollView extends HorizontalScrollView {

	/**
	 * Starts as a fresh Object, so it is non-null until a caller replaces it.
	 */
	public Object object = new Object();

	/**
	 * Description: 初始化滑动
	 * 
	 * @param context
	 */
	private void initScroller(Context context) {
		new Scroller(context);
	}

	public JHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initScroller(context);
	}

	public JHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public JHorizontalScrollView(Context context) {
		super(context);
	}
}
