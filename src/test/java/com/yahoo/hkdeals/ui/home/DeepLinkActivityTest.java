/*
 * Checks that a browsable VIEW intent for a product web link resolves, through the manifest's
 * intent filters, to DeepLinkActivity, and that launching that activity with the resolved intent
 * starts the product detail screen with the id taken from the link.
 */
package com.yahoo.hkdeals.ui.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.yahoo.hkdeals.ui.deals.TreasureDetailChangeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A product link opened from outside (a browser) reaches DeepLinkActivity through the manifest's filter, which opens
 * the product page for the link's product id.
 */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkActivityTest {

    @Test
    public void productLinkOpensProductPage() {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("https://hk.shop.yahoo.com/product/P200"))
                .addCategory(Intent.CATEGORY_BROWSABLE);
        // resolveActivity consults the manifest filters as Robolectric parsed them; BROWSABLE is
        // added because links opened from a browser carry that category, and only a filter
        // declaring it matches.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0);
        assertEquals(DeepLinkActivity.class.getName(), info.activityInfo.name);

        // Making the intent explicit for the resolved component keeps its data URI, so the
        // activity sees what a browser launch delivers; setup() runs create, start and resume, so
        // the redirect happens during it.
        DeepLinkActivity activity = Robolectric.buildActivity(DeepLinkActivity.class,
                view.setClassName(info.activityInfo.packageName, info.activityInfo.name)).setup().get();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(TreasureDetailChangeActivity.class.getName(), started.getComponent().getClassName());
        // "P200" is the link's last path segment.
        assertEquals("P200", started.getStringExtra("product_id"));
    }
}
