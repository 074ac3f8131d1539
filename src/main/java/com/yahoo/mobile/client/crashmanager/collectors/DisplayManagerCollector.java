/*
 * Builds a plain-text list of every display the display manager reports, one line each, for a
 * crash report; nothing is cached between calls.
 */
package com.yahoo.mobile.client.crashmanager.collectors;

import android.content.Context;
import android.hardware.display.DisplayManager;
import android.util.DisplayMetrics;
import android.view.Display;

/**
 * One line per display: id, name, size in pixels, density and rotation.
 */
public final class DisplayManagerCollector {

    public static String collectDisplays(Context context) {
        DisplayManager manager = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
        StringBuilder result = new StringBuilder();
        for (Display display : manager.getDisplays()) {
            DisplayMetrics metrics = new DisplayMetrics();
            // Real metrics give the full physical size, including areas taken by system bars,
            // rather than the app window's size.
            display.getRealMetrics(metrics);
            // Example line: "0 Built-in Screen: 1080x2340 density=2.75 rotation=0" and a newline;
            // rotation is the Surface rotation constant, 0 to 3.
            result.append(display.getDisplayId()).append(' ').append(display.getName())
                    .append(": ").append(metrics.widthPixels).append('x').append(metrics.heightPixels)
                    .append(" density=").append(metrics.density)
                    .append(" rotation=").append(display.getRotation()).append('\n');
        }
        return result.toString();
    }

    private DisplayManagerCollector() {
    }
}
