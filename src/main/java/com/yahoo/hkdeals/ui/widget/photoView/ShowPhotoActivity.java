/*
 * Shows a list of product images in a ViewPager. The list and the starting page come from the
 * intent. Each page is a new PhotoView that shows a placeholder and then asks UniversalImageLoad
 * to load the URI chosen by getImageUri. A page listener keeps the "n/total" counter in step with
 * the pager. The close button finishes the activity.
 */
package com.yahoo.hkdeals.ui.widget.photoView;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.yahoo.hkdeals.R;
import com.yahoo.hkdeals.helper.image.UniversalImageLoad;
import com.yahoo.hkdeals.model.response.ProductResponse;
import com.yahoo.hkdeals.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The product's pictures full screen, one a page, each zoomable: extra "list" holds the
 * ProductResponse.ProductImages, "select_pos" the page to open on. Tapping close finishes.
 */
public class ShowPhotoActivity extends Activity {

    /**
     * Read once in onCreate; the adapter and the counter both read its size.
     */
    private List<ProductResponse.ProductImages> images;

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_show_photo);

        // A missing extra becomes an empty list, so getCount and the counter never read null.
        images = (List<ProductResponse.ProductImages>) getIntent().getSerializableExtra("list");
        if (images == null) {
            images = new ArrayList<>();
        }
        final TextView indexTv = findViewById(R.id.show_photo_index_tv);
        ViewPager viewPager = findViewById(R.id.show_photo_vp);
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return images.size();
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                PhotoView photoView = new PhotoView(container.getContext());
                photoView.setImageResource(R.mipmap.img_item_default);
                // With a null URI the page keeps the placeholder.
                String uri = getImageUri(images.get(position));
                if (uri != null) {
                    UniversalImageLoad.getInstance().displayImage(uri, photoView);
                }
                // The view itself is the page's key: isViewFromObject compares by identity, and
                // destroyItem removes this same view.
                container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                return photoView;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The counter is 1-based: page index 2 of five images reads "3/5".
                indexTv.setText((position + 1) + "/" + images.size());
            }
        });
        int selected = getIntent().getIntExtra("select_pos", 0);
        // Set directly because the listener reports page changes, and opening on page 0 is no
        // change.
        indexTv.setText((selected + 1) + "/" + images.size());
        // false jumps straight to the page without a scroll animation.
        viewPager.setCurrentItem(selected, false);
        findViewById(R.id.show_photo_close_iv).setOnClickListener(v -> finish());
    }

    /**
     * The largest picture the product has: the display size, else the first scheme.
     */
    private static String getImageUri(ProductResponse.ProductImages image) {
        // A null image, or one with no schemes, gives null.
        if (image == null || CollectionUtils.isEmpty(image.schemes)) {
            return null;
        }
        ProductResponse.Scheme scheme = image.getSchemeByType(ProductResponse.SchemeType.DISPLAY);
        // Without a DISPLAY scheme, the first scheme in the list is used.
        return scheme != null ? scheme.uri : image.schemes.get(0).uri;
    }
}
