/*
 * A TextView whose only addition is a public object field for callers to attach any value; every
 * constructor simply passes through to TextView.
 */
package cn.pelsanex.core.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * <p>
 * Title:JTextView.java
 * </p>
 * <p>
 * Description: 继承自textview扩展自定义的属性
 * </p>
 * 
 */
public class JTextView extends TextView {

	public JTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public JTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public JTextView(Context context) {
		super(context);
	}

	public Object object = new Object();

}
