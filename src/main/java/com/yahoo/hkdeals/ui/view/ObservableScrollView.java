/*
 * ScrollView that notifies a BottomListener whenever a scroll leaves it at the bottom of its
 * content, and forwards every scroll change to an optional scroll listener.
 */
package com.yahoo.hkdeals.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class ObservableScrollView extends ScrollView {
    private BottomListener bottomListener;

    public ObservableScrollView(Context context) {
        this(context,null);
    }

    public ObservableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        //发生滑动，通知接口
        if(getScrollY() + getHeight() >= getChildAt(0).getMeasuredHeight()){
            if(bottomListener != null) {
                bottomListener.onBottom();
            }
        }
        if(scrollListener != null){
            scrollListener.onScrollChanged(l,t,oldl,oldt);
        }
    }
    private onScrollListener scrollListener;

    public BottomListener getBottomListener() {
        return bottomListener;
    }

   public void setBottomListener(BottomListener listener){
     bottomListener = listener;
    }

    public void removeBottomListener(){
        if(bottomListener != null){
            bottomListener = null;
        }
    }
    //接口
    public interface BottomListener {
        void onBottom();
    }
    public interface onScrollListener{
        void onScrollChanged(int l, int t, int oldl, int oldt);
    }
    public void setScrollListener(onScrollListener listener){
        this.scrollListener = listener;
    }
}
