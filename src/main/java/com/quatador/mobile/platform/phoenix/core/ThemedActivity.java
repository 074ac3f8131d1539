/*
 * Base activity that applies the SDK's configured theme before creation and marks its window
 * secure on non-debuggable builds.
 */
package com.quatador.mobile.platform.phoenix.core;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Map;

class ThemedActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        int themeResId = ThemeManager.getThemeResId();

        // A resource id of 0 means no theme was configured, so the default day-night theme is
        // used; setTheme must come before super.onCreate to take effect.
        if (themeResId != 0) {
            setTheme(themeResId);
        } else {
            setTheme(R.style.Theme_Phoenix_DayNight_Default);
        }
        String resolvedThemeAttr = UiUtils.ThemeUtils.resolveThemeAttribute(
                this,
                R.attr.phoenixTheme
        ).string.toString();
        PhoenixAnalytics.getInstance().logEvent(PhoenixAnalytics.ThemeNames.toThemeName(resolvedThemeAttr), (Map) null);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onStart() {
        if (!PhoenixUtils.AppDebugUtils.isDebuggable(getApplicationContext())) {
            UiUtils.setSecureFlag(this);
        }
        super.onStart();
    }
}
