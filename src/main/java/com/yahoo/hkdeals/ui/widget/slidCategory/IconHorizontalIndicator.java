/*
 * Tab strip for a ViewPager: each page becomes a column with an icon and a name from the adapter's
 * LandingCollection item, and a coloured bar under the tabs follows swipes. setViewPager builds
 * the tabs and installs PageChangeHandler, which feeds scroll offsets to updateScrollState for
 * onDraw and moves the highlight on page selection. TabClickHandler does the same for taps, then
 * switches the pager. currentPosition, the highlighted tab, is shared by all three paths, and
 * pager callbacks are forwarded to an optional outside listener.
 */
package com.yahoo.hkdeals.ui.widget.slidCategory;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.pelsanex.toolkit.Lg;

import com.yahoo.hkdeals.R;
import com.yahoo.hkdeals.model.response.LandingCollectionResponse;

public class IconHorizontalIndicator extends LinearLayout {
    private Paint dividerPaint;
    private Paint indicatorPaint;
    private Paint bottomLinePaint;

    /**
     * Drawing-only state: scrollPosition is the tab the bar starts from, and positionOffset is its
     * fraction, from 0 up to 1, toward the next tab.
     */
    private float positionOffset;
    private int scrollPosition;
    /**
     * Highlighted tab index, read when tabs are built, so a value set earlier by
     * setCurrentPosition is honoured by populateTabs.
     */
    private int currentPosition;

    private ViewPager viewPager;
    /**
     * Receives every pager callback after this view handles it, because setViewPager replaces the
     * pager's listener with its own handler.
     */
    private ViewPager.OnPageChangeListener pageChangeListener;
    private TabItemClickListener tabItemClickListener;

    /** 分隔符外边距*/
    private int dividerMargin;

    private int indicatorColor = 0xFFFF00FF;
    private int strokeColor = 0xFF000000;

    /** 底线颜色,默认黑色*/
    private int bottomLineColor;
    /**
     * Pixel height; with the default of 0 no bottom line shows and the bar reaches the bottom
     * edge.
     */
    private int bottomLineHeight;

    /** 标签指示器高度*/
    private int indicatorHeight;
    /** 分隔符宽度*/
    private int strokeWidth;

    public IconHorizontalIndicator(Context context) {
        this(context, null);
    }

    public IconHorizontalIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IconHorizontalIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        dividerMargin = 0;
        bottomLineColor = 0xFF000000;
        bottomLineHeight =  0;
        indicatorHeight = 4;
        strokeWidth = 0;
        currentPosition = 0;
        // initPaints runs only in this branch, so the paints and the enabling of onDraw depend on
        // the view being given an AttributeSet, as when inflated from XML.
        if (attrs != null) {
            TypedArray array = getResources().obtainAttributes(attrs, R.styleable.SlidingTabLayout);
            int typeCount = array.getIndexCount();
            Lg.print("IconHorizontalIndicitor", "=========getIndexCount=========" + typeCount);
            // getIndexCount covers only the attributes set in XML, so unset ones keep the defaults
            // assigned above.
            for (int i = 0; i < typeCount; i++) {
                int attr = array.getIndex(i);
                // 索引对应 R.styleable.SlidingTabLayout 中的属性顺序
                switch (attr) {
                    case R.styleable.SlidingTabLayout_slidingTabABottomLineColor:
                        bottomLineColor = array.getColor(attr, 0xFF000000);
                        break;
                    case R.styleable.SlidingTabLayout_slidingTabBBottomLineHeight:
                        bottomLineHeight = (int) array.getDimension(attr, 0 * getResources().getDisplayMetrics().density);
                        break;
                    case R.styleable.SlidingTabLayout_slidingTabCDividerColor:
                        strokeColor = array.getColor(attr, 0xFF000000);
                        break;
                    case R.styleable.SlidingTabLayout_slidingTabDDividerMargin:
                        dividerMargin = (int) array.getDimension(attr, 0 * getResources().getDisplayMetrics().density);
                        Lg.print("IconHorizontalIndicitor", "=========mDividerMargin=========" + dividerMargin);
                        break;
                    case R.styleable.SlidingTabLayout_slidingTabEDividerWidth:
                        strokeWidth = (int) array.getDimension(attr, 0 * getResources().getDisplayMetrics().density);
                        break;
                    case R.styleable.SlidingTabLayout_slidingTabFIndicatorColor:
                        indicatorColor = array.getColor(attr, 0xFFFF00FF);
                        break;
                    case R.styleable.SlidingTabLayout_slidingTabGIndicatorHeight:
                        indicatorHeight = (int) array.getDimension(attr, 4 * getResources().getDisplayMetrics().density);
                        break;
                }
            }
            array.recycle();
            initPaints(); // 初始化画笔
        }
    }

    /**
     * Builds the paints from the colour and width fields, so it must run after the attributes are
     * read; later changes to those fields do not reach the paints.
     */
    private void initPaints() {
        /** 父类默认不调用onDraw方法*/
        setWillNotDraw(false);
        // 线
        dividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dividerPaint.setColor(strokeColor);
        dividerPaint.setStrokeWidth(strokeWidth);
        // 标签指示器
        indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        indicatorPaint.setColor(indicatorColor);
        // 底线
        bottomLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bottomLinePaint.setColor(bottomLineColor);
        //关闭抗锯齿效果
        bottomLinePaint.setAntiAlias(false);
    }



    /**
     * Builds one tab as a vertical column with the icon at child 0 and the name at child 1.
     * setCurrentPosition, PageChangeHandler and TabClickHandler rely on this order when they cast
     * and restyle children.
     */
    private LinearLayout createTabLayout(Context context, IconPagerAdapter tabPagerAdapter, final int position) {
        LandingCollectionResponse.LandingCollection entity = tabPagerAdapter.getTabItem(position);
        LinearLayout layout = new LinearLayout(context);
        // Zero width with weight 1 makes all tabs share the strip's width equally.
        layout.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);
        // Minimum of 64 dp, for example 128 px at density 2.
        layout.setMinimumWidth((int) (64 * context.getResources().getDisplayMetrics().density));
        ImageView iv= createIconView(getContext(), entity.defaultIcon,entity.highlightIcon);




        TextView tv= createTextView(getContext(),entity.name);


        // Only the tab at currentPosition starts highlighted; the others keep the TextView default
        // colour until restyled.
        if(position==currentPosition){
            tv.setTextColor(Color.parseColor("#ff8b12"));
            iv.setSelected(true);
        }

        layout.addView(iv);
        layout.addView(tv);
        return layout;
    }

    /**
     * Makes a 24 dp square icon with 6 dp above and 2 dp below; setImgData stores both URLs and
     * shows the default one before any selection change.
     */
    private ImageView createIconView(Context context,String defaultIconUrl,String highlightIconUrl) {
        LandingCollectionImageView iconView = new LandingCollectionImageView(context);
        LinearLayout.LayoutParams params = new LayoutParams(dip2px(24),dip2px(24));
        params.bottomMargin = dip2px(2);
        params.topMargin = dip2px(6);
        iconView.setLayoutParams(params);
        iconView.setImgData(defaultIconUrl,highlightIconUrl);
        return iconView;
    }
    /**
     * Rounds to the nearest pixel for positive values: at density 1.5, 24 dp gives 36 + 0.5 =
     * 36.5, cut to 36, and 3 dp gives 4.5 + 0.5 = 5.
     */
    public int dip2px(float dpValue) {
        final float scale = getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
    private TextView createTextView(Context context,String text) {
        TextView tv = new TextView(context);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        tv.setGravity(Gravity.CENTER);
        tv.setText(text);
        tv.setAllCaps(true);
        return tv;
    }

    public int getCurrentPos() {
        return currentPosition;
    }

    /**
     * Draws the bar under the tab at scrollPosition, stretched toward the next tab while swiping,
     * then the full-width bottom line.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        if(this.getChildCount() == 0){
            return;
        }

        int height = getHeight();
        View itemView = this.getChildAt(scrollPosition);
        int left = itemView.getLeft();
        int right = itemView.getRight();

        // Blends both edges toward the next tab: with left edges 0 and 200 and an offset of 0.25,
        // left becomes 0.25*200 + 0.75*0 = 50.
        if (positionOffset > 0) {
            // 进行了偏移
            View nextItemView = getChildAt(scrollPosition + 1);
            // 修正位置
            left = (int) (positionOffset * nextItemView.getLeft() + (1 - positionOffset) * left);
            right = (int) (positionOffset * nextItemView.getRight() + (1 - positionOffset) * right);
        }
        float indicatorLeft = (float)left;
        float indicatorTop =  height - indicatorHeight - bottomLineHeight;
        float indicatorBottom = (float)height;
        canvas.drawRect(indicatorLeft,indicatorTop,right,indicatorBottom,indicatorPaint);
        // Drawn after the bar, so the bottom line covers the bar's lowest bottomLineHeight pixels;
        // with that height at 0 it draws nothing.
        canvas.drawRect(0, height - bottomLineHeight, getWidth(),indicatorBottom,bottomLinePaint);

    }


    /**
     * Moves the highlight and the bar without changing the pager page. Every child is cast to a
     * tab layout, so children must come from populateTabs; before setViewPager the loop does
     * nothing and the index is used later when the tabs are built.
     */
    public void setCurrentPosition(int position) {
        currentPosition = position;
        updateScrollState(position, 0);
        for(int i =0;i<this.getChildCount();i++){
            LinearLayout item = (LinearLayout) this.getChildAt(i);
            if (i == currentPosition) {
                item.getChildAt(0).setSelected(true);
                ((TextView)item.getChildAt(1)).setTextColor(Color.parseColor("#ff8b12"));
            } else {
                item.getChildAt(0).setSelected(false);
                ((TextView)item.getChildAt(1)).setTextColor(Color.parseColor("#464e56"));
            }
        }
    }

    public void setOnTabItemClickListener(TabItemClickListener listener) {
        this.tabItemClickListener = listener;
    }

    /**
     * The pager must already have an adapter implementing IconPagerAdapter. Tabs are built for the
     * page count at this moment, so a later count change needs another call. Old tabs are removed
     * even when pager is null and the exception follows.
     */
    public void setViewPager(ViewPager pager) {
        removeAllViews();
        if (pager == null) {
            throw new RuntimeException("ViewPager不能为空");
        }
        viewPager = pager;
        viewPager.setOnPageChangeListener(new PageChangeHandler());
        populateTabs();
    }

    /**
     * May be set before or after setViewPager, because the handler reads this field on each
     * callback.
     */
    public void setViewPagerOnChangeListener(ViewPager.OnPageChangeListener listener) {
        pageChangeListener = listener;
    }

    private void populateTabs() {
        PagerAdapter adapter = viewPager.getAdapter();
        TabClickHandler clickHandler = new TabClickHandler();

        for (int i = 0; i < adapter.getCount(); i++) {
            LinearLayout tabItem = createTabLayout(getContext(), (IconPagerAdapter) adapter, i);
            tabItem.setOnClickListener(clickHandler);
            int pading = (int) (0 * getResources().getDisplayMetrics().density);
            tabItem.setPadding(0,pading,0,pading);
            addView(tabItem);
        }
    }


    /**
     * Stores the bar position and requests a redraw so onDraw picks up the new values.
     */
    private void updateScrollState (int pos, float offset){
        this.scrollPosition = pos;
        this.positionOffset = offset;
        invalidate();
    }



    private class PageChangeHandler implements ViewPager.OnPageChangeListener {

        public PageChangeHandler() {}

        @Override
        public void onPageScrollStateChanged(int state) {
            if (pageChangeListener != null) {
                pageChangeListener.onPageScrollStateChanged(state);
            }
        }

        /**
         * Swiping halfway from page 1 toward page 2 arrives as pos 1 with offset 0.5, which puts
         * the bar midway between those tabs.
         */
        @Override
        public void onPageScrolled(int pos, float offset, int offsetPixels) {
            Lg.print("IconHorizontalIndicitor", "=============position=" + pos + ",====positionOffset="+offset);
            updateScrollState(pos, offset);
            if (pageChangeListener != null) {
                pageChangeListener.onPageScrolled(pos, offset, offsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            // Restyles only on an actual change; position and currentPosition must both index
            // existing tabs.
            if (currentPosition != position) {
                LinearLayout oldTabItem = (LinearLayout) getChildAt(currentPosition);
                oldTabItem.getChildAt(0).setSelected(false);
                ((TextView)oldTabItem.getChildAt(1)).setTextColor(Color.parseColor("#464e56"));
                currentPosition = position;
                LinearLayout newTabItem = (LinearLayout) getChildAt(currentPosition);
                newTabItem.getChildAt(0).setSelected(true);
                ((TextView)newTabItem.getChildAt(1)).setTextColor(Color.parseColor("#ff8b12"));
            }
            if (pageChangeListener != null) {
                pageChangeListener.onPageSelected(position);
            }
        }
    }



    /**
     * One shared instance serves every tab; it finds the tapped tab by comparing the view against
     * each child.
     */
    private class TabClickHandler implements OnClickListener {
        @Override
        public void onClick(View v) {
            int clickIndex = 0;
            for (int i = 0; i < getChildCount(); i++) {
                if (v == getChildAt(i)) {
                    clickIndex = i;
                    if (currentPosition != clickIndex) {
                        LinearLayout oldTabItem = (LinearLayout) getChildAt(currentPosition);
                        oldTabItem.getChildAt(0).setSelected(false);
                        ((TextView)oldTabItem.getChildAt(1)).setTextColor(Color.parseColor("#464e56"));
                        currentPosition = clickIndex;
                        LinearLayout newTabItem = (LinearLayout) getChildAt(currentPosition);
                        newTabItem.getChildAt(0).setSelected(true);
                        ((TextView)newTabItem.getChildAt(1)).setTextColor(Color.parseColor("#ff8b12"));
                    }
                    if (tabItemClickListener != null) {
                        tabItemClickListener.onTabItemClick(v, clickIndex);
                    }
                    // Because restyling happens first, any resulting onPageSelected finds
                    // currentPosition already equal and only forwards the event.
                    viewPager.setCurrentItem(clickIndex);
                    break;
                }
            }
        }
    }

    /**
     * 外部对于标签指示器点击的监听接口
     */
    public interface TabItemClickListener {
        public void onTabItemClick(View v, int pos);
    }

    /**
     * 外部需要使用的接口
     */
    public interface IconPagerAdapter {
        /**
         * The adapter given to setViewPager must implement this interface; getTabItem supplies
         * each tab's name and icon URLs and must not return null.
         */
        public String getTitleRes(int position);
        public LandingCollectionResponse.LandingCollection getTabItem(int position);

    }
}
