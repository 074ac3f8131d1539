/*
 * Starts the full-screen picture viewer through Robolectric with an intent holding three empty
 * product images and a chosen position of 1. It then checks that the pager opens on that page and
 * that the counter shows the place among the pictures over their total. Both image loaders are
 * initialised before the activity is built.
 */
package com.yahoo.hkdeals.ui.widget.photoView;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.yahoo.hkdeals.R;
import com.yahoo.hkdeals.helper.image.UniversalImageLoad;
import com.yahoo.hkdeals.model.response.ProductResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

/**
 * A product's pictures open full screen at the one tapped, with its place among them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ShowPhotoActivityTest {

    @Test
    public void opensAtTheTappedPicture() {
        Application application = RuntimeEnvironment.getApplication();
        // The loaders are set up before buildActivity because setup() runs the activity's whole
        // create-to-resume cycle in one call.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(application));
        UniversalImageLoad.init(application);
        ArrayList<ProductResponse.ProductImages> images = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            // ProductImages is an inner class, so each instance needs an enclosing
            // ProductResponse. Default fields are enough because only the count and the position
            // are checked.
            images.add(new ProductResponse().new ProductImages());
        }
        Intent intent = new Intent(application, ShowPhotoActivity.class);
        intent.putExtra("list", images);
        intent.putExtra("select_pos", 1);

        ShowPhotoActivity activity = Robolectric.buildActivity(ShowPhotoActivity.class, intent).setup().get();

        assertEquals(1, ((ViewPager) activity.findViewById(R.id.show_photo_vp)).getCurrentItem());
        // Worked example: the zero-based pager index 1 plus one, over the list size 3, gives the
        // expected text 2/3.
        assertEquals("2/3", ((TextView) activity.findViewById(R.id.show_photo_index_tv)).getText().toString());
    }
}
