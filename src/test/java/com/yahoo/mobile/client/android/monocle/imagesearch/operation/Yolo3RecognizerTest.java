/*
 * Robolectric tests run the YOLOv3 recognizer on synthetic 416×416 bitmaps and check what it
 * reports. setUp registers the application context first and then builds the recognizer from a
 * five-label model config and a classifier. One test checks that a red block is found as the first
 * label with a box that overlaps it well; the other checks that a plain white picture yields no
 * recognitions.
 */
package com.yahoo.mobile.client.android.monocle.imagesearch.operation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.yahoo.mobile.client.android.libs.planeswalker.core.ContextRegistry;
import com.yahoo.mobile.client.android.monocle.imagesearch.model.BoxRect;
import com.yahoo.mobile.client.android.monocle.imagesearch.model.Recognition;
import com.yahoo.mobile.client.android.monocle.imagesearch.model.Yolo3IouTable;
import com.yahoo.mobile.client.android.monocle.imagesearch.model.Yolo3ModelConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Image search detection: the picture goes through the recognizer, the detection runtime found
 * through ServiceLoader and the YOLO post-processing to the boxes the camera screen shows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class Yolo3RecognizerTest {

    /**
     * Both pictures are square at this size.
     */
    private static final int SIZE = 416;
    private Yolo3Recognizer recognizer;

    @Before
    public void setUp() {
        // The context is registered before the recognizer is built.
        ContextRegistry.INSTANCE.setApplicationContextRef(new WeakReference<>(RuntimeEnvironment.getApplication()));
        // The label order sets the class indexes, so index 0 is "bag". The list's size, 5, is the
        // class count given to the classifier.
        List<String> labels = Arrays.asList("bag", "shoe", "dress", "watch", "toy");
        // The model name, the input tensor and the three output tensors that the recognizer reads.
        Yolo3ModelConfig config = new Yolo3ModelConfig("imagesearch.model", labels, "input_1", "k2tfout_0", "k2tfout_1", "k2tfout_2");
        // Both maps are empty, so only the single 0.2 value is configured.
        Yolo3IouTable iouTable = new Yolo3IouTable(0.2f, Collections.emptyMap(), Collections.emptyMap());
        recognizer = new Yolo3Recognizer(config, new Yolo3Classifier(labels.size(), 3, Collections.emptyMap(), 0.5f, iouTable));
    }

    @Test
    public void boxesTheObjectInThePicture() {
        Bitmap picture = Bitmap.createBitmap(SIZE, SIZE, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.WHITE);
        // The red block covers x 100..259 and y 120..299, which is 160×180 pixels.
        for (int y = 120; y < 300; y++) {
            for (int x = 100; x < 260; x++) {
                picture.setPixel(x, y, Color.RED);
            }
        }

        List<Recognition> recognitions = recognizer.predict(picture);

        // Exactly one recognition, so no duplicate box for the same block survives
        // post-processing.
        assertEquals(1, recognitions.size());
        assertEquals("bag", recognitions.get(0).getTitle());
        BoxRect box = recognitions.get(0).getRect();
        // Each overlap side is clipped to the block's edges. A box that misses the block gives a
        // negative side, and Math.max turns that into an area of 0.
        float overlapWidth = Math.min(box.getMaxX(), 260) - Math.max(box.getMinX(), 100);
        float overlapHeight = Math.min(box.getMaxY(), 300) - Math.max(box.getMinY(), 120);
        float overlap = Math.max(0, overlapWidth) * Math.max(0, overlapHeight);
        // Union is the box area plus the block's 28800 pixels minus the overlap. For example, a
        // box shifted 20 pixels to the right gives 25200 / 32400 ≈ 0.78, which passes the 0.5
        // check.
        float union = box.getWidth() * box.getHeight() + 160 * 180 - overlap;
        assertTrue("box " + box + " misses the object", overlap / union > 0.5f);
    }

    @Test
    public void findsNothingInAPlainPicture() {
        Bitmap picture = Bitmap.createBitmap(SIZE, SIZE, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.WHITE);

        // A white picture has nothing to find, so the list must be empty.
        assertTrue(recognizer.predict(picture).isEmpty());
    }
}
