/*
 * Countdown that calls onTick at fixed intervals and onFinish at the deadline, driven by a Handler
 * that reschedules itself. start records the deadline on the elapsed-realtime clock and posts the
 * first message at once. Each message recomputes the time left from that deadline, so ticks do not
 * drift with delivery delays. cancel removes pending messages and sets a flag that blocks the next
 * reschedule.
 */
package com.yahoo.hkdeals.ui.view;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

public abstract class MyCountDownTimer {
    private final long millisInFuture; //总时长
    private final long countDownInterval; //每次回调的间隔
    private long stopTimeInFuture; //直到停止的时间
    private boolean cancelled = false;

    public MyCountDownTimer(long millisInFuture, long countDownInterval) {
        this.millisInFuture = millisInFuture;
        this.countDownInterval = countDownInterval;

    }

    public final void cancel() {
        this.handler.removeMessages(1);
        this.cancelled = true;

    }

    public abstract void onFinish();

    public abstract void onTick(long millisLeft);

    public final synchronized MyCountDownTimer start() {
        if (this.millisInFuture <= 0L) {
            this.onFinish();
            //<=0的时候，直接调用Onfinsh()停止
            return this;
        } else {
            this.stopTimeInFuture = SystemClock.elapsedRealtime() + this.millisInFuture;
            this.handler.sendMessage(this.handler.obtainMessage(1));
            this.cancelled = false;
            return this;
        }
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            synchronized(MyCountDownTimer.this) {
                long millisLeft = MyCountDownTimer.this.stopTimeInFuture - SystemClock.elapsedRealtime();

                if (millisLeft <= 0) {
                    MyCountDownTimer.this.onFinish();
                } else if (millisLeft < MyCountDownTimer.this.countDownInterval) {
                    this.sendMessageDelayed(this.obtainMessage(1), millisLeft);
                } else {
                    long lastTickStart = SystemClock.elapsedRealtime();
                    MyCountDownTimer.this.onTick(millisLeft);
                    // If onTick overran the interval, the delay is pushed forward by whole
                    // intervals. With an interval of 1000 and a 2500 ms tick, the delay goes
                    // -1500, then -500, then 500.
                    long delay; for(delay = lastTickStart + MyCountDownTimer.this.countDownInterval - SystemClock.elapsedRealtime(); delay < 0L; delay += MyCountDownTimer.this.countDownInterval) {
                        ;
                    }

                    if (!MyCountDownTimer.this.cancelled) {
                        this.sendMessageDelayed(this.obtainMessage(1), delay);
                    }
                }

            }
        }
    };
}
