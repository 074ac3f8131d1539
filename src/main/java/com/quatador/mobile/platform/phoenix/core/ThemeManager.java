package com.quatador.mobile.platform.phoenix.core;

import androidx.annotation.StyleRes;

/**
 * The theme the app chose for the SDK's screens; 0 means none, and the screens use the default
 * DayNight theme. This app chooses none.
 */
class ThemeManager {

    private ThemeManager() {
    }

    @StyleRes
    static int getThemeResId() {
        return 0;
    }
}
