/*
 * Shows toast progress and can mirror its fill direction by rotating itself; reaching 100 flips
 * the bar and drains it back to zero on a background timer.
 */
package com.yahoo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import java.util.Timer;
import java.util.TimerTask;

public class FujiSuperToastProgressBar extends ProgressBar {

    public FujiSuperToastProgressBar(Context context) {
        super(context);
    }

    public FujiSuperToastProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FujiSuperToastProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void reverse() {
        float rotation = 0;
        // Toggles between 0 and 180 degrees; any other rotation, such as 90, resets to 0.
        if (getRotation() == 0) {
            rotation = 180;
        }
        setRotation(rotation);
    }

    /**
     *
     * @param progress The progress amount in 100%.
     */
    public void updateProgress(int progress) {
        if (progress == 100) {
            reverse();

            // Schedules setProgress every 2 ms, 101 steps from 100 down to 0, so about 200 ms.
            final Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                int counter = 100;
                @Override
                public void run() {
                    setProgress(counter--);

                    // The counter drops below zero right after setProgress(0), which stops the
                    // timer.
                    if(counter < 0) {
                        timer.cancel();
                    }
                }
            }, 0, 2);
        } else if (progress < 100) {
            setProgress(progress);
        }
    }
}
