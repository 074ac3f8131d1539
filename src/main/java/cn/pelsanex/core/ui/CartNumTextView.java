/*
 * Shows a cart count as a badge. A text of "0" hides the view, any other text shows it, and
 * numbers above 99 are capped.
 */
package cn.pelsanex.core.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import cn.pelsanex.core.R;

public class CartNumTextView extends TextView {

	/**
	 * Each constructor chains to the three-argument one, so the badge background and minimum size
	 * are set in every case.
	 */
	public CartNumTextView(Context context) {
		this(context, null);
	}

	@Override
	public void setText(CharSequence text, BufferType type) {

		if (text.equals("0")) {
			setVisibility(View.GONE);
		} else {
			setVisibility(View.VISIBLE);
		}

		// Only a number above 99 is capped; any other text, such as "" or "99+", shows as it is.
		// For example, "150" shows as "99+".
		if (text.toString().matches("\\d+") && Integer.parseInt(text.toString()) > 99) {
			text = "99+";
		}

		super.setText(text, type);
	}

	public CartNumTextView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CartNumTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		setBackgroundResource(R.drawable.shop_car_point_shape);
		// 15 is in dp and is scaled by the screen density to pixels; at a density of 2.0 the
		// minimum is 30 px.
		setMinHeight((int) (15f * context.getResources().getDisplayMetrics().density));
		setMinWidth((int) (15f * context.getResources().getDisplayMetrics().density));
	}

}
