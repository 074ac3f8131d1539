/*
 * Wraps the given adapter in LoopAdapterWrapper, which, for more than one page, adds a copy of the
 * last page before the first and of the first after the last. The internal page listener maps
 * wrapped positions to real ones for outerListener, loopingListener and the dots. When scrolling
 * settles on a copy, it jumps without animation to the matching real page. loopRunnable, on a
 * main-looper handler, advances one page every 3 seconds while running and autoable hold.
 */
package com.yahoo.hkdeals.ui.widget.banner;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.yahoo.hkdeals.adapter.BasicPageAdapter;

/**
 * A banner pager that loops: after the last page comes the first again, either way. The adapter
 * handed to setAdapter is wrapped with one extra page at each end; positions seen outside
 * (getCurrentItem, the listeners) are those of the adapter's own pages. It turns the page by
 * itself every few seconds between startBanner and stopBanner, unless setAutoable(false).
 */
public class LoopViewPager extends ViewPager {

    /**
     * Told each time a page comes into view.
     */
    public interface IOnLoopingListener {
        void onLooping(int position);
    }

    private static final long LOOP_DELAY_MILLIS = 3000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private LoopAdapterWrapper wrapper;
    private PagerAdapter realAdapter;
    private ViewGroup dotParent;
    private OnPageChangeListener outerListener;
    private IOnLoopingListener loopingListener;
    private boolean autoable = true;
    /**
     * Set by startBanner and cleared by stopBanner; the runnable stops reposting once it is false.
     */
    private boolean running;

    private final Runnable loopRunnable = new Runnable() {
        @Override
        public void run() {
            // When any condition fails the runnable returns without reposting, so turning autoable
            // back on needs another startBanner. Moving on from the last real page lands on the
            // trailing copy, which the idle handler swaps for the first real page.
            if (running && autoable && getRealCount() > 1) {
                LoopViewPager.super.setCurrentItem(LoopViewPager.super.getCurrentItem() + 1, true);
                handler.postDelayed(this, LOOP_DELAY_MILLIS);
            }
        }
    };

    public LoopViewPager(Context context) {
        this(context, null);
    }

    public LoopViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Registered through super, apart from setOnPageChangeListener, which here only stores
        // outerListener. Listeners added with addOnPageChangeListener get wrapped positions.
        super.addOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (outerListener != null) {
                    outerListener.onPageScrolled(toRealPosition(position), positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                int realPosition = toRealPosition(position);
                updateDots(realPosition);
                if (outerListener != null) {
                    outerListener.onPageSelected(realPosition);
                }
                if (loopingListener != null) {
                    loopingListener.onLooping(realPosition);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Example with 3 real pages, wrapped positions 0..4: idle at 0, a copy of page 2,
                // jumps to 3; idle at 4, a copy of page 0, jumps to 1. Waiting for idle keeps a
                // running scroll from being cut.
                if (state == SCROLL_STATE_IDLE && getRealCount() > 1) {
                    int position = LoopViewPager.super.getCurrentItem();
                    if (position == 0) {
                        LoopViewPager.super.setCurrentItem(getRealCount(), false);
                    } else if (position == getRealCount() + 1) {
                        LoopViewPager.super.setCurrentItem(1, false);
                    }
                }
                if (outerListener != null) {
                    outerListener.onPageScrollStateChanged(state);
                }
            }
        });
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        realAdapter = adapter;
        wrapper = adapter == null ? null : new LoopAdapterWrapper(getContext(), adapter);
        super.setAdapter(wrapper);
        if (wrapper != null) {
            // With two or more pages the pager starts on wrapped position 1, the first real page.
            super.setCurrentItem(getRealCount() > 1 ? 1 : 0, false);
            updateDots(0);
        }
    }

    /**
     * The adapter that wraps the one handed to setAdapter; it must be told when that one's data
     * changes.
     */
    public BasicPageAdapter<?> getWrappedAdapter() {
        return wrapper;
    }

    @Override
    public int getCurrentItem() {
        return toRealPosition(super.getCurrentItem());
    }

    @Override
    public void setCurrentItem(int item) {
        // Real index to wrapped index: +1 only when the copies exist.
        super.setCurrentItem(getRealCount() > 1 ? item + 1 : item);
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        super.setCurrentItem(getRealCount() > 1 ? item + 1 : item, smoothScroll);
    }

    @Override
    public void setOnPageChangeListener(OnPageChangeListener listener) {
        this.outerListener = listener;
    }

    public void setLoopingListener(IOnLoopingListener loopingListener) {
        this.loopingListener = loopingListener;
    }

    public void setAutoable(boolean autoable) {
        this.autoable = autoable;
    }

    /**
     * Shows one dot a page in dotParent, the current one darker.
     */
    public void setDotParent(ViewGroup dotParent) {
        this.dotParent = dotParent;
        updateDots(getCurrentItem());
    }

    public void startBanner() {
        running = true;
        handler.removeCallbacks(loopRunnable);
        handler.postDelayed(loopRunnable, LOOP_DELAY_MILLIS);
    }

    public void stopBanner() {
        running = false;
        handler.removeCallbacks(loopRunnable);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the posts while detached; running stays true, and new posts come only from
        // startBanner.
        handler.removeCallbacks(loopRunnable);
        super.onDetachedFromWindow();
    }

    private int getRealCount() {
        return realAdapter == null ? 0 : realAdapter.getCount();
    }

    private int toRealPosition(int position) {
        int count = getRealCount();
        if (count <= 1) {
            return position;
        }
        // Example with 3 pages: wrapped 0 gives ((-1 % 3) + 3) % 3 = 2, 1 gives 0, and 4 gives 0.
        // Adding count keeps the result non-negative, since Java's % keeps the sign of -1.
        return ((position - 1) % count + count) % count;
    }

    private void updateDots(int current) {
        if (dotParent == null) {
            return;
        }
        int count = getRealCount();
        // Dots are rebuilt only when the page count differs from the dot count. A single page gets
        // none, because the loop also needs count > 1.
        if (dotParent.getChildCount() != count) {
            dotParent.removeAllViews();
            // 6dp dots with a 3dp margin on each side.
            int size = (int) (6 * getResources().getDisplayMetrics().density);
            for (int i = 0; i < count && count > 1; i++) {
                View dot = new View(getContext());
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
                lp.leftMargin = size / 2;
                lp.rightMargin = size / 2;
                dotParent.addView(dot, lp);
            }
        }
        for (int i = 0; i < dotParent.getChildCount(); i++) {
            GradientDrawable circle = new GradientDrawable();
            circle.setShape(GradientDrawable.OVAL);
            circle.setColor(i == current ? 0xffff8b12 : 0xffe6e6e6);
            dotParent.getChildAt(i).setBackground(circle);
        }
    }

    /**
     * The real adapter's pages with a copy of the last before the first and of the first after
     * the last.
     */
    private class LoopAdapterWrapper extends BasicPageAdapter<Object> {
        private final PagerAdapter adapter;

        LoopAdapterWrapper(Context context, PagerAdapter adapter) {
            super(context);
            this.adapter = adapter;
        }

        @Override
        public int getCount() {
            int count = adapter.getCount();
            // With one page or none there are no copies, so positions match the real adapter.
            return count > 1 ? count + 2 : count;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // Copies are new instantiations of the real page at the mapped index.
            return adapter.instantiateItem(container, toRealPosition(position));
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            adapter.destroyItem(container, toRealPosition(position), object);
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return adapter.isViewFromObject(view, object);
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // POSITION_NONE makes the pager drop and rebuild every page on each data change, which
            // keeps the copies in step with the real pages.
            return POSITION_NONE;
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
            // The page count may have changed, so the dots are redrawn for the current real page.
            updateDots(getCurrentItem());
        }
    }
}
