/*
 * Checks that a click inside a nested RecyclerView reaches a listener on the outer adapter's event
 * hub. The holders are built directly, without any layout. A RowHolder owns an inner list and is
 * configured by the outer adapter. An image Holder is configured by the inner adapter and has data
 * bound to it. Each Holder marks its item view clickable through its own hub, and the RowHolder
 * lists its inner RecyclerView as nested, which links the two levels. A click on the image must
 * give one event to the outer childOf listener and none to the exact-class RowHolder listener.
 */
package com.yahoo.mobile.client.android.libs.planeswalker.listing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A click in a list nested in a row (a product's images in a result grid) reaches the outer
 * list's listeners, with the row's holder and the data bound to the clicked holder.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AdapterEventHubTest {

    /**
     * Every holder registers its item view as clickable when constructed, so performClick on that
     * view is what feeds the event hub.
     */
    static class Holder extends RecyclerView.ViewHolder {
        Holder() {
            super(new FrameLayout(RuntimeEnvironment.getApplication()));
            ViewHolderConfigurationKt.getHolderConfiguration(this).getEventHub().setClickableViews(itemView);
        }
    }

    static class RowHolder extends Holder {
        /**
         * A bare RecyclerView made in code; the test sets its adapter.
         */
        final RecyclerView images = new RecyclerView(RuntimeEnvironment.getApplication());

        RowHolder() {
            // Declaring the inner list as nested is what lets a click from its holders be traced
            // up to this row.
            ViewHolderConfigurationKt.getHolderConfiguration(this).setNestedRecyclerViews(Collections.singletonList(images));
        }
    }

    /**
     * A minimal adapter that only carries an AdapterConfiguration. It has no items, because the
     * holders are created and configured by hand.
     */
    static class Adapter extends RecyclerView.Adapter<Holder> implements ConfigurableAdapter {
        private final AdapterConfiguration configuration = new AdapterConfiguration();

        @Override
        public AdapterConfiguration getConfiguration() {
            return configuration;
        }

        @Override
        public Holder onCreateViewHolder(android.view.ViewGroup parent, int viewType) {
            return new Holder();
        }

        @Override
        public void onBindViewHolder(Holder holder, int position) {
        }

        @Override
        public int getItemCount() {
            return 0;
        }
    }

    @Test
    public void nestedClickBubblesToTheOuterListWithItsRow() {
        Adapter outer = new Adapter();
        Adapter inner = new Adapter();
        RowHolder row = new RowHolder();
        row.images.setAdapter(inner);
        // The inner adapter is set on the row's list before the row is configured by the outer
        // adapter.
        outer.getConfiguration().applyTo(row);

        Holder image = new Holder();
        inner.getConfiguration().applyTo(image);
        // Binds position 2 and the data that is later read back through the event's holder.
        ViewHolderConfigurationKt.setData(image, 2, "image-2");

        List<ViewHolderEvent> outerEvents = new ArrayList<>();
        List<ViewHolderEvent> exactRowEvents = new ArrayList<>();
        AdapterEventHub outerHub = outer.getConfiguration().getEventHub();
        // childOf matches holders beneath the outer hub's rows, so the nested image holder
        // qualifies.
        outerHub.setOnClickListener(ViewHolderMatcherKt.childOf(outerHub, Holder.class), outerEvents::add);
        // Class listeners take only the exact class: a click on an image holder is not a row click.
        outerHub.setOnClickListener(RowHolder.class, exactRowEvents::add);

        image.itemView.performClick();

        assertEquals(1, outerEvents.size());
        ViewHolderEvent event = outerEvents.get(0);
        assertSame(image, event.getHolder());
        assertSame(image.itemView, event.getView());
        // The container holders are the enclosing rows, here just the one row.
        assertEquals(Collections.singletonList(row), event.getContainerHolders());
        assertEquals("image-2", ViewHolderConfigurationKt.getConfiguration(event.getHolder()).getData());
        assertTrue(exactRowEvents.isEmpty());
    }
}
