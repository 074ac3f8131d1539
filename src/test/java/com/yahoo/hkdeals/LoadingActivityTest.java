package com.yahoo.hkdeals;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.yahoo.hkdeals.app.SharedPrefManager;
import com.yahoo.hkdeals.ui.home.HomeActivity;
import com.yahoo.hkdeals.ui.home.flipper.FlipperActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * The start: with the real NApplication, the splash waits 1.5 s, then opens the welcome pages on
 * the first run and the home screen afterwards.
 */
@RunWith(RobolectricTestRunner.class)
public class LoadingActivityTest {

    private Intent startedAfterSplash() {
        LoadingActivity activity = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1400));
        assertNull(shadowOf(activity).peekNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void firstRunOpensWelcomePages() {
        // SharedPrefManager keeps its prefs object for the process, so another test's flag can outlive its test.
        SharedPrefManager.remove("com.yahoo.hkdealsis_flipped");
        assertEquals(FlipperActivity.class.getName(), startedAfterSplash().getComponent().getClassName());
    }

    @Test
    public void laterRunsOpenHome() {
        SharedPrefManager.putBoolean("com.yahoo.hkdealsis_flipped", true);
        assertEquals(HomeActivity.class.getName(), startedAfterSplash().getComponent().getClassName());
    }
}
