/*
 * Wraps any RecyclerView adapter so the list can show an optional header row at the top and one
 * extra row at the end: a loading row while more pages can load, or a caller-supplied footer view
 * once the last page is reached. Boolean flags held by the view decide both the wrapper's item
 * count and the type of its last row, so callers change a flag and then call one of the notify
 * methods to rebind. A scroll listener installed at construction calls onLoadMore when the list is
 * scrolled down near its end, and onRefresh when it is scrolled up at the top. Each of these sets
 * a guard flag that stays set until the matching notify method clears it. setAdapter must run
 * before any header method, because the wrapper is created there.
 */
package com.yahoo.hkdeals.ui.widget.loadMoreList;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import cn.pelsanex.toolkit.Lg;

import com.yahoo.hkdeals.R;

public class LoadMoreRecyclerView extends RecyclerView {

    private final String TAG = LoadMoreRecyclerView.class.getSimpleName();
    /**
     * View-type codes returned by AutoLoadAdapter.getItemViewType; content rows get TYPE_LIST,
     * TYPE_GRID, TYPE_STAGGER or TYPE_NORMAL depending on the layout manager, and these codes are
     * what the wrapped adapter receives in onCreateViewHolder.
     */
    public static final int TYPE_NORMAL = 0;
    public static final int TYPE_HEADER = 1;
    public static final int TYPE_FOOTER = 2;
    public static final int TYPE_LIST = 3;
    public static final int TYPE_STAGGER = 4; //瀑布流
    public static final int TYPE_LAST = 5;
    public static final int TYPE_GRID = 6;
    public static final int TYPE_CHANGE = 7;
    /**
     * Last visible position recorded when load-more fired; isFooterVisible compares it with the
     * first visible position.
     */
    private int loadMorePosition;
    private View footerView;
    /**
     * Bottom padding for the inflated loading row; 0 leaves the layout's own padding untouched.
     */
    private int footerViewPadding;
    /**
     * Padding for the other three sides of the loading row, 5dp in pixels, e.g. 15 px at density
     * 3.0.
     */
    private int footerPadding;
    /**
     * Guard that blocks both callbacks from firing again while a page is loading; set in
     * onScrolled, cleared by notifyMoreFinish, notifyMoreFinishChange and notifyLastPager.
     */
    private boolean loadingMore;
    /**
     * Set when onRefresh fires and cleared only by notifyRefreshFinish, so one pull triggers one
     * refresh.
     */
    private boolean refreshing;
    /**
     * When true and the loading row is off, the last row is typed TYPE_LAST or TYPE_CHANGE and
     * shows footerView.
     */
    private boolean addFooter;
    /**
     * Adds one row to the wrapper's count; it notifies nothing, so a notify call must follow.
     */
    private boolean lastPage;
    private boolean autoRefreshEnable;
    private boolean typeChange;
    private boolean footerEnable = false; //自动加载更多
    private boolean scrollListenerEnable = true; //滑动监听触发
    private OnScrollListener onScrollListener;
    private LoadMoreListener loadMoreListener;
    private AutoLoadAdapter autoLoadAdapter;

    public LoadMoreRecyclerView(Context context) {
        super(context);
        initialize();
    }

    public LoadMoreRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public LoadMoreRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize();
    }

    @Override
    public void setAdapter(Adapter adapter) {
        // A null adapter keeps the previous wrapper, which is null if setAdapter never received a
        // non-null adapter.
        if (adapter != null) {
            autoLoadAdapter = new AutoLoadAdapter(adapter);
        }
        super.swapAdapter(autoLoadAdapter, true);
    }

    public void setOnScrollListener(OnScrollListener onScrollListener) {
        this.onScrollListener = onScrollListener;
    }

    public void setLoadMoreListener(LoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    public void setHeaderEnable(boolean headerEnable) {
        // Requires setAdapter to have been called with a non-null adapter, since autoLoadAdapter
        // is null until then; the same holds for both addHeaderView overloads.
        autoLoadAdapter.setHeaderEnable(headerEnable);
    }

    public void addHeaderView(int addHeaderView) {
        autoLoadAdapter.addHeaderView(addHeaderView);
    }

    public void addHeaderView(View addHeaderView) {
        autoLoadAdapter.addHeaderView(addHeaderView);
    }

    public void setIsLastPage(boolean isLastPage) {
        this.lastPage = isLastPage;
    }

    public void setLoadingMore(boolean isAutoLoadMore) {
        this.loadingMore = isAutoLoadMore;
    }

    private void setRefresh(boolean refresh) {
        this.refreshing = refresh;
    }

    public boolean isLoadingMore() {
        return loadingMore;
    }

    public void setAutoLoadMoreEnable(boolean loadMoreEnable) {
        this.footerEnable = loadMoreEnable;
    }

    public void setIsAddFooter(boolean isAddFooter) {
        this.addFooter = isAddFooter;
    }

    public void setIsTypeChange(boolean isTypeChange) {
        this.typeChange = isTypeChange;
    }

    /**
     * 设置是否回调滑动监听
     */
    public void isScrollListenerEnable(boolean enable) {
        // Disabling only lasts until the next finger lift, because the touch listener in
        // initialize sets this back to true on ACTION_UP.
        this.scrollListenerEnable = enable;
    }

    public void setAutoRefreshEnable(boolean refreshEnable) {
        this.autoRefreshEnable = refreshEnable;
    }

    public void addFooter(View footer) {
        this.setFooterView(footer);
        // All rows are rebound, because the item count grows only once the last page is set.
        this.getAdapter().notifyDataSetChanged();
    }

    //设置底部布局
    public void setFooterView(View view) {
        this.footerView = view;
        // Marks the last row as the footer type; the row itself only appears once lastPage or
        // footerEnable adds it to the count.
        this.addFooter = true;
    }

    /**
     * 设置加载更多的布局底部padding
     */
    public void setFooterViewPadding(int padding) {
        this.footerViewPadding = padding;
    }

    public int getFirstVisiblePosition() {
        int firstVisibleItemPosition = 0;
        if (getLayoutManager() instanceof LinearLayoutManager) {
            firstVisibleItemPosition = ((LinearLayoutManager) getLayoutManager()).findFirstVisibleItemPosition();
        } else if (getLayoutManager() instanceof GridLayoutManager) {
            firstVisibleItemPosition = ((GridLayoutManager) getLayoutManager()).findFirstVisibleItemPosition();
        } else if (getLayoutManager() instanceof StaggeredGridLayoutManager) {
            StaggeredGridLayoutManager layoutManager = ((StaggeredGridLayoutManager)
                    getLayoutManager());
            // A staggered grid reports one first-visible position per span; the smallest is taken,
            // e.g. spans reporting [3, 2] give 2.
            int[] firstVisibleItemPositions = layoutManager.findFirstVisibleItemPositions(new
                    int[layoutManager.getSpanCount()]);
            firstVisibleItemPosition = findMinValue(firstVisibleItemPositions);
        }
        return firstVisibleItemPosition;
    }

    public int getLastVisiblePosition() {
        int lastItemPosition = 0;
        if (getLayoutManager() instanceof LinearLayoutManager) {
            lastItemPosition = ((LinearLayoutManager) getLayoutManager()).findLastVisibleItemPosition();
        } else if (getLayoutManager() instanceof GridLayoutManager) {
            lastItemPosition = ((GridLayoutManager) getLayoutManager()).findLastVisibleItemPosition();
        } else if (getLayoutManager() instanceof StaggeredGridLayoutManager) {
            StaggeredGridLayoutManager layoutManager = ((StaggeredGridLayoutManager)
                    getLayoutManager());
            // One last-visible position per span; the largest is the bottom-most row, e.g. [12,
            // 14] gives 14.
            int[] lastVisibleItemPositions = layoutManager.findLastVisibleItemPositions(new int[layoutManager
                    .getSpanCount()]);
            lastItemPosition = findMaxValue(lastVisibleItemPositions);
        } else {
            // Managers that cannot report visibility are treated as if the whole list were
            // visible.
            lastItemPosition = getLayoutManager().getItemCount() - 1;
        }
        return lastItemPosition;
    }

    public View getLastView() {
        // Returns the footer only when the last page is set and a footer view exists; otherwise
        // null.
        if (isLastPage() && footerView != null) {
            return footerView;
        }
        return null;
    }

    public void removeFooterView() {
        Lg.print("webber", "mLoadMorePosition:" + loadMorePosition);
        Lg.print("webber", "getLastVisiblePositionType:" + getAdapter().getItemViewType(getLastVisiblePosition()));
        Lg.print("webber", "getLastVisiblePosition:" + getLastVisiblePosition());
        // Only notifies removal of the row at the last visible position; it changes no flag, so
        // getItemCount still counts the row unless the caller has already cleared the flag that
        // added it.
        getAdapter().notifyItemRemoved(getLastVisiblePosition());
    }

    public boolean isLastPage() {
        return lastPage;
    }

    public void notifyDataSetChange() {
        getAdapter().notifyDataSetChanged();
    }

    /**
     * 下拉刷新时复原 加载更多 isLastPage addFooter loadingMore typeChange 状态
     */
    public void refresh() {
        // Only the flags are reset here; refreshing is left alone and no adapter notification is
        // sent.
        setAutoLoadMoreEnable(true);
        setIsLastPage(false);
        setIsAddFooter(false);
        setLoadingMore(false);
        setIsTypeChange(false);
    }

    /**
     * 切换布局管理器
     */
    public void switchLayoutManager(LayoutManager layoutManager) {
        Lg.print(TAG, "佈局模式轉換");
        // Read before the swap, because the new manager has no laid-out children yet and could not
        // report where the list was.
        int firstVisiblePosition = getFirstVisiblePosition();
        setLayoutManager(layoutManager);
        getLayoutManager().scrollToPosition(firstVisiblePosition);
    }

    /**
     * 设置加载完之后的状态
     */
    public void notifyMoreFinish(boolean enable) {
        // The flag changes first so that getItemCount already has the new row count when the
        // change is notified.
        setAutoLoadMoreEnable(enable);
        getAdapter().notifyDataSetChanged();
        loadingMore = false;
    }

    public void notifyMoreFinishChange(boolean enable) {
        setAutoLoadMoreEnable(enable);
        // Rebinds only the row at the last visible position instead of the whole list, for when
        // the row count does not change.
        getAdapter().notifyItemChanged(getLastVisiblePosition());
        loadingMore = false;
    }

    public void notifyRefreshFinish(boolean enable) {
        setAutoLoadMoreEnable(enable);
        Lg.print("webber", "notifyRefreshFinish:" + getAdapter().getItemCount());
        Lg.print("webber", "lastVisiblePos:" + getLastVisiblePosition());
        getAdapter().notifyDataSetChanged();
        // Cleared after the rebind so that the next upward scroll at the top can trigger onRefresh
        // again.
        refreshing = false;
    }

    public void notifyLastPager() {
        // Rebinds the last visible row, e.g. to turn it into the footer, and releases the
        // load-more guard without changing footerEnable.
        getAdapter().notifyItemChanged(getLastVisiblePosition());
        loadingMore = false;
    }

    /**
     * 是否滚动到尾部
     */
    public boolean isFooterVisible() {
        Lg.print("webber", "mLoadMorePosition:" + loadMorePosition);
        Lg.print("webber", "getFirstVisiblePosition:" + getFirstVisiblePosition());
        Lg.print("webber", "getLastVisiblePosition:" + getLastVisiblePosition());
        // True when the position recorded at the last load-more trigger is now the first visible
        // row.
        return (loadMorePosition == getFirstVisiblePosition());
    }

    private int findMaxValue(int[] findMaxSize) {
        // Starting from Integer.MIN_VALUE means an empty array would return it; span arrays hold
        // at least one entry.
        int max = Integer.MIN_VALUE;
        for (int item :
                findMaxSize) {
            max = Math.max(max, item);
        }
        return max;
    }

    private int findMinValue(int[] findMinSize) {
        int min = Integer.MAX_VALUE;
        for (int item :
                findMinSize) {
            min = Math.min(min, item);
        }
        return min;
    }

    public int getHeadCount() {
        if (autoLoadAdapter.headerEnable) {
            // Counts the header only when it is enabled and either a layout id or a view has been
            // supplied.
            return (autoLoadAdapter.headerLayoutId != 0 || autoLoadAdapter.headerView != null) ? 1 : 0;
        }
        return 0;
    }

    private void initialize() {
        // Converts 5dp to pixels with the display density, truncating toward zero.
        footerPadding = (int) (5 * this.getContext().getResources().getDisplayMetrics().density);
        // Returns false so the event is not consumed and normal scrolling continues; its only job
        // is to re-enable the scroll callback when a finger lifts.
        super.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    Lg.print("webber", "抬起监听");
                    scrollListenerEnable = true;
                }
                return false;
            }
        });
        super.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                Lg.print(TAG, "scrollState:" + newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                //滑动监听开启
                if (onScrollListener != null && scrollListenerEnable) {
                    onScrollListener.onScroll(recyclerView, getFirstVisiblePosition(), getLastVisiblePosition(), dy);
                }

                //加载更多监听
                if (loadMoreListener != null) {
                    Lg.print("webber", "mIsFooterEnable:" + footerEnable);
                    Lg.print("webber", "mIsLoadingMore:" + loadingMore);
                    Lg.print("webber", "mIsRefresh:" + refreshing);
                    // Load-more only fires on downward scrolls while the loading row is enabled
                    // and no load is already running.
                    if (footerEnable && !loadingMore && (dy > 0)) {
                        int lastPos = getLastVisiblePosition();
                        Lg.print(TAG, "mxhLastPos:" + lastPos + "getItemCount:" + autoLoadAdapter.getItemCount());
                        // Only exact matches fire: with 50 rows it triggers when the last visible
                        // position is 40 or 49, so a fast scroll that jumps past 40 still triggers
                        // at 49.
                        if (lastPos == autoLoadAdapter.getItemCount() - 10 || lastPos + 1 == autoLoadAdapter.getItemCount()) {
                            setLoadingMore(true);
                            // loadingMore is set before the callback so that scroll events
                            // arriving during the load cannot trigger it again.
                            loadMorePosition = lastPos;
                            loadMoreListener.onLoadMore();
                        }
                    }

                    //下拉刷新
                    if (autoRefreshEnable && !loadingMore && !refreshing && (dy < 0) && getFirstVisiblePosition() == 0) {
                        setRefresh(true);
                        loadMoreListener.onRefresh();
                    }
                }
            }
        });
    }

    /**
     * Adds the header row and the single trailing row around the wrapped adapter's rows and
     * delegates view creation and binding for content rows to it.
     */
    public class AutoLoadAdapter extends Adapter<ViewHolder> {
        private boolean headerEnable;
        private int headerLayoutId;
        private View headerView;
        private Adapter wrappedAdapter;

        public AutoLoadAdapter(Adapter adapter) {
            this.wrappedAdapter = adapter;
            this.headerEnable = false;
        }

        public void setHeaderEnable(boolean headerEnable) {
            this.headerEnable = headerEnable;
        }

        public void addHeaderView(View headerView) {
            this.headerView = headerView;
        }

        public void addHeaderView(int headerLayoutId) {
            this.headerLayoutId = headerLayoutId;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            Lg.print(TAG, "onCreateViewHolder:" + viewType);
            if (viewType == TYPE_HEADER) {
                if (headerView != null) {
                    return new HeaderViewHolder(headerView);
                }
                // Used when only a layout id was supplied; inflated against the parent without
                // attaching it.
                return new HeaderViewHolder(LayoutInflater.from(parent.getContext()).inflate(headerLayoutId, parent, false));
            } else if (viewType == TYPE_LAST || viewType == TYPE_CHANGE) {
                if (viewType == TYPE_CHANGE) {
                    // Both footer types wrap the same footerView instance supplied through
                    // setFooterView.
                    return new FooterViewHolder(footerView);
                }
                return new FooterViewHolder(footerView);
            } else if (viewType == TYPE_FOOTER) {
                View footView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_foot_loading, parent, false);
                // Padding is only overridden when a bottom value was set: left, top and right get
                // footerPadding, bottom gets footerViewPadding.
                if (footerViewPadding != 0) {
                    footView.setPadding(footerPadding, footerPadding, footerPadding, footerViewPadding);
                }
                return new FooterViewHolder(footView);
            } else {
                // The wrapped adapter receives this class's layout-based type code, not a type
                // from its own getItemViewType.
                return wrappedAdapter.onCreateViewHolder(parent, viewType);
            }
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            int viewType = getItemViewType(position);
            Lg.print(TAG, "onBindViewHolder:" + viewType);
            // Header and footer rows need no binding; content rows are passed to the wrapped
            // adapter with the position unchanged.
            if (viewType != TYPE_FOOTER && viewType != TYPE_HEADER && viewType != TYPE_LAST && viewType != TYPE_CHANGE) {
                wrappedAdapter.onBindViewHolder(holder, position);
            }
        }

        @Override
        public int getItemViewType(int position) {
            // Index of the last row, which is the only position that can take a footer type.
            int pos = getItemCount() - 1;
            Lg.print(TAG, "recycleItem位置：" + position);
            Lg.print(TAG, "getItemCount：" + getItemCount());
            if (position == 0 && headerEnable && (headerLayoutId > 0 || headerView != null)) {
                //头视图
                return TYPE_HEADER;
            } else if (pos == position && footerEnable) { //加载更多
                Lg.print(TAG, "加载更多");
                return TYPE_FOOTER;
            } else if (pos == position && addFooter) {
                Lg.print(TAG, "TYPE_LAST");
                if (typeChange) {
                    return TYPE_CHANGE;
                }
                return TYPE_LAST;
            } else if (getLayoutManager() instanceof GridLayoutManager) {
                return TYPE_GRID;
            } else if (getLayoutManager() instanceof StaggeredGridLayoutManager) {
                //瀑布流
                return TYPE_STAGGER;
            } else if (getLayoutManager() instanceof LinearLayoutManager) {
                return TYPE_LIST;
            } else {
                return TYPE_NORMAL;
            }

        }

        @Override
        public int getItemCount() {
            // Each enabled flag adds one row, e.g. 20 content rows with the loading row and the
            // header give 22.
            int count = wrappedAdapter.getItemCount();
            if (footerEnable) {
                count++;
            }
            if (headerEnable) {
                count++;
            }
            if (lastPage) {
                count++;
            }
            Lg.print(TAG, "count:" + count + "mIsHeaderEnable:" + headerEnable + "mIsFooterEnable:" + footerEnable);
            return count;
        }

        public class HeaderViewHolder extends ViewHolder {
            public HeaderViewHolder(View itemView) {
                super(itemView);
            }
        }

        public class FooterViewHolder extends ViewHolder {
            public FooterViewHolder(View view) {
                super(view);
            }
        }
    }

    //监听滑动
    public interface OnScrollListener {
        /**
         * @param first        第一个可见的view索引
         * @param last         最后一个可见的view索引
         * @param dy           纵向滑动距离
         */
        void onScroll(RecyclerView recyclerView, int first, int last, int dy);
    }

    /**
     * onLoadMore runs with loadingMore already set, so the caller must end each load with
     * notifyMoreFinish, notifyMoreFinishChange or notifyLastPager; onRefresh must be ended with
     * notifyRefreshFinish.
     */
    public interface LoadMoreListener {
        void onLoadMore();

        void onRefresh();
    }
}
