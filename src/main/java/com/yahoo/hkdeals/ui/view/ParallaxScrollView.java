/*
 * A container with one or two children: with two, the first stays behind as a background and the
 * second scrolls over it, and a lone child just scrolls. After inflation the scrolling child is
 * moved into an ObservableParallaxScrollView, whose scroll callback requests a new layout on every
 * scroll change. onMeasure sizes the background taller than the viewport and derives scrollRatio
 * from the extra height, and onLayout then shifts the background up by scrollY times that ratio,
 * so it moves more slowly than the content. Measure and layout only take effect once
 * onFinishInflate has set scrollView through distributeChildren.
 */
package com.yahoo.hkdeals.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import com.yahoo.hkdeals.R;

public class ParallaxScrollView extends ViewGroup {
	/**
	 * Shared fallback used by the constructor default and by setParallaxOffset when the requested
	 * value rounds to zero or below.
	 */
	private static float defaultParallaxOffset = 0.2f;
	private View fixedView;
	private int fixedViewRight;
	private int fixedViewBottom;
	private float parallaxOffset = defaultParallaxOffset;
	private ObservableParallaxScrollView scrollView;
	/**
	 * Any scroll change triggers requestLayout, which reruns onLayout so the background's top
	 * follows the new scrollY.
	 */
	private final ObservableParallaxScrollView.ScrollCallbacks scrollCallbacks = new ObservableParallaxScrollView.ScrollCallbacks() {
		@Override
		public void onScrollChanged(int l, int t, int oldl, int oldt) {
			requestLayout();
		}
	};
	/**
	 * Measured height of the scroll view's first child, refreshed in each onMeasure.
	 */
	private int contentHeight = 0;
	private int scrollViewHeight = 0;
	/**
	 * Background pixels moved per pixel of scroll, set in onMeasure and read in onLayout.
	 */
	private float scrollRatio = 0;

	public ParallaxScrollView(Context context) {
		this(context, null);
	}

	public ParallaxScrollView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ParallaxScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		// Load attributes
		final TypedArray a = context.getTheme().obtainStyledAttributes(
				attrs,
				R.styleable.ParallaxScrollView, 0, 0);

		try {
			// Reads the first attribute of the styleable; if reading fails, the exception is
			// swallowed and the field keeps the default from its initializer.
			setParallaxOffset(a.getFloat(0, defaultParallaxOffset));
		} catch (Exception e) {
		} finally {
			// Recycling in finally returns the TypedArray whether or not reading succeeded.
			a.recycle();
		}
	}

	private void setFixedView(View fixedView) {
		this.fixedView = fixedView;
	}

	/**
	 * Decides the roles by child order: index 0 is the background only when there are two
	 * children, and the last child is always the one that scrolls.
	 */
	private void distributeChildren() {
		if (getChildCount() <= 0) {
			return;
		}
		if (getChildCount() == 1) {
			View scrollChild = getChildAt(0);
			setFixedView(null);
			wrapInScrollView(scrollChild);
		} else if (getChildCount() == 2) {
			View fixedView = getChildAt(0);
			View scrollChild = getChildAt(1);
			setFixedView(fixedView);
			wrapInScrollView(scrollChild);
		} else {
			throw new IllegalStateException(
					"ParallaxScrollView can host only two direct children");
		}
	}

	/**
	 * The index is taken before any removal, so with two children the wrapper goes back to index
	 * 1, after the background, and is drawn over it. Removing the original child first keeps the
	 * count at one or less, so the addView overrides do not throw.
	 */
	private void wrapInScrollView(View scrollChild) {
		// the wrapping scroll view goes to the last child index
		final int newIndex = getChildCount() - 1;
		if (scrollChild instanceof ObservableParallaxScrollView) {
			// don't wrap an existing ObservableParallaxScrollView
			scrollView = (ObservableParallaxScrollView) scrollChild;
		} else if (scrollChild instanceof ViewGroup
				&& !(scrollChild instanceof ScrollView)) {
			scrollView = new ObservableParallaxScrollView(getContext(), null);
			removeView(scrollChild);
			scrollView.addView(scrollChild);
			addView(scrollView, newIndex);
		} else if (scrollChild instanceof ScrollView) {
			// The existing ScrollView is discarded and only its first child moves into the new
			// observable scroll view; if it has no child, the new scroll view stays empty.
			ScrollView scrollChildScrollView = (ScrollView) scrollChild;
			View realScrollChild = null;
			if (scrollChildScrollView.getChildCount() > 0) {
				realScrollChild = scrollChildScrollView.getChildAt(0);
			}
			scrollView = new ObservableParallaxScrollView(getContext(), null);
			removeView(scrollChild);
			if (realScrollChild != null) {
				scrollChildScrollView.removeView(realScrollChild);
				scrollView.addView(realScrollChild);
			}
			addView(scrollView, newIndex);
		} else if (scrollChild instanceof View) {
			scrollView = new ObservableParallaxScrollView(getContext(), null);
			removeView(scrollChild);
			scrollView.addView(scrollChild);
			addView(scrollView, newIndex);
		}
		if (scrollView != null) {
			// The wrapper takes over the original child's layout params, which onLayout later
			// casts to FrameLayout.LayoutParams for gravity and margins.
			scrollView.setLayoutParams(scrollChild.getLayoutParams());
			scrollView.setCallbacks(scrollCallbacks);
			scrollView.setFillViewport(true);
		}
	}

	/**
	 * Sets parallax offset to specified ratio.
	 *
	 * @param parallaxOffset
	 *            Ratio to scroll at parallax effect, rounded to two decimals.
	 *            A value not greater than 0 resets the offset to the default
	 *            of 0.2.
	 */
	public void setParallaxOffset(float parallaxOffset) {
		// Rounds to two decimals, e.g. 0.237 becomes rint(23.7) / 100 = 0.24, while 0.004 becomes
		// rint(0.4) = 0 and so falls back to the default.
		parallaxOffset = (float) Math.rint(parallaxOffset * 100) / 100;
		if (parallaxOffset > 0.0) {
			this.parallaxOffset = parallaxOffset;
		} else {
			this.parallaxOffset = defaultParallaxOffset;
		}

		requestLayout();
	}

	/**
	 * Returns parallax offset.
	 *
	 * @return parallax offset.
	 */
	public float getParallaxOffset() {
		return parallaxOffset;
	}

	/**
	 * Each addView overload accepts a child while there are zero or one children and throws on a
	 * third.
	 */
	@Override
	public void addView(View child) {
		if (getChildCount() > 1) {
			throw new IllegalStateException(
					"ParallaxScrollView can host only two direct children");
		}

		super.addView(child);
	}

	@Override
	public void addView(View child, int index) {
		if (getChildCount() > 1) {
			throw new IllegalStateException(
					"ParallaxScrollView can host only two direct children");
		}

		super.addView(child, index);
	}

	@Override
	public void addView(View child, int index, LayoutParams params) {
		if (getChildCount() > 1) {
			throw new IllegalStateException(
					"ParallaxScrollView can host only two direct children");
		}

		super.addView(child, index, params);
	}

	@Override
	public void addView(View child, int width, int height) {
		if (getChildCount() > 1) {
			throw new IllegalStateException(
					"ParallaxScrollView can host only two direct children");
		}

		super.addView(child, width, height);
	}

	@Override
	public void addView(View child, LayoutParams params) {
		if (getChildCount() > 1) {
			throw new IllegalStateException(
					"ParallaxScrollView can host only two direct children");
		}

		super.addView(child, params);
	}

	@Override
	public LayoutParams generateLayoutParams(AttributeSet attrs) {
		return new FrameLayout.LayoutParams(getContext(), attrs);
	}

	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		// Children default to filling the parent in both directions; the third argument is the
		// gravity.
		return new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT, 1);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		if (getChildCount() > 2) {
			throw new IllegalStateException(
					"ParallaxScrollView can host only two direct children");
		}

		distributeChildren();
	}

	@Override
	protected LayoutParams generateLayoutParams(LayoutParams params) {
		return new FrameLayout.LayoutParams(params);
	}

	@Override
	protected boolean checkLayoutParams(LayoutParams p) {
		return p instanceof FrameLayout.LayoutParams;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// The bounds are relative to this view, so r - l is its width; the same holds for b - t.
		final int parentLeft = getPaddingLeft();
		final int parentRight = r - l - getPaddingRight();

		final int parentTop = getPaddingTop();
		final int parentBottom = b - t - getPaddingBottom();

		if (scrollView != null && scrollView.getVisibility() != GONE) {
			final FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) scrollView
					.getLayoutParams();
			final int width = scrollView.getMeasuredWidth();
			final int height = scrollView.getMeasuredHeight();
			int childLeft;
			int childTop;

			int gravity = lp.gravity;
			// Without a gravity the scroll view is centred horizontally; the vertical default
			// below places it at the top.
			if (gravity == FrameLayout.LayoutParams.UNSPECIFIED_GRAVITY) {
				gravity = Gravity.CENTER_HORIZONTAL;
			}

			final int verticalGravity = gravity & Gravity.VERTICAL_GRAVITY_MASK;

			switch (gravity & Gravity.HORIZONTAL_GRAVITY_MASK) {
			case Gravity.CENTER_HORIZONTAL:
				// Centres in the padded area and then shifts by the margin difference, e.g. parent
				// width 1080, width 1000 and no margins give childLeft 40.
				childLeft = parentLeft
						+ (parentRight - parentLeft - width) / 2
						+ lp.leftMargin - lp.rightMargin;
				break;
			case Gravity.RIGHT:
				childLeft = parentRight - width - lp.rightMargin;
				break;
			case Gravity.LEFT:
			default:
				childLeft = parentLeft + lp.leftMargin;
			}

			switch (verticalGravity) {
			case Gravity.TOP:
				childTop = parentTop + lp.topMargin;
				break;
			case Gravity.CENTER_VERTICAL:
				childTop = parentTop
						+ (parentBottom - parentTop - height) / 2
						+ lp.topMargin - lp.bottomMargin;
				break;
			case Gravity.BOTTOM:
				childTop = parentBottom - height - lp.bottomMargin;
				break;
			default:
				childTop = parentTop + lp.topMargin;
			}

			scrollView.layout(childLeft, childTop, childLeft + width, childTop
					+ height);
		}

		if (fixedView != null) {
			// Moves the background up in proportion to the scroll, e.g. with scrollRatio 0.2 and
			// scrollY 2000 it sits at -400.
			final int fixedTop = (int) (-scrollView.getScrollY() * scrollRatio);
			// The background is placed at this view's own left with the right edge and height
			// captured in onMeasure, not by gravity.
			fixedView.layout(getLeft(), fixedTop, fixedViewRight, fixedTop
					+ fixedViewBottom);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		if (scrollView != null) {
			// The scroll view is measured exactly to the full size given by the parent, whatever
			// the spec mode.
			measureChild(scrollView,
					MeasureSpec.makeMeasureSpec(
							MeasureSpec.getSize(widthMeasureSpec),
							MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(
							MeasureSpec.getSize(heightMeasureSpec),
							MeasureSpec.EXACTLY));

			// Needs the scroll view to hold a child, because its first child's height is the
			// scrollable content height.
			contentHeight = scrollView.getChildAt(0).getMeasuredHeight();
			scrollViewHeight = scrollView.getMeasuredHeight();
		}

		if (fixedView != null) {
			// Makes the background taller than the viewport by parallaxOffset of the extra
			// content, e.g. viewport 1000, content 3000 and offset 0.2 give 1000 + 0.2 * 2000 =
			// 1400.
			final int desiredHeight = (int) (scrollViewHeight
					+ parallaxOffset * (contentHeight - scrollViewHeight));
			// The background is never shorter than the height the parent offered.
			final int heightToUse = Math.max(desiredHeight,
					MeasureSpec.getSize(heightMeasureSpec));

			measureChild(
					fixedView,
					MeasureSpec.makeMeasureSpec(
							MeasureSpec.getSize(widthMeasureSpec),
							MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(
							heightToUse,
							MeasureSpec.EXACTLY));

			fixedViewRight = getLeft() + fixedView.getMeasuredWidth();
			fixedViewBottom = getTop() + fixedView.getMeasuredHeight();

			// Extra background height over extra content height, e.g. (1400 - 1000) / (3000 -
			// 1000) = 0.2, so at the maximum scroll of 2000 the background has moved up 400 and
			// its bottom lines up with the viewport's bottom.
			scrollRatio = (float) (fixedView.getMeasuredHeight() - scrollViewHeight)
					/ (contentHeight - scrollViewHeight);
		}
	}
}
