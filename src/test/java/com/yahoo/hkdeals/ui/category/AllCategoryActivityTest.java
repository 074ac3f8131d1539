package com.yahoo.hkdeals.ui.category;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.yahoo.hkdeals.R;
import com.yahoo.hkdeals.app.SharedPrefManager;
import com.yahoo.hkdeals.model.response.QueryCommodityResponse;
import com.yahoo.hkdeals.ui.widget.dialog.adapter.SortAdapter;

import localserver.LocalServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * A keyword picked from the search suggestions lists the matching products and the categories that hold them,
 * asked of the shop host the app is pointed at.
 */
@RunWith(RobolectricTestRunner.class)
public class AllCategoryActivityTest {
    private final LocalServer server = new LocalServer();

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void keywordListsTheMatchingProductsAndTheirCategories() throws Exception {
        server.start(0);
        // Set before UrlMgr loads, as a run against the local server does.
        SharedPrefManager.putString("shop_api_host", server.url());
        // As SearchSuggestionComponent opens it for a keyword.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AllCategoryActivity.class);
        intent.putExtra("search_key", "speaker");
        AllCategoryActivity activity = Robolectric.buildActivity(AllCategoryActivity.class, intent).setup().get();
        for (int i = 0; i < 100 && activity.getQueryResult() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }

        List<String> products = new ArrayList<>();
        for (QueryCommodityResponse.Commodity product : activity.getQueryResult().product) {
            products.add(product.title + " " + product.extra.seller.title);
        }
        List<String> categories = new ArrayList<>();
        for (QueryCommodityResponse.Category category : activity.getQueryResult().category) {
            categories.add(category.title);
        }
        assertEquals("[Bluetooth speaker Kowloon Gadgets]", products.toString());
        assertEquals("[Shopping]", categories.toString());
    }

    @Test
    public void sortDialogMarksTheRestoredPostTimeOrder() {
        // As the list's filter bar builds its sort dialog and hands it the current sort.
        FilterDialog sort = new FilterDialog(Robolectric.buildActivity(Activity.class).setup().get(), 2, 0);
        sort.setSortFilter("ptime", "asc");
        // The oldest-first sort was marked on the newest-first row.
        SortAdapter rows = (SortAdapter) ((ListView) sort.findViewById(R.id.sort_list)).getAdapter();
        assertEquals("刊登時間舊到新", rows.getSelectItem().name);
    }
}
