/*
 * Extends Universal Image Loader's PauseOnScrollListener so image loading still pauses while
 * scrolling, and asks the callback for the next page as the list nears its end. onScroll fires
 * early, when the last visible position reaches count minus 5. onScrollStateChanged fires only at
 * rest on the final item, and only after setCanLodding(true). Each idle state also stores the
 * first child's height in the shared static itemHeight.
 */
package cn.pelsanex.core.ui.listener;

import android.widget.AbsListView;

import cn.pelsanex.toolkit.Lg;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

public class AutoLoadListener extends PauseOnScrollListener {

    public static interface AutoLoadCallBack {
        public void nextPage();
    }
    private AutoLoadCallBack callBack;
    private boolean canLodding = false;

    /**
     * Starts at -1 so it never equals a real position, letting the first arrival at count minus 5
     * trigger.
     */
    private int prevLastVisPos = -1;

    /**
     * Static, so every instance writes the same value; it stays 0 until some list goes idle with a
     * visible child.
     */
    public static int itemHeight;

    /**
     * This constructor leaves callBack null, so neither trigger can call nextPage.
     */
    public AutoLoadListener(ImageLoader imageLoader, boolean pauseOnScroll, boolean pauseOnFling) {
        super(imageLoader, pauseOnScroll, pauseOnFling);
    }

    public boolean isCanLodding() {
        return canLodding;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        Lg.print("scroller","lastVisPos:"+view.getLastVisiblePosition()+"viewCount:"+view.getCount());
        // Fires only when the last visible position becomes exactly count minus 5 (20 items: position
        // 15), regardless of canLodding.
        int lastVisPos = view.getLastVisiblePosition();
        if(lastVisPos == view.getCount()-5 && lastVisPos != prevLastVisPos){
            if(callBack != null){
                callBack.nextPage();
            }
        }
        // Updated on every scroll event, so holding position 15 fires once, but leaving and coming
        // back fires again.
        prevLastVisPos = lastVisPos;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        super.onScrollStateChanged(view, scrollState);
        if(scrollState==AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
            if(view.getChildAt(0)!=null){
                this.itemHeight = view.getChildAt(0).getHeight();
            }
            if(canLodding){//如果上拉加载可用
                // With 20 items this needs position 19 visible when scrolling stops.
                if(view.getLastVisiblePosition() == view.getCount() -1 && callBack != null){
                    callBack.nextPage();
                }
            }
        }
    }

    public void setCanLodding(boolean canLodding) {
        this.canLodding = canLodding;

    }

    /**
     * One flag controls pausing for both scroll and fling, using the shared ImageLoader instance.
     */
    public AutoLoadListener(AutoLoadCallBack callBack, boolean pauseOnScroll){
        super(ImageLoader.getInstance(),pauseOnScroll, pauseOnScroll);
        this.callBack = callBack;
    }

}
