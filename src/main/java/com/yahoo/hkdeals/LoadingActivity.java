/*
 * Splash screen with the navigation bar hidden. About 1.5 seconds after initComp runs, it clears
 * the temporary cache info and opens the flipper screen or the home screen, depending on a stored
 * flag. Every key press is swallowed while it waits.
 */
package com.yahoo.hkdeals;

import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;

import com.yahoo.hkdeals.app.CacheHandler;
import com.yahoo.hkdeals.app.SharedPrefManager;
import com.yahoo.hkdeals.ui.home.HomeActivity;
import com.yahoo.hkdeals.ui.home.flipper.FlipperActivity;

public class LoadingActivity extends NActivity {
    @Override
    protected void initComp() {
        // Handler() binds to the calling thread's looper, so updateInitData runs on that thread
        // 1500 ms later.
        new Handler().postDelayed(()->{
            updateInitData();
        }, 1500);
    }

    @Override
    protected void initListener() {
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loading);

        navigationBar.hidden();

    }

    protected void updateInitData() {
        try {
            // A failure here is only printed, so navigation still happens.
            CacheHandler.saveTmpInfo(this, null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The key is the package name plus "is_flipped", and it defaults to false, so a missing
        // flag opens the flipper.
        if (!SharedPrefManager.getBoolean(getPackageName() + "is_flipped", false)) {
            // only flip at first time
            pushActivity(FlipperActivity.class, true);
        } else {
            pushActivity(HomeActivity.class, true);
        }

        this.overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consuming every key, back included, keeps the user on this screen until the delayed
        // navigation runs.
        return true;
    }
}
