/*
 * Checks that the opt-in screen lists the experiments from the local ConfigServer with all of
 * their buckets, both on a cold start and after the app's own config fetch has finished. Both
 * tests share one helper, which builds the activity, polls the main looper until the list has an
 * adapter, and then walks the first row's views collecting their texts.
 */
package com.yahoo.android.yconfig.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.yahoo.android.yconfig.ConfigManager;
import com.yahoo.android.yconfig.ConfigManagerError;
import com.yahoo.android.yconfig.ConfigManagerEventListener;
import com.yahoo.android.yconfig.Environment;
import com.yahoo.android.yconfig.LoopbackSettings;
import com.yahoo.android.yconfig.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * The opt-in screen lists the experiments of the traffic splitter stand-in with all their buckets.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = LoopbackSettings.class)
public class OptInActivityTest {

    @Before
    public void pointAtStandIn() throws Exception {
        LoopbackSettings.useConfigStandIn();
    }

    @Test
    public void listsExperimentsWithTheirBuckets() throws Exception {
        assertListsBothBuckets();
    }

    @Test
    public void listsBothBucketsAfterTheAppsConfigFetch() throws Exception {
        // the app's start fetches its config first, so the screen's request carries the change index
        ConfigManager configManager = ConfigManager.getInstance(RuntimeEnvironment.getApplication());
        // Setting the environment before setup, the same way ConfigManagerTest does, lets the
        // fetch go to the endpoint string set in pointAtStandIn.
        configManager.setEnvironment(Environment.PRODUCTION);
        final CountDownLatch loaded = new CountDownLatch(1);
        configManager.registerListener(new ConfigManagerEventListener() {
            @Override
            public void onSetupFinished() {
            }

            @Override
            public void onError(ConfigManagerError error) {
            }

            @Override
            public void onLoadExperiments() {
                loaded.countDown();
            }
        });
        configManager.setup();
        // The loop is bounded at 750 rounds of 20 ms sleeps, about 15 s, and idling the main
        // looper in each round lets posted work run.
        for (int i = 0; i < 750 && loaded.getCount() > 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // A count of 0 means onLoadExperiments ran before the bound was reached.
        assertEquals("the config was fetched", 0, loaded.getCount());

        assertListsBothBuckets();
    }

    private void assertListsBothBuckets() throws Exception {
        // setup() takes the activity through create, start and resume.
        OptInActivity activity = Robolectric.buildActivity(OptInActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.experiment_list);

        long deadline = System.currentTimeMillis() + 15000;
        // The adapter appears only once the experiments have loaded, so the loop polls for it for
        // up to 15 s.
        while (list.getAdapter() == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        ListAdapter adapter = list.getAdapter();
        // Exactly one experiment row is expected.
        assertEquals(1, adapter.getCount());
        List<String> texts = new ArrayList<>();
        // A null convertView makes the adapter build a fresh row view.
        collectTexts(adapter.getView(0, null, list), texts);
        // In the pre-order walk, the first TextView found is the experiment's name.
        assertEquals("privacy_label", texts.get(0));
        // Passing the collected texts as the message shows every text in the row when a bucket
        // name is missing.
        assertTrue(texts.toString(), texts.contains("control") && texts.contains("hidden"));
    }

    /**
     * Walks the views depth first in pre-order, so texts appear in layout order.
     */
    private static void collectTexts(View view, List<String> texts) {
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
