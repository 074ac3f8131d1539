/*
 * A popup that shows a content panel with a pointer triangle below it on a full-screen translucent
 * dialog, placed over a screen point. The constructor inflates the frame, creates the Dialog and
 * applies defaults. setLayoutResource or setLayout supplies the panel content, and show swaps that
 * content into the panel before showing. A global-layout listener repositions the triangle and
 * panel from the stored location on every layout pass, so real view sizes are known when placement
 * runs. List taps and price confirmation go to the single onItemChoseListener.
 */
package com.yahoo.hkdeals.ui.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.RotateDrawable;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.pelsanex.core.BasicActivity;

import com.yahoo.hkdeals.NActivity;
import com.yahoo.hkdeals.R;
import com.yahoo.hkdeals.ui.view.MyEditText;
import com.yahoo.hkdeals.ui.widget.dialog.adapter.SortAdapter;

import java.util.ArrayList;
import java.util.List;

public class SortDialog {
    /**
     * Anchor remembered so setGravity can recompute the location from it.
     */
    private View attachedView = null;
    private View layoutView;
    /**
     * Screen coordinates {x, y} that the triangle is centred on before the vertical offsets;
     * applyDefaults sets {0, 0}.
     */
    private int[] location;

    private LinearLayout outsideLayout;
    private ImageView triangleView;
    private LinearLayout contentLayout;

    private Dialog dialog;
    private Context context;

    private boolean touchOutsideDismiss;
    private int backgroundColor;

    private onItemChoseListener itemChoseListener;

    private List<String> sortNames;
    private List<String> sourceNames;
    private TextView finishView,clearView;
    private MyEditText minPriceEdit,maxPriceEdit;

    /**
     * Returns false so the touch is not consumed after dismissing.
     */
    final View.OnTouchListener outsideTouchListener = new View.OnTouchListener() {
        public boolean onTouch(View v, MotionEvent event) {
            if (touchOutsideDismiss && dialog != null) {
                dialog.dismiss();
            }
            return false;
        }
    };

    public interface onItemChoseListener {
        void onItemClick(AdapterView parent, View view, int position);

        void onPriceChange(String minPrice, String maxPrice);

    }

    public SortDialog(Context context) {
        init(context);
    }
    /**
     * Assumes the triangle background is a LayerDrawable whose R.id.shape_id layer is a
     * RotateDrawable wrapping a GradientDrawable, and that the panel background is a
     * GradientDrawable; any other drawable type fails the casts.
     */
    public SortDialog setBackgroundColor(int color) {
        backgroundColor = color;
        GradientDrawable shape = null;
        Drawable drawable = triangleView.getBackground();
        LayerDrawable layerDrawable = (LayerDrawable) drawable;
        RotateDrawable rotateDrawable = (RotateDrawable) layerDrawable.findDrawableByLayerId(R.id.shape_id);
        // 得到shape 对象
        shape = (GradientDrawable) rotateDrawable.getDrawable();
        if (shape != null) {
            shape.setColor(color);
        } else {
            Toast.makeText(context, "shape is null", Toast.LENGTH_SHORT).show();
        }
        GradientDrawable background = (GradientDrawable) contentLayout.getBackground();
        if (background != null) background.setColor(color);
        return this;
    }

    /**
     * Resetting both background resources discards the earlier tint, so the stored colour is
     * re-applied at the end; the anchor, if any, is measured again first.
     */
    public SortDialog setGravity() {
        triangleView.setBackgroundResource(R.drawable.triangle_bottom);
        contentLayout.setBackgroundResource(R.drawable.round_corner_bg);
        if (attachedView != null) {
            setLocationByAttachedView(attachedView);
        }
        setBackgroundColor(backgroundColor);
        return this;
    }

    public SortDialog setLayout(View layout) {
        if (layout != null) {
            this.layoutView = layout;
        }
        return this;
    }

    /**
     * Inflates a fresh list_sort view on every call and fills it by key: a five-entry list for
     * sort_sort, a three-entry list for sort_source, the price range row for sort_price, and an
     * unchanged layout for any other key. The context must be an Activity and a BasicActivity for
     * the casts to hold.
     */
    public SortDialog setLayoutResource(String from) {
        View layout = ((Activity) context).getLayoutInflater().inflate(R.layout.list_sort, null);
        ListView mListView = layout.findViewById(R.id.sort_list);
        LinearLayout priceLayout = layout.findViewById(R.id.sort_by_price);

        switch (from) {
            case "sort_sort" :
                sortNames = new ArrayList<String>();
                sortNames.add("相關度");
                sortNames.add("價格低到高");
                sortNames.add("價格高到低");
                sortNames.add("刊登時間新到舊");
                sortNames.add("刊登時間舊到新");
                mListView.setAdapter(new SortAdapter(context, sortNames));
                // The divider height is converted from 1 dp to pixels by the host activity.
                mListView.setDividerHeight(((BasicActivity) context).dip2px(1));
                mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        // The listener is looked up at tap time, so it can be registered after the
                        // layout is built.
                        if (itemChoseListener != null) {
                            itemChoseListener.onItemClick(adapterView, view, i);
                        }
                    }
                });
                break;
            case "sort_source":
                sourceNames = new ArrayList<>();
                sourceNames.add("全部");
                sourceNames.add("團購");
                sourceNames.add("STORE");
                mListView.setAdapter(new SortAdapter(context, sourceNames));
                mListView.setDividerHeight(((BasicActivity) context).dip2px(1));
                mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        if (itemChoseListener != null) {
                            itemChoseListener.onItemClick(adapterView, view, i);
                        }
                    }
                });
                break;
            case "sort_price":
                mListView.setVisibility(View.GONE);
                priceLayout.setVisibility(View.VISIBLE);
                clearView = priceLayout.findViewById(R.id.sort_clear_id);
                minPriceEdit = priceLayout.findViewById(R.id.min_price);
                maxPriceEdit = priceLayout.findViewById(R.id.max_price);
                finishView = priceLayout.findViewById(R.id.sort_finish_id);
                clearView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Clear only empties the two inputs; it does not notify the listener.
                        minPriceEdit.clearTv();
                        maxPriceEdit.clearTv();
                    }
                });
                finishView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (itemChoseListener != null) {
                            // Both bounds are passed on as raw strings; parsing is left to the
                            // listener.
                            itemChoseListener.onPriceChange(minPriceEdit.getTextString(), maxPriceEdit.getTextString());
                        }
                    }
                });
                break;
            default:
                break;
        }

        setLayout(layout);
        return this;
    }

    public SortDialog setLocation(int[] location) {
        this.location = location;
        return this;
    }

    /**
     * Stores the anchor's horizontal centre and top edge in screen coordinates; for example, an
     * anchor at (100, 400) that is 200 px wide yields {200, 400}. Placement uses it on the next
     * layout pass, not immediately.
     */
    public SortDialog setLocationByAttachedView(View attachedView) {
        if (attachedView != null) {
            this.attachedView = attachedView;
            int[] location = new int[2];
            attachedView.getLocationOnScreen(location);

            location[0] += attachedView.getWidth() / 2;
            setLocation(location);
        }
        return this;
    }

    /**
     * The margins also bound the horizontal clamping in layoutAtLocation; the panel must sit in a
     * RelativeLayout for the cast.
     */
    public SortDialog setMarginLeftAndRight(int leftMargin, int rightMargin) {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) contentLayout.getLayoutParams();
        lp.setMargins(leftMargin, 0, rightMargin, 0);
        contentLayout.setLayoutParams(lp);
        return this;
    }

    public SortDialog setMatchParent(boolean matchParent) {
        ViewGroup.LayoutParams lp = contentLayout.getLayoutParams();
        lp.width = matchParent ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT;
        contentLayout.setLayoutParams(lp);
        return this;
    }

    public SortDialog setOutsideColor(int color) {
        outsideLayout.setBackgroundColor(color);
        return this;
    }

    public SortDialog setTouchOutsideDismiss(boolean touchOutsideDismiss) {
        this.touchOutsideDismiss = touchOutsideDismiss;
        if (touchOutsideDismiss) {
            outsideLayout.setOnTouchListener(outsideTouchListener);
        } else {
            outsideLayout.setOnTouchListener(null);
        }
        return this;
    }

    /**
     * Both setters write the same single field, so whichever is called last receives list taps and
     * price changes alike.
     */
    public void setonItemChoseListener(onItemChoseListener listener) {
        this.itemChoseListener = listener;
    }

    public void setonPriceChange(onItemChoseListener listener) {
        this.itemChoseListener = listener;
    }

    /**
     * Removes any previous content before adding layoutView, so one panel view is shown at a time;
     * setLayout or setLayoutResource must have supplied a view first.
     */
    public SortDialog show() {
        if (dialog != null) {

            if (contentLayout.getChildCount() > 0) {
                contentLayout.removeAllViews();
            }

            contentLayout.addView(layoutView);
            dialog.show();
        }
        return this;
    }

    private int getStatusBarHeight() {
        int statusBarHeight = 0;
        // Reads the platform status bar height dimension; returns 0 when the resource is absent.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = context.getResources().getDimensionPixelSize(resourceId);
        }
        return statusBarHeight;
    }

    /**
     * Runs after the frame exists; setGravity calls setBackgroundColor with the still-zero stored
     * colour, and the final white call then sets the real default.
     */
    private void applyDefaults() {
        setLocation(new int[]{0, 0}).setGravity()
                .setTouchOutsideDismiss(true).setOutsideColor(Color.GRAY)
                .setMatchParent(true)
                .setBackgroundColor(Color.WHITE);
    }

    private void init(Context context) {
        this.context = context;

        // The context must be a BasicActivity for inflation here and an NActivity later in
        // layoutAtLocation.
        View view = ((BasicActivity) context).getLayoutInflater().inflate(R.layout.layout_classify_dialog, null);
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                // Fires on every layout pass, so the popup is placed again whenever its content or
                // size changes.
                layoutAtLocation(location);
            }
        });

        outsideLayout = view.findViewById(R.id.rlOutsideBackground);

        setTouchOutsideDismiss(true);

        triangleView = view.findViewById(R.id.ivTriangle);

        contentLayout = view.findViewById(R.id.llContent);


        // The translucent full-screen theme lets outsideLayout cover the whole screen and catch
        // outside touches.
        dialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
        dialog.getWindow().setWindowAnimations(R.style.commodity_dialog_anim);

        dialog.setContentView(view);

        applyDefaults();
    }

    private void layoutAtLocation(int[] location) {
        // The status bar height is subtracted from the screen y, together with a fixed 30 dp
        // offset.
        float baseY = getStatusBarHeight();

        triangleView.setX(location[0] - triangleView.getWidth() / 2);
        triangleView.setY(location[1] - triangleView.getHeight() / 2 - baseY - ((NActivity) context).dip2px(30));
        // The panel top is placed one panel height above the triangle's top edge, so the panel's
        // bottom rests on the triangle.
        contentLayout.setY(location[1] - contentLayout.getHeight() - baseY - triangleView.getHeight() / 2 - ((NActivity) context).dip2px(30));

        // 以下为调整content的水平位置
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) contentLayout.getLayoutParams();

        int triX = (int) (triangleView.getX() + triangleView.getWidth() / 2);
        int contentWidth = contentLayout.getWidth();

        int screenWidth = getScreenWidth();

        int rightSide = screenWidth - triX;

        // leftAvailable works out to triX minus the left margin, the room from the left margin to
        // the triangle centre.
        int leftAvailable = screenWidth - rightSide - lp.leftMargin;
        int rightAvailable = rightSide - lp.rightMargin;

        int contentX = 0;

        // If half the panel fits on both sides, it is centred on the triangle; otherwise it is
        // pinned to the margin on the narrower side. For example, with screen 1080, triX 200 and
        // no margins, a 300 px panel starts at 50. A 600 px panel needs 300 on the left but has
        // only 200, so it starts at 0.
        if (contentWidth / 2 <= leftAvailable && contentWidth / 2 <= rightAvailable) {
            contentX = triX - contentWidth / 2;
        } else {
            if (leftAvailable <= rightAvailable) {
                contentX = lp.leftMargin;
            } else {
                contentX = getScreenWidth() - (contentWidth + lp.rightMargin);
            }
        }
        contentLayout.setX(contentX);
    }


    private int getScreenWidth() {
        DisplayMetrics dm;
        dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels;
    }
}
