package com.yahoo.hkdeals.ui.deals;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.Drawable;

import com.yahoo.hkdeals.R;
import com.yahoo.hkdeals.ui.widget.photoView.PhotoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

/**
 * The picture viewer opened from a product's description shows a picture stored on the phone,
 * handed over as a file:// address.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class ImageReaderActivityTest {

    @Test
    public void showsALocalPicture() throws Exception {
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picture.png");
        // Width and height differ so that a swapped or rescaled image fails the size checks.
        ImageIO.write(new BufferedImage(64, 32, BufferedImage.TYPE_INT_RGB), "png", picture);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageReaderActivity.class);
        intent.putExtra("img", "file://" + picture.getAbsolutePath());

        // No looper idling follows, so the drawable must already be set when setup() returns.
        ImageReaderActivity activity = Robolectric.buildActivity(ImageReaderActivity.class, intent).setup().get();

        Drawable shown = ((PhotoView) activity.findViewById(R.id.pic_viewer_img)).getDrawable();
        assertNotNull(shown);
        assertEquals(64, shown.getIntrinsicWidth());
        assertEquals(32, shown.getIntrinsicHeight());
    }
}
