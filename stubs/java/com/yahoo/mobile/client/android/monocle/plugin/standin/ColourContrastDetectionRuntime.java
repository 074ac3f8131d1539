package com.yahoo.mobile.client.android.monocle.plugin.standin;

import android.content.res.AssetManager;

import com.yahoo.mobile.client.android.monocle.plugin.IMNCTensorflowRuntime;
import com.yahoo.mobile.client.android.monocle.plugin.IMNCTensorflowRuntimeFactory;

import java.util.Arrays;

/**
 * Stand-in for the image-search detection runtime plugin (a TensorFlow runtime module that no
 * served package provides for the JVM). It loads no model: it finds the part of the fed picture
 * whose colour stands out from the picture's border and answers in the detector's output layout,
 * so the SDK's own post-processing (Yolo3Classifier) turns it into one bounding box of class 0.
 * A picture without such a part gives no box. Registered for ServiceLoader in
 * src/main/resources/META-INF/services.
 */
public class ColourContrastDetectionRuntime implements IMNCTensorflowRuntime {

    /** Input values are (v - 128) / 128; a difference of 0.25 is 32 colour levels. */
    private static final float CONTRAST_THRESHOLD = 0.25f;
    private static final int ANCHORS_PER_CELL = 3;
    private static final int COARSEST_GRID = 13;
    private static final float COARSEST_CELL_SIZE = 32f;
    private static final float FIRST_ANCHOR_WIDTH = 116f;
    private static final float FIRST_ANCHOR_HEIGHT = 90f;

    private float[] input;
    private int width;
    private int height;
    private String[] outputNames = new String[0];
    /** left, top, right, bottom of the detected part, or null. */
    private float[] box;

    /** The factory ServiceLoader finds. */
    public static class Factory implements IMNCTensorflowRuntimeFactory {
        @Override
        public IMNCTensorflowRuntime createTensorflow(AssetManager assets, String model) {
            return new ColourContrastDetectionRuntime();
        }
    }

    @Override
    public void feed(String inputName, float[] buffer, long... dims) {
        input = buffer;
        // dims: batch, width, height, channels
        width = (int) dims[1];
        height = (int) dims[2];
    }

    @Override
    public void run(String[] outputNames) {
        this.outputNames = outputNames;
        box = findContrastingPart();
    }

    @Override
    public void fetch(String outputName, float[] dst) {
        int index = Arrays.asList(outputNames).indexOf(outputName);
        int gridSize = COARSEST_GRID << Math.max(index, 0);
        int entrySize = dst.length / (gridSize * gridSize * ANCHORS_PER_CELL);
        Arrays.fill(dst, 0f);
        // objectness far below zero: no object anywhere
        for (int offset = 4; offset < dst.length; offset += entrySize) {
            dst[offset] = -20f;
        }
        if (index != 0 || box == null || entrySize <= 5) {
            return;
        }
        float centerX = (box[0] + box[2]) / 2;
        float centerY = (box[1] + box[3]) / 2;
        int cellX = Math.min(gridSize - 1, (int) (centerX / COARSEST_CELL_SIZE));
        int cellY = Math.min(gridSize - 1, (int) (centerY / COARSEST_CELL_SIZE));
        int offset = ((cellY * gridSize + cellX) * ANCHORS_PER_CELL) * entrySize;
        dst[offset] = 0f;
        dst[offset + 1] = 0f;
        dst[offset + 2] = (float) Math.log(Math.max(1f, box[2] - box[0]) / FIRST_ANCHOR_WIDTH);
        dst[offset + 3] = (float) Math.log(Math.max(1f, box[3] - box[1]) / FIRST_ANCHOR_HEIGHT);
        dst[offset + 4] = 20f;
        dst[offset + 5] = 10f;
    }

    @Override
    public void close() {
        input = null;
    }

    private float[] findContrastingPart() {
        if (input == null || width <= 2 || height <= 2) {
            return null;
        }
        float[] background = new float[3];
        int borderPixels = 0;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                if (x == 0 || y == 0 || x == width - 1 || y == height - 1) {
                    for (int c = 0; c < 3; c++) {
                        background[c] += input[(y * width + x) * 3 + c];
                    }
                    borderPixels++;
                }
            }
        }
        for (int c = 0; c < 3; c++) {
            background[c] /= borderPixels;
        }
        int left = width, top = height, right = -1, bottom = -1, count = 0;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int base = (y * width + x) * 3;
                float difference = 0f;
                for (int c = 0; c < 3; c++) {
                    difference = Math.max(difference, Math.abs(input[base + c] - background[c]));
                }
                if (difference > CONTRAST_THRESHOLD) {
                    left = Math.min(left, x);
                    top = Math.min(top, y);
                    right = Math.max(right, x);
                    bottom = Math.max(bottom, y);
                    count++;
                }
            }
        }
        // Fewer than 1 in 100 pixels is noise, not an object.
        if (count * 100 < width * height) {
            return null;
        }
        return new float[]{left, top, right + 1, bottom + 1};
    }
}
