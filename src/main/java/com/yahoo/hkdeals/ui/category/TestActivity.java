/*
 * Slides a top bar, a label strip and a bottom radio panel in and out while the user drags a
 * scroll view. The touch listener picks the direction: an upward drag beyond the touch slop hides
 * the bar, radio panel and label, and a downward drag brings the label back if something was
 * hidden. The scroll listener separately brings the bar and radio panel back once the scroll
 * offset is within 120 dp of the top. The flags labelShown, radioShown and pendingReveal are
 * shared by both listeners and the four animation methods and decide which animation may run.
 */
package com.yahoo.hkdeals.ui.category;

import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.pelsanex.toolkit.Lg;

import com.yahoo.hkdeals.NActivity;
import com.yahoo.hkdeals.R;
import com.yahoo.hkdeals.ui.view.ObservableScrollView;

public class TestActivity extends NActivity {

    @BindView(R.id.test_sv)
    ObservableScrollView sv;
    @BindView(R.id.bar_layout)
    LinearLayout barLayout;
    @BindView(R.id.label_layout)
    FrameLayout labelLayout;
    @BindView(R.id.radio_layout)
    FrameLayout radioLayout;
    /**
     * True while the scroll offset is at most 120 dp; it is only set and logged.
     */
    private boolean topVisible = true;
    /**
     * Set by each hide method and cleared by each show method; a downward drag reshows the label
     * only while it is set.
     */
    private boolean pendingReveal = false;

    @Override
    protected void initComp() {
        ButterKnife.bind(this);

        gestureDetector = new GestureDetector(this, new TapGestureListener());

        // Places the label 64 dp down before any animation runs; showBarAndRadio later moves it to
        // the bar's height.
        labelLayout.setY(dip2px(64));
        // Drags shorter than the system touch slop do not change direction or trigger animations.
        touchSlop = (float) ViewConfiguration.get(this).getScaledTouchSlop();
    }

    private boolean scrollingUp, labelShown = true, radioShown = true;


    @Override
    protected void initListener() {
        sv.setScrollListener(new ObservableScrollView.onScrollListener() {
            @Override
            public void onScrollChanged(int l, int t, int oldl, int oldt) {


                if (t <= dip2px(120)) {
                    topVisible = true;
                } else {
                    topVisible = false;
                }

                // Near the top, the bar and radio panel return only if the radio panel is hidden,
                // and showBarAndRadio also requires the label to be shown, so after an upward drag
                // the label must first come back through a downward drag.
                if (t <= dip2px(120) && (!labelShown || !radioShown)) {
                     Lg.print("dev_test", topVisible);
                    if (!radioShown)
                        showBarAndRadio();
                }
            }
        });


        sv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        lastTouchY = event.getY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // dy is measured from the previous MOVE event, not the DOWN point, because
                        // lastTouchY is updated on every move. For example, going from y 500 to
                        // 480 gives dy -20, which with a slop of 16 px counts as an upward drag.
                        float dy = event.getY() - lastTouchY;
                        if (Math.abs(dy) > touchSlop) {
                            scrollingUp = dy < 0;
                            if (scrollingUp) {
                                if (radioShown) hideBarAndRadio();
                                if (labelShown) hideLabel();
                            } else {
                                if (pendingReveal) showLabel();
                            }
                        }
                        lastTouchY = event.getY();
                        break;
                    default:
                        break;
                }
                // Returning false leaves the event to the scroll view so it still scrolls; the
                // gesture detector only observes the event.
                gestureDetector.onTouchEvent(event);
                return  false;
            }
        });
    }

    private float touchSlop;
    private float lastTouchY;

    private void showBarAndRadio() {
        if (!labelShown) return;
        // The bar slides from fully above the top to y 0, and 100 ms later the label slides from 0
        // down to the bar's height.
        ObjectAnimator anim = ObjectAnimator.ofFloat(barLayout, "y", -barLayout.getHeight() , 0);
        anim.setDuration(300);
        anim.start();

        anim = ObjectAnimator.ofFloat(labelLayout, "y", 0 , barLayout.getHeight());
        anim.setDuration(300);
        anim.setStartDelay(100);
        anim.start();

        // The bottom edge is the decor view height minus the status bar height, and the radio
        // panel rises until its bottom sits on that edge.
        int y = getWindow().getDecorView().getHeight() - getStatusBarHeight();
        anim = ObjectAnimator.ofFloat(radioLayout, "y", y, y - radioLayout.getHeight());
        anim.setDuration(300);
        anim.start();

        radioShown = true;
        pendingReveal = false;
    }

    private void hideBarAndRadio() {
        int y = getWindow().getDecorView().getHeight()-getStatusBarHeight();
        ObjectAnimator anim = ObjectAnimator.ofFloat(radioLayout, "y", y - radioLayout.getHeight(), y);
        anim.setDuration(300);
        anim.start();

        anim = ObjectAnimator.ofFloat(barLayout, "y", 0 , -barLayout.getHeight());
        anim.setDuration(300);
        anim.start();
        // After this, pendingReveal always becomes true, so a later downward drag will reshow the
        // label.
        radioShown = false;
        if (!radioShown || !labelShown) pendingReveal = true;
    }

    private void showLabel(){
        ObjectAnimator  anim = ObjectAnimator.ofFloat(labelLayout, "y", -labelLayout.getHeight() , 0);
        anim.setDuration(300);
        anim.start();
        labelShown = true;
        pendingReveal = false;
    }

    private void hideLabel(){
        // The animation starts from the label's current y rather than a fixed value, so hiding
        // during a show continues from where the label is.
        ObjectAnimator  anim = ObjectAnimator.ofFloat(labelLayout, "y", labelLayout.getY() , -labelLayout.getHeight());
        anim.setDuration(300);
        anim.start();
        labelShown = false;
        if (!radioShown || !labelShown) pendingReveal = true;
    }


    @Override
    protected void initData() {

    }

    private GestureDetector gestureDetector;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);

        navigationBar.hidden();
    }

    /**
     * onDown returns true so the detector tracks the whole gesture; a confirmed single tap falls
     * back to the default handling.
     */
    private class TapGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            return super.onSingleTapConfirmed(e);
        }

        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }
    }
}
