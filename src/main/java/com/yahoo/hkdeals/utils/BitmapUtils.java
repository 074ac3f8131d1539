/*
 * Reads a bitmap from a local path or an http(s) URL, and blurs a bitmap with a separable box
 * blur. boxBlurFilter runs blur BLUR_PASSES times in each direction. Each blur call writes its
 * output transposed, so the same row routine also handles columns.
 */
package com.yahoo.hkdeals.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class BitmapUtils {
    /**
     * Radius 8 gives a window of 17 pixels.
     */
    private static final int BLUR_RADIUS = 8;
    private static final int BLUR_PASSES = 3;

    private BitmapUtils() {
    }

    /**
     * Reads a picture from a local path or an http(s) URL; null when it cannot be read. Blocks,
     * so it runs off the main thread.
     */
    public static Bitmap GetLocalOrNetBitmap(String url) {
        InputStream in = null;
        try {
            if (url.startsWith("http://") || url.startsWith("https://")) {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                // Timeouts in milliseconds: 20 s to connect, 30 s to read.
                connection.setConnectTimeout(20000);
                connection.setReadTimeout(30000);
                in = connection.getInputStream();
            } else {
                in = new FileInputStream(url.startsWith("file://") ? url.substring(7) : url);
            }
            // decodeStream gives null for data that is not an image.
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            // The stream is closed on success and on failure; a failed close is only logged.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * A blurred copy of the picture: repeated horizontal and vertical box averages, which come
     * close to a gaussian blur. Null stays null.
     */
    public static Bitmap boxBlurFilter(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // Two full-size buffers that the passes swap between.
        int[] in = new int[width * height];
        int[] out = new int[width * height];
        bitmap.getPixels(in, 0, width, 0, 0, width, height);
        for (int i = 0; i < BLUR_PASSES; i++) {
            // The first call blurs rows and writes into out with width and height swapped. The
            // second treats those columns as rows and writes back into in in the original layout.
            // After each iteration the result is in `in`.
            blur(in, out, width, height);
            blur(out, in, height, width);
        }
        Bitmap blurred = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        blurred.setPixels(in, 0, width, 0, 0, width, height);
        return blurred;
    }

    /**
     * Averages each row over 2 * BLUR_RADIUS + 1 pixels (edges repeated) and writes the result
     * transposed, so two calls blur both directions.
     */
    private static void blur(int[] in, int[] out, int width, int height) {
        // With BLUR_RADIUS 8 the window is 17 pixels.
        int window = BLUR_RADIUS * 2 + 1;
        for (int y = 0; y < height; y++) {
            int row = y * width;
            int a = 0, r = 0, g = 0, b = 0;
            // Sums the window for x = 0. Indexes -8..8 clamp to 0..8, so the edge pixel counts 9
            // times.
            for (int i = -BLUR_RADIUS; i <= BLUR_RADIUS; i++) {
                int pixel = in[row + clamp(i, width)];
                a += pixel >>> 24;
                r += (pixel >> 16) & 0xff;
                g += (pixel >> 8) & 0xff;
                b += pixel & 0xff;
            }
            for (int x = 0; x < width; x++) {
                // Integer division truncates each channel; for example, a sum of 17 × 255 = 4335
                // gives 255. Alpha is read with >>> so it is not sign-extended.
                out[x * height + y] = ((a / window) << 24) | ((r / window) << 16) | ((g / window) << 8) | (b / window);
                // Slides the window one pixel: x − 8 leaves and x + 9 enters, both clamped. At x =
                // 0 that is index 0 leaving and index 9 entering.
                int leaving = in[row + clamp(x - BLUR_RADIUS, width)];
                int entering = in[row + clamp(x + BLUR_RADIUS + 1, width)];
                a += (entering >>> 24) - (leaving >>> 24);
                r += ((entering >> 16) & 0xff) - ((leaving >> 16) & 0xff);
                g += ((entering >> 8) & 0xff) - ((leaving >> 8) & 0xff);
                b += (entering & 0xff) - (leaving & 0xff);
            }
        }
    }

    /**
     * Clamping repeats the edge pixels past either end of a row.
     */
    private static int clamp(int index, int size) {
        return Math.max(0, Math.min(size - 1, index));
    }
}
