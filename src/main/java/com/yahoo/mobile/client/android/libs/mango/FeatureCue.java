/*
 * Shows a full-screen popup cue that points at an anchor view. A Builder collects texts, colors,
 * icon, background and highlight options, packs most of them into a Bundle and hands it to the
 * private constructor, which inflates the layout and applies each value through setters that skip
 * zero or empty input. show() measures the layout, picks one of seven placements from where the
 * anchor's center falls on screen, places the content box and its arrow by margins, colors the
 * arrow and can recolor the status bar before showing. Any click reports which area was touched
 * and dismisses the cue; dismiss() restores the status bar color and drops the listener.
 */
package com.yahoo.mobile.client.android.libs.mango;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.yahoo.mobile.client.android.libs.mango.featurecue.R;
import com.yahoo.mobile.client.android.libs.auction.utils.DeviceUtils;
import com.yahoo.mobile.client.android.libs.mango.utils.ViewUtils;
import com.yahoo.mobile.client.android.monocle.view.ArrowView;

/**
 * The popup is MATCH_PARENT in both directions, so a highlight color set as its background spans
 * the screen, and a tap anywhere around the content box lands on the root view. The box itself is
 * placed by margins inside that full-screen root.
 */
public class FeatureCue extends PopupWindow implements View.OnClickListener {

    /**
     * Passed to the layout as the highlight shape; only CIRCLE changes the gap computed in
     * getAnchorGap, while RECT uses the caller's gap unchanged.
     */
    public enum HighlightBackgroundShapeType { CIRCLE, RECT }

    /**
     * Exactly one of these runs per click, chosen in onClick by which view was tapped, and the cue
     * is dismissed right after it.
     */
    public interface FeatureCueClickListener {
        void onFeatureCueContentClick();
        void onFeatureCueButtonClick();
        void onFeatureCueCancelClick();
    }
    /** Bundle **/
    private static final String ARGS_TITLE_TEXT = "titleText";
    /**
     * Keys shared by Builder.build and setArgument. A key missing on read comes back as 0, null or
     * false, and the matching setter then does nothing, except the shape, which must be present
     * because Enum.valueOf throws on a null name.
     */
    private static final String ARGS_TITLE_COLOR = "titleColor";
    private static final String ARGS_DESC_TEXT = "descText";
    private static final String ARGS_DESC_COLOR = "descColor";
    private static final String ARGS_BTN_TEXT = "btnText";
    private static final String ARGS_BTN_COLOR = "btnColor";
    private static final String ARGS_ICON = "icon";
    private static final String ARGS_ARROW_COLOR = "arrowColor";
    private static final String ARGS_ANCHOR_GAP = "anchorGap";
    private static final String ARGS_SCREEN_BOUNDARY = "screenBoundary";
    private static final String ARGS_HIGHLIGHT_BACKGROUND_COLOR = "highlightBackgroundColor";
    private static final String ARGS_HIGHLIGHT_RADIUS = "highlightRadius";
    private static final String ARGS_HIGHLIGHT_SHAPE = "highlightShape";
    private static final String ARGS_IS_SYNC_STATUS_BAR_BACKGROUND_COLOR = "isSyncStatusBarBackgroundColor";
    /** Anchor Position **/
    private static final int ANCHOR_POSITION_LEFT_TOP = 0;
    /**
     * Codes returned by getAnchorPosition. TOP and BOTTOM name the half of the screen the anchor
     * is in, so a TOP anchor gets the box below it and a BOTTOM or CENTER anchor gets it above.
     */
    private static final int ANCHOR_POSITION_RIGHT_TOP = 1;
    private static final int ANCHOR_POSITION_CENTER = 2;
    private static final int ANCHOR_POSITION_CENTER_TOP = 3;
    private static final int ANCHOR_POSITION_CENTER_BOTTOM = 4;
    private static final int ANCHOR_POSITION_LEFT_BOTTOM = 5;
    private static final int ANCHOR_POSITION_RIGHT_BOTTOM = 6;
    /** Check Anchor Position Offset Param **/
    private static final int ALLOWANCE = 10;

    /**
     * Used only when a circle highlight has no explicit radius: the radius becomes 1.5 times half
     * the anchor height.
     */
    private static final double HIGHLIGHT_RADIUS_DILATE = 1.5;
    /**
     * Gap factor for the circle branch where the radius is below half the anchor height; see
     * getAnchorGap.
     */
    private static final double HIGHLIGHT_ANCHOR_GAP_DILATE = 0.5;
    
    private final Context mContext;
    /**
     * Subtracted from the anchor's screen y and used as the y offset in showAtLocation, so every y
     * in the positioning code is measured from the bottom of the status bar.
     */
    private final int mStatusBarHeight;
    /**
     * Full-screen root; it receives the anchor size, center, radius and shape, and clicks on it
     * are reported as cancel.
     */
    private final ContentLayout mContentLayout;

    private final View mContentView;
    private final ImageView mIconIv;
    private final TextView mTitleTv;
    private final TextView mDescTv;
    private final TextView mButtonTv;
    private final View mBodyView;

    /**
     * Box holding the content and arrows. Its measured size drives every position formula and its
     * margins place it on screen, so it must be measured before setPosition runs.
     */
    private final View mWrapView;
    private final int mArrowWidth;
    private final int mArrowHeight;
    private final ArrowView mArrowTopAv;
    private final ArrowView mArrowBottomAv;
    /**
     * 0 means no arrow color chosen; both setArrowColor overloads skip 0, so a fully transparent
     * color cannot be applied.
     */
    @ColorInt private int mArrowColor = 0;

    /**
     * Horizontal inset in pixels, used only in the left and right placements: the box shifts away
     * from the anchor edge by this amount and the arrow margin shifts back by the same amount.
     */
    private int mBoundary;
    private View mAnchor;
    private int mAnchorGap;
    private FeatureCueClickListener mListener;
    /**
     * True only when a non-zero highlight color reached setHighlightBackgroundColor; while false,
     * getAnchorGap returns the plain gap.
     */
    private boolean mIsHighlightBackgroundColorOnSet;
    private HighlightBackgroundShapeType mShapeType;
    /**
     * Marks a caller-given radius so getAnchorGap does not replace it with the derived one.
     */
    private boolean mIsHighlightRadiusOnSet;
    private boolean mIsSyncStatusBarBackgroundColor;
    /**
     * Color applied to the popup background and, when syncing is on, to the status bar;
     * transparent when no highlight was requested.
     */
    private int mHighlightBackgroundColor;
    private Window mWindow;
    /**
     * Status bar color saved by setStatusBar(true) and put back by setStatusBar(false).
     */
    private int mOriginStatusBarColor;
    
    /**
     * Private, so instances come only from Builder.build. The views are looked up before
     * setArgument runs because every setter it calls writes into them, and the listener on the
     * root makes taps around the box reach onClick as cancel.
     */
    @SuppressLint("InflateParams")
    private FeatureCue(@NonNull Context context, @NonNull Bundle bundle) {
        mContext = context;
        mStatusBarHeight = ViewUtils.getStatusBarHeight(mContext);
        mContentLayout = (ContentLayout) LayoutInflater.from(mContext)
                .inflate(R.layout.feature_cue, null);

        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setOutsideTouchable(true);
        setFocusable(true);

        setContentView(mContentLayout);
        getContentView().setOnClickListener(this);

        mWrapView = mContentLayout.findViewById(R.id.wrap);
        mArrowTopAv = mContentLayout.findViewById(R.id.arrowTop);
        mArrowBottomAv = mContentLayout.findViewById(R.id.arrowBottom);
        mArrowWidth = mContext.getResources().getDimensionPixelSize(R.dimen.common_space_12);
        mArrowHeight = mContext.getResources().getDimensionPixelSize(R.dimen.common_space_8);
        
        mContentView = mContentLayout.findViewById(R.id.content);
        mIconIv = mContentLayout.findViewById(R.id.icon);
        mButtonTv = mContentLayout.findViewById(R.id.button);
        mBodyView = mContentLayout.findViewById(R.id.body);
        mTitleTv = mContentLayout.findViewById(R.id.title);
        mDescTv = mContentLayout.findViewById(R.id.desc);

        mWrapView.setOnClickListener(this);
        mButtonTv.setOnClickListener(this);

        setArgument(bundle);
    }

    /**
     * Compares the anchor center with the middle of the area below the action bar. isLeftDx is
     * positive when the anchor is left of the horizontal middle, and a band of ALLOWANCE pixels
     * either side counts as centered; isTopDy is positive when the anchor is above the vertical
     * middle. Example: width 1080 and center x 100 give isLeftDx 440, a left placement; center x
     * 545 gives -5, inside the band, so only isTopDy decides, and an isTopDy of exactly 0 gives
     * CENTER.
     */
    private int getAnchorPosition(PointF center) {
        int isLeftDx = (int) ((DeviceUtils.getDeviceSize(mContext).x / 2F) - center.x);
        int isTopDy = (int) (((DeviceUtils.getDeviceSize(mContext).y - mStatusBarHeight - ViewUtils.getActionbarHeight(mContext)) / 2F) - (center.y - ViewUtils.getActionbarHeight(mContext)));
        if (isLeftDx > ALLOWANCE) {
            return (isTopDy > 0) ? ANCHOR_POSITION_LEFT_TOP : ANCHOR_POSITION_LEFT_BOTTOM;
        } else if (isLeftDx < -ALLOWANCE) {
            return (isTopDy > 0) ? ANCHOR_POSITION_RIGHT_TOP : ANCHOR_POSITION_RIGHT_BOTTOM;
        } else if (isTopDy > 0) {
            return ANCHOR_POSITION_CENTER_TOP;
        } else if (isTopDy < 0) {
            return ANCHOR_POSITION_CENTER_BOTTOM;
        }
        return ANCHOR_POSITION_CENTER;
    }

    /**
     * Y for a box placed above the anchor: start at the anchor's top edge and move up by the box
     * height, the arrow height and the gap. Example: center y 900, half height 40, box 300, arrow
     * 8, gap 12 gives 900 - 40 - 300 - 8 - 12 = 540.
     */
    private int getAnchorPositionBottomMovingY(PointF center, int halfAnchorHeight, int anchorGap) {
        return (int) center.y - halfAnchorHeight - mWrapView.getMeasuredHeight() - mArrowHeight - anchorGap;
    }

    /**
     * Arrow margin inside the box for left placements. The box is shifted right by mBoundary, so
     * subtracting mBoundary here keeps the arrow under the anchor center: on screen the arrow
     * starts half an arrow width before that center. When half the anchor is wider than the whole
     * box, the arrow goes to the box middle instead.
     */
    private int getAnchorPositionLeftArrowX(int halfContentWidth, int halfAnchorWidth, int halfArrowWidth) {
        int arrowX = halfAnchorWidth;
        if (halfAnchorWidth > mWrapView.getMeasuredWidth()) {
            arrowX = halfContentWidth;
        } else {
            arrowX -= halfArrowWidth;
        }
        arrowX -= mBoundary;
        return arrowX;
    }

    /**
     * Aligns the box's left edge with the anchor's left edge, then moves it right by mBoundary.
     * Example: anchor left 40, width 100, boundary 16 gives 90 - 50 + 16 = 56; with a 24-pixel
     * arrow the margin is 50 - 12 - 16 = 22, so the arrow center is at 56 + 22 + 12 = 90, the
     * anchor center.
     */
    private int getAnchorPositionLeftMovingX(PointF center, int halfAnchorWidth) {
        return (int) center.x - halfAnchorWidth + mBoundary;
    }

    /**
     * Right-placement counterpart of getAnchorPositionLeftArrowX: measured back from the box's
     * right end, then moved right by mBoundary to undo the leftward shift applied in
     * getAnchorPositionRightMovingX.
     */
    private int getAnchorPositionRightArrowX(int halfContentWidth, int halfAnchorWidth, int halfArrowWidth) {
        int arrowX = mWrapView.getMeasuredWidth() - halfAnchorWidth;
        if (halfAnchorWidth > mWrapView.getMeasuredWidth()) {
            arrowX = halfContentWidth;
        } else {
            arrowX -= halfArrowWidth;
        }
        arrowX += mBoundary;
        return arrowX;
    }

    private int getAnchorPositionRightMovingX(PointF center, int halfAnchorWidth) {
        // Reduces to anchor right edge minus box width minus mBoundary. Example: anchor left 800,
        // width 200, box 500, boundary 16 gives 900 - 100 - 300 - 16 = 484, so the box ends at
        // 984, which is 16 left of the anchor's right edge at 1000.
        return (int) center.x - halfAnchorWidth - (mWrapView.getMeasuredWidth() - mAnchor.getWidth()) - mBoundary;
    }

    /**
     * Y for a box placed below the anchor: the anchor's bottom edge plus the gap, with no arrow
     * height added.
     */
    private int getAnchorPositionTopMovingY(PointF center, int halfAnchorHeight, int anchorGap) {
        return (int) center.y + halfAnchorHeight + anchorGap;
    }

    /**
     * Adds room for a circular highlight. Without a highlight, or with RECT, the caller's gap is
     * returned. For CIRCLE with no explicit radius this also writes the radius 1.5 × half the
     * anchor height into the layout on every call. Example: half height 40 gives radius 60 and gap
     * + 60 - 40 = gap + 20; an explicit radius of 30 gives gap - 10.
     */
    private int getAnchorGap(int halfAnchorHeight) {
        if (!mIsHighlightBackgroundColorOnSet) {
            return mAnchorGap;
        }

        switch (mShapeType) {
            case CIRCLE:
                if (!mIsHighlightRadiusOnSet) {
                    mContentLayout.setRadius((float) (HIGHLIGHT_RADIUS_DILATE * halfAnchorHeight));
                }
                return mContentLayout.getHighlightRadius() >= halfAnchorHeight || mIsHighlightRadiusOnSet ?
                        mAnchorGap + (int) (mContentLayout.getHighlightRadius()) - halfAnchorHeight :
                        mAnchorGap + (int) (HIGHLIGHT_ANCHOR_GAP_DILATE * halfAnchorHeight);
            case RECT:
            default:
                return mAnchorGap;
        }
    }

    /**
     * Returns the anchor's center in screen pixels with the status bar height removed from y,
     * matching the offset the popup is shown at; without an anchor it returns the origin.
     */
    private PointF getViewCenterPosition() {
        if (mAnchor != null) {
            int location[] = new int[2];
            mAnchor.getLocationOnScreen(location);
            float x = location[0] + (mAnchor.getMeasuredWidth() / 2F);
            float y = location[1] - ViewUtils.getStatusBarHeight(mContext) + (mAnchor.getMeasuredHeight() / 2F);
            return new PointF(x, y);
        }
        return new PointF(0, 0);
    }

    private boolean isBodyVisible() {
        return mBodyView.getVisibility() == View.VISIBLE;
    }

    private boolean isBtnVisible() {
        return mButtonTv.getVisibility() == View.VISIBLE;
    }

    /**
     * show() does nothing unless one of these is visible; the body becomes visible only when title
     * or description text is non-empty.
     */
    private boolean isContentVisible() {
        return isBodyVisible() || isBtnVisible() || isIconVisible();
    }

    private boolean isIconVisible() {
        return mIconIv.getVisibility() == View.VISIBLE;
    }

    /**
     * Passes the anchor's size to the layout once, at build time; setPosition reads the anchor
     * size again when showing.
     */
    private void setAnchor(@NonNull View anchor) {
        mAnchor = anchor;
        mContentLayout.setAnchorHeight(mAnchor.getHeight());
        mContentLayout.setAnchorWidth(mAnchor.getWidth());
    }

    private void setAnchorGap(int anchorGap) {
        mAnchorGap = anchorGap;
    }

    /**
     * Bundle.getInt returns 0 for an absent key, and the text, color, icon and radius setters
     * treat 0 or empty as unset, so those parts keep their layout defaults. A 0 highlight color
     * instead sets a transparent popup background.
     */
    private void setArgument(Bundle bundle) {
        setTitleText(bundle.getCharSequence(ARGS_TITLE_TEXT));
        setTitleColor(bundle.getInt(ARGS_TITLE_COLOR));
        setDescText(bundle.getCharSequence(ARGS_DESC_TEXT));
        setDescColor(bundle.getInt(ARGS_DESC_COLOR));
        setBtnText(bundle.getCharSequence(ARGS_BTN_TEXT));
        setBtnColor(bundle.getInt(ARGS_BTN_COLOR));
        setIcon(bundle.getInt(ARGS_ICON));
        setAnchorGap(bundle.getInt(ARGS_ANCHOR_GAP));
        setArrowColor(bundle.getInt(ARGS_ARROW_COLOR));
        setScreenBoundary(bundle.getInt(ARGS_SCREEN_BOUNDARY));
        setHighlightBackgroundColor(bundle.getInt(ARGS_HIGHLIGHT_BACKGROUND_COLOR));
        setHighlightRadius(bundle.getInt(ARGS_HIGHLIGHT_RADIUS));
        setHighlightShape(HighlightBackgroundShapeType.valueOf(bundle.getString(ARGS_HIGHLIGHT_SHAPE)));
        setIsSyncStatusBarBackgroundColor(bundle.getBoolean(ARGS_IS_SYNC_STATUS_BAR_BACKGROUND_COLOR));
    }

    /**
     * Stores the color only; the no-argument overload applies it once show() has chosen the
     * visible arrow.
     */
    private void setArrowColor(@ColorInt int arrowColor) {
        if (arrowColor != 0) {
            mArrowColor = arrowColor;
        }
    }

    /**
     * Must run after setPosition, which makes one arrow visible; it colors the top arrow when
     * visible and otherwise the bottom one.
     */
    private void setArrowColor() {
        if (mArrowColor != 0) {
            if (mArrowTopAv.getVisibility() == View.VISIBLE) {
                mArrowTopAv.setArrowColor(mArrowColor);
            } else {
                mArrowBottomAv.setArrowColor(mArrowColor);
            }
        }
    }

    /**
     * Sets the left margin of each visible arrow; a value of 0 leaves the current margins
     * untouched.
     */
    private void setArrowX(int arrowX) {
        if (arrowX != 0) {
            if (mArrowTopAv.getVisibility() == View.VISIBLE) {
                ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) mArrowTopAv.getLayoutParams();
                lp.setMargins(arrowX, 0, 0, 0);
                mArrowTopAv.setLayoutParams(lp);
            }

            if (mArrowBottomAv.getVisibility() == View.VISIBLE) {
                ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) mArrowBottomAv.getLayoutParams();
                lp.setMargins(arrowX, 0, 0, 0);
                mArrowBottomAv.setLayoutParams(lp);
            }
        }
    }

    /**
     * Background of the content view only; the full-screen highlight is set separately as the
     * popup's own background.
     */
    private void setBackground(Drawable drawable) {
        mContentView.setBackground(drawable);
    }

    private void setBtnColor(@ColorInt int color) {
        if (color != 0) {
            mButtonTv.setTextColor(color);
        }
    }

    /**
     * Only non-empty text makes the button visible; otherwise its visibility is left as the layout
     * set it.
     */
    private void setBtnText(CharSequence text) {
        if (!TextUtils.isEmpty(text)) {
            mButtonTv.setText(text);
            mButtonTv.setVisibility(View.VISIBLE);
        }
    }

    private void setDescColor(@ColorInt int color) {
        if (color != 0) {
            mDescTv.setTextColor(color);
        }
    }

    /**
     * Non-empty text shows both the description and the body view; the title setter does the same,
     * so either text alone makes the body visible.
     */
    private void setDescText(CharSequence text) {
        if (!TextUtils.isEmpty(text)) {
            mDescTv.setText(text);
            mDescTv.setVisibility(View.VISIBLE);
            mBodyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The color becomes the popup's own background, which spans the screen because the popup is
     * MATCH_PARENT. 0 gives a transparent background and leaves the highlight flag false, so the
     * gap stays plain.
     */
    private void setHighlightBackgroundColor(@ColorInt int color) {
        if (color != 0) {
            mIsHighlightBackgroundColorOnSet = true;
            setBackgroundDrawable(new ColorDrawable(color));
            mHighlightBackgroundColor = color;
        } else {
            setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            mHighlightBackgroundColor = Color.TRANSPARENT;
        }
    }

    /**
     * Only positive radii are applied; 0, the Builder default, leaves the radius to getAnchorGap.
     */
    private void setHighlightRadius(int radius) {
        if (radius > 0) {
            mContentLayout.setRadius(radius);
            mIsHighlightRadiusOnSet = true;
        }
    }
    
    private void setHighlightShape(HighlightBackgroundShapeType shapeType) {
        mShapeType = shapeType;
        mContentLayout.setShapeType(shapeType);
    }

    private void setIcon(@DrawableRes int resId) {
        if (resId != 0) {
            mIconIv.setImageResource(resId);
            mIconIv.setVisibility(View.VISIBLE);
        }
    }

    private void setIsSyncStatusBarBackgroundColor(boolean isSyncStatusBarBackgroundColor) {
        mIsSyncStatusBarBackgroundColor = isSyncStatusBarBackgroundColor;
    }

    private void setListener(@NonNull FeatureCueClickListener listener) {
        mListener = listener;
    }

    /**
     * Computes where the box and arrow go and applies them as margins; it needs the measured box
     * size, so show() measures first. Upper-half anchors get the box below with the top arrow,
     * lower-half or dead-center anchors get it above with the bottom arrow. In the center
     * placements the box is centered on the anchor, the arrow on the box, and mBoundary is not
     * used.
     */
    private void setPosition() {
        if (mAnchor == null) {
            return;
        }

        PointF center = getViewCenterPosition();
        int anchorPosition = getAnchorPosition(center);
        int halfAnchorWidth = mAnchor.getWidth() / 2;
        int halfAnchorHeight = mAnchor.getHeight() / 2;
        int halfContentWidth = mWrapView.getMeasuredWidth() / 2;
        int halfArrowWidth = mArrowWidth / 2;
        int anchorGap = getAnchorGap(halfAnchorHeight);

        int contentX = 0;
        int contentY = 0;
        int arrowX = 0;

        switch (anchorPosition) {
            case ANCHOR_POSITION_CENTER_BOTTOM:
            case ANCHOR_POSITION_CENTER: // Popup on top
                contentX = (int) center.x - halfContentWidth;
                contentY = getAnchorPositionBottomMovingY(center, halfAnchorHeight, anchorGap);
                mArrowBottomAv.setVisibility(View.VISIBLE);
                arrowX = halfContentWidth - halfArrowWidth;
                break;
            case ANCHOR_POSITION_CENTER_TOP: // Popup on bottom
                contentX = (int) center.x - halfContentWidth;
                contentY = getAnchorPositionTopMovingY(center, halfAnchorHeight, anchorGap);
                mArrowTopAv.setVisibility(View.VISIBLE);
                arrowX = halfContentWidth - halfArrowWidth;
                break;
            case ANCHOR_POSITION_LEFT_TOP:
                contentX = getAnchorPositionLeftMovingX(center, halfAnchorWidth);
                contentY = getAnchorPositionTopMovingY(center, halfAnchorHeight, anchorGap);
                mArrowTopAv.setVisibility(View.VISIBLE);
                arrowX = getAnchorPositionLeftArrowX(halfContentWidth, halfAnchorWidth, halfArrowWidth);
                break;
            case ANCHOR_POSITION_LEFT_BOTTOM:
                contentX = getAnchorPositionLeftMovingX(center, halfAnchorWidth);
                contentY = getAnchorPositionBottomMovingY(center, halfAnchorHeight, anchorGap);
                mArrowBottomAv.setVisibility(View.VISIBLE);
                arrowX = getAnchorPositionLeftArrowX(halfContentWidth, halfAnchorWidth, halfArrowWidth);
                break;
            case ANCHOR_POSITION_RIGHT_TOP:
                contentX = getAnchorPositionRightMovingX(center, halfAnchorWidth);
                contentY = getAnchorPositionTopMovingY(center, halfAnchorHeight, anchorGap);
                mArrowTopAv.setVisibility(View.VISIBLE);
                arrowX = getAnchorPositionRightArrowX(halfContentWidth, halfAnchorWidth, halfArrowWidth);
                break;
            case ANCHOR_POSITION_RIGHT_BOTTOM:
                contentX = getAnchorPositionRightMovingX(center, halfAnchorWidth);
                contentY = getAnchorPositionBottomMovingY(center, halfAnchorHeight, anchorGap);
                mArrowBottomAv.setVisibility(View.VISIBLE);
                arrowX = getAnchorPositionRightArrowX(halfContentWidth, halfAnchorWidth, halfArrowWidth);
                break;
        }

        // The box is placed by its top-left margin inside the full-screen root, so contentX and
        // contentY are offsets from the popup origin just below the status bar.
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) mWrapView.getLayoutParams();
        lp.setMargins(contentX, contentY, 0, 0);
        mWrapView.setLayoutParams(lp);

        mContentLayout.setPosition(center);
        setArrowX(arrowX);
    }

    private void setScreenBoundary(int boundary) {
        mBoundary = boundary;
    }

    /**
     * Acts only when syncing was requested, a window was given and the platform supports status
     * bar colors (Lollipop or later). On show it saves the current color and paints the highlight
     * color; on dismiss it restores the saved color.
     */
    private void setStatusBar(boolean isSetStatusBar) {
        if (mIsSyncStatusBarBackgroundColor && getWindow() != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (isSetStatusBar) {
                mOriginStatusBarColor = getWindow().getStatusBarColor();
                getWindow().setStatusBarColor(mHighlightBackgroundColor);
            } else {
                getWindow().setStatusBarColor(mOriginStatusBarColor);
            }
        }
    }

    private void setTitleColor(@ColorInt int color) {
        if (color != 0) {
            mTitleTv.setTextColor(color);
        }
    }

    private void setTitleText(CharSequence text) {
        if (!TextUtils.isEmpty(text)) {
            mTitleTv.setText(text);
            mTitleTv.setVisibility(View.VISIBLE);
            mBodyView.setVisibility(View.VISIBLE);
        }
    }

    private void setWindow(Window window) {
        mWindow = window;
    }

    @Override
    public void dismiss() {
        setStatusBar(false);
        mListener = null;
        super.dismiss();
    }

    @VisibleForTesting
    View getAnchorView() {
        return mAnchor;
    }

    @VisibleForTesting
    int getAnchorGap() {
        return mAnchorGap;
    }

    @VisibleForTesting
    int getArrowColor() {
        return mArrowColor;
    }

    @VisibleForTesting
    float getHighlightRadius() {
        return mContentLayout.getHighlightRadius();
    }

    @VisibleForTesting
    boolean getIsHighlightBackgroundColorOnSet() {
        return mIsHighlightBackgroundColorOnSet;
    }

    @VisibleForTesting
    FeatureCueClickListener getListener() {
        return mListener;
    }

    @VisibleForTesting
    int getScreenBoundary() {
        return mBoundary;
    }

    @VisibleForTesting
    Window getWindow() {
        return mWindow;
    }

    @VisibleForTesting
    boolean isSyncStatusBarBackgroundColor() {
        return mIsSyncStatusBarBackgroundColor;
    }

    @Override
    public void onClick(View view) {
        if (mListener != null) {
            int viewId = view.getId();
            if (viewId == mWrapView.getId()) {
                mListener.onFeatureCueContentClick();
            } else if (viewId == mButtonTv.getId()) {
                mListener.onFeatureCueButtonClick();
            } else {
                mListener.onFeatureCueCancelClick();
            }
        }

        dismiss();
    }

    public void show() {
        // Skipped when there is no anchor or nothing to show. Measuring first gives the box the
        // size setPosition depends on; positioning then picks the visible arrow that setArrowColor
        // needs, and the status bar changes before the popup appears.
        if (mContentLayout == null || mAnchor == null || !isContentVisible()) {
            return;
        }

        mContentLayout.measure(
                View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED));

        setPosition();
        setArrowColor();
        setStatusBar(true);

        // The status-bar-height y offset matches the coordinates from getViewCenterPosition, which
        // already exclude the status bar.
        showAtLocation(mAnchor, Gravity.TOP, 0, mStatusBarHeight);
    }

    /**
     * Collects options; build() resolves resources to colors and passes values through a Bundle,
     * while background, listener, anchor and window are set directly on the new cue.
     */
    public static final class Builder {

        private final Context context;
        private final View anchor;
        private Window window;
        private CharSequence titleText;
        private CharSequence descText;
        private CharSequence btnText;
        @DrawableRes private int icon;
        private int anchorGap;
        @ColorInt private int titleColor;
        @ColorInt private int descColor;
        @ColorInt private int btnColor;
        @ColorInt private int arrowColor;
        @ColorRes private int titleColorRes;
        @ColorRes private int descColorRes;
        @ColorRes private int btnColorRes;
        private int screenBoundary;
        private FeatureCueClickListener listener;
        private Drawable contentBackground;
        @DrawableRes private int contentBackgroundRes;
        @ColorInt private int contentBackgroundColor;
        private boolean showHighlightBackground;
        @ColorInt private int highlightBackgroundColor;
        @ColorRes private int highlightBackgroundColorRes;
        private HighlightBackgroundShapeType shapeType;
        private int highlightRadius;
        private boolean isSyncStatusBarBackgroundColor;

        /**
         * The anchor may be null; the cue is then built, but show() returns without showing it.
         */
        public Builder(@NonNull Context context, View anchor) {
            this.context = context;
            this.anchor = anchor;
        }

        /**
         * For title, description and button, a color resource wins over a direct color. A
         * highlight is turned on by showHighlightBackground() or a non-zero highlight color, with
         * a resource again winning and a default color used when only the switch was set; radius
         * and status bar sync are passed on only when a highlight is on. The shape defaults to
         * CIRCLE.
         */
        public FeatureCue build() {
            Bundle bundle = new Bundle();
            bundle.putCharSequence(ARGS_TITLE_TEXT, titleText);
            bundle.putCharSequence(ARGS_DESC_TEXT, descText);
            bundle.putCharSequence(ARGS_BTN_TEXT, btnText);
            bundle.putInt(ARGS_ICON, icon);
            bundle.putInt(ARGS_ARROW_COLOR, arrowColor);
            bundle.putInt(ARGS_SCREEN_BOUNDARY, screenBoundary);
            bundle.putInt(ARGS_ANCHOR_GAP, anchorGap);

            if (titleColorRes != 0) {
                bundle.putInt(ARGS_TITLE_COLOR, ContextCompat.getColor(context, titleColorRes));
            } else {
                bundle.putInt(ARGS_TITLE_COLOR, titleColor);
            }

            if (descColorRes != 0) {
                bundle.putInt(ARGS_DESC_COLOR, ContextCompat.getColor(context, descColorRes));
            } else {
                bundle.putInt(ARGS_DESC_COLOR, descColor);
            }

            if (btnColorRes != 0) {
                bundle.putInt(ARGS_BTN_COLOR, ContextCompat.getColor(context, btnColorRes));
            } else {
                bundle.putInt(ARGS_BTN_COLOR, btnColor);
            }

            if (highlightBackgroundColorRes != 0) {
                // Writes the resolved color into the builder field, so later builds from this
                // builder see it as a direct color.
                highlightBackgroundColor =
                        ContextCompat.getColor(context, highlightBackgroundColorRes);
            }

            if (showHighlightBackground || highlightBackgroundColor != 0) {
                bundle.putInt(ARGS_HIGHLIGHT_BACKGROUND_COLOR, highlightBackgroundColor != 0 ?
                        highlightBackgroundColor : ContextCompat.getColor(context, R.color.default_highlight_background));
                bundle.putInt(ARGS_HIGHLIGHT_RADIUS, highlightRadius);
                if (isSyncStatusBarBackgroundColor) {
                    bundle.putBoolean(ARGS_IS_SYNC_STATUS_BAR_BACKGROUND_COLOR, true);
                }
            }
            bundle.putString(ARGS_HIGHLIGHT_SHAPE, (shapeType != null ? shapeType : HighlightBackgroundShapeType.CIRCLE).toString());
            FeatureCue featureCue = new FeatureCue(context, bundle);

            if (listener != null) {
                featureCue.setListener(listener);
            }

            if (anchor != null) {
                featureCue.setAnchor(anchor);
            }

            if (window != null) {
                featureCue.setWindow(window);
            }

            // Background sources are checked in order: drawable, drawable resource, tint color,
            // then the default corner background. When no arrow color was given, the arrow takes
            // the background's color where one can be read: a ColorDrawable's color, the tint, or
            // the default color resource; other drawables leave the arrow color unset.
            if (contentBackground != null) {
                featureCue.setBackground(contentBackground);
                if (contentBackground instanceof ColorDrawable && arrowColor == 0) {
                    featureCue.setArrowColor(((ColorDrawable) contentBackground).getColor());
                }

            } else if (contentBackgroundRes != 0) {
                Drawable contentBackgroundDrawable =
                        ContextCompat.getDrawable(context, contentBackgroundRes);
                featureCue.setBackground(contentBackgroundDrawable);

                if (contentBackgroundDrawable instanceof ColorDrawable && arrowColor == 0) {
                    featureCue.setArrowColor(((ColorDrawable) contentBackgroundDrawable).getColor());
                }
            } else if (contentBackgroundColor != 0) {
                // mutate() gives this drawable its own state, so the tint does not change other
                // users of the same resource drawable.
                Drawable mutableDrawable = DrawableCompat
                        .wrap(ContextCompat.getDrawable(context, R.drawable.featurecue_white_corner_bg)).mutate();
                DrawableCompat.setTint(mutableDrawable, contentBackgroundColor);
                featureCue.setBackground(mutableDrawable);

                if (arrowColor == 0) {
                    featureCue.setArrowColor(contentBackgroundColor);
                }
            } else {
                featureCue.setBackground(
                        ContextCompat.getDrawable(context, R.drawable.featurecue_white_corner_bg));

                if (arrowColor == 0) {
                    featureCue.setArrowColor(ContextCompat.getColor(context, R.color.palette_solid_white));
                }
            }

            return featureCue;
        }

        /**
         * Extra space between anchor and box; for circle highlights getAnchorGap adds more on top.
         */
        public Builder setAnchorGap(int anchorGap) {
            this.anchorGap = anchorGap;
            return this;
        }

        /**
         * 0 lets build() derive the arrow color from the background.
         */
        public Builder setArrowColor(@ColorInt int arrowColor) {
            this.arrowColor = arrowColor;
            return this;
        }

        public Builder setBackground(Drawable drawable) {
            contentBackground = drawable;
            return this;
        }

        /**
         * Tints the default corner background; ignored when a drawable or drawable resource is
         * also set.
         */
        public Builder setBackgroundColor(@ColorInt int color) {
            contentBackgroundColor = color;
            return this;
        }

        public Builder setBackgroundResource(@DrawableRes int resId) {
            contentBackgroundRes = resId;
            return this;
        }

        public Builder setBtnCharSequence(CharSequence text) {
            btnText = text;
            return this;
        }

        public Builder setBtnColor(@ColorInt int color) {
            btnColor = color;
            return this;
        }

        public Builder setBtnColorResource(@ColorRes int colorId) {
            btnColorRes = colorId;
            return this;
        }

        /**
         * Writes the same field as setBtnCharSequence, so whichever is called last wins; the title
         * and description setters pair up the same way.
         */
        public Builder setBtnText(String text) {
            btnText = text;
            return this;
        }

        public Builder setDescCharSequence(CharSequence text) {
            descText = text;
            return this;
        }

        public Builder setDescColor(@ColorInt int color) {
            descColor = color;
            return this;
        }

        public Builder setDescColorResource(@ColorRes int colorId) {
            descColorRes = colorId;
            return this;
        }

        public Builder setDescText(String text) {
            descText = text;
            return this;
        }

        /**
         * A non-zero value alone turns the highlight on; a resource set through
         * setHighlightBackgroundResource replaces it in build().
         */
        public Builder setHighlightBackgroundColor(@ColorInt int highlightBackgroundColor) {
            this.highlightBackgroundColor = highlightBackgroundColor;
            return this;
        }

        public Builder setHighlightBackgroundResource(@ColorRes int highlightBackgroundColorRes) {
            this.highlightBackgroundColorRes = highlightBackgroundColorRes;
            return this;
        }

        public Builder setHighlightBackgroundShapeType(HighlightBackgroundShapeType shapeType) {
            this.shapeType = shapeType;
            return this;
        }

        /**
         * Used only when a highlight is on; 0 or below lets getAnchorGap derive the radius for
         * circles.
         */
        public Builder setHighlightRadius(int radius) {
            highlightRadius = radius;
            return this;
        }

        public Builder setIcon(@DrawableRes int resId) {
            icon = resId;
            return this;
        }

        public Builder setListener(FeatureCueClickListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Pixels by which the box is inset from the anchor's edge in left and right placements.
         */
        public Builder setScreenBoundary(int boundary) {
            screenBoundary = boundary;
            return this;
        }

        public Builder setTitleCharSequence(CharSequence text) {
            titleText = text;
            return this;
        }

        public Builder setTitleColor(@ColorInt int color) {
            titleColor = color;
            return this;
        }

        public Builder setTitleColorResource(@ColorRes int colorId) {
            titleColorRes = colorId;
            return this;
        }

        public Builder setTitleText(String text) {
            titleText = text;
            return this;
        }

        /**
         * Turns the highlight on with the default color unless a color or color resource is also
         * given.
         */
        public Builder showHighlightBackground() {
            showHighlightBackground = true;
            return this;
        }

        /**
         * The window is needed because the cue changes its status bar color; the sync takes effect
         * only when a highlight is also on.
         */
        public Builder syncStatusBarColorWithHighlightBackgroundColor(Window window) {
            this.window = window;
            isSyncStatusBarBackgroundColor = true;
            return this;
        }
    }
}
