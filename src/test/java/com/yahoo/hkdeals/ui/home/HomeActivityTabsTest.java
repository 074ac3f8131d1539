/*
 * Robolectric tests of HomeActivity's bottom tabs and the screens they host, each run against its
 * own LocalServer. Before each test, every public static String field of UrlMgr that begins with
 * either service base is rewritten onto the local server's /api/m/v1 path, so the activity's
 * requests get the server's canned answers; the server stops after each test. Results that arrive
 * on other threads are awaited by advancing the main looper 10 ms and sleeping 10 ms per tick, up
 * to a fixed tick count. The slider tests share homeCategoryTabs, which builds the screen, and
 * page, which finds one slider page.
 */
package com.yahoo.hkdeals.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import cn.pelsanex.core.enums.RequestType;

import com.yahoo.hkdeals.Finger;
import com.yahoo.hkdeals.R;
import com.yahoo.hkdeals.model.UrlMgr;
import com.yahoo.hkdeals.model.response.BaseProduct;
import com.yahoo.hkdeals.model.response.CartItem;
import com.yahoo.hkdeals.model.response.LikesItem;
import com.yahoo.hkdeals.ui.deals.TreasureDetailChangeActivity;
import com.yahoo.hkdeals.ui.home.myfav.MyFavFragment;
import com.yahoo.hkdeals.ui.mine.ShoppingRecordActivity;
import com.yahoo.hkdeals.ui.view.LastPagerView;

import localserver.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The five tabs of the home screen: each bottom button shows its own fragment, and back on the first
 * tab reaches the fragment shown.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTabsTest {
    /**
     * JUnit builds a new instance for each test, so each test starts and stops its own server.
     */
    private final LocalServer server = new LocalServer();

    @Before
    public void pointShopApiAtLocalServer() throws Exception {
        // Port 0 lets the system pick a free port; url() then reports the address actually bound.
        server.start(0);
        String local = server.url() + "/api/m/v1";
        // Both bases are captured before the loop because the loop may overwrite these very
        // fields; later comparisons still use the original prefixes.
        String service = UrlMgr.service;
        String serviceB = UrlMgr.service_B;
        // getFields returns public fields only; the static check allows get(null) and the type
        // check allows the String cast. Example: a field holding the service base followed by
        // "/cartItems/" becomes the local URL followed by "/api/m/v1/cartItems/".
        for (Field field : UrlMgr.class.getFields()) {
            if (Modifier.isStatic(field.getModifiers()) && field.getType() == String.class) {
                String value = (String) field.get(null);
                // A value that starts with both bases is rewritten by this first branch only,
                // stripping service's length.
                if (value != null && value.startsWith(service)) {
                    field.set(null, local + value.substring(service.length()));
                } else if (value != null && value.startsWith(serviceB)) {
                    field.set(null, local + value.substring(serviceB.length()));
                }
            }
        }
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void eachTabShowsItsFragment() {
        // setup() takes the activity through create, start, resume and visible, so its views and
        // first tab exist.
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        int[] buttons = {R.id.home_all_rb, R.id.home_nearby_rb, R.id.home_category_rb, R.id.home_car_rb, R.id.home_mine_rb};
        Class<?>[] fragments = {RecentNewsFragment.class, MyFavFragment.class, CategoryFragment.class,
                ShopCarFragment.class, MineFragment.class};
        // For each tab, the click is followed by idling the main looper so the fragment
        // transaction commits. Its fragment is then found by the tag equal to its class's simple
        // name and must be visible. Every other fragment already added must be hidden; a tab not
        // yet visited may have no fragment, and the null check skips it.
        for (int i = 0; i < buttons.length; i++) {
            ((RadioButton) activity.findViewById(buttons[i])).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            Fragment shown = activity.getSupportFragmentManager().findFragmentByTag(fragments[i].getSimpleName());
            assertNotNull(fragments[i].getSimpleName(), shown);
            assertTrue(fragments[i].getSimpleName(), shown.isVisible());
            for (Class<?> other : fragments) {
                Fragment hidden = activity.getSupportFragmentManager().findFragmentByTag(other.getSimpleName());
                if (other != fragments[i] && hidden != null) {
                    assertTrue(other.getSimpleName() + " still shown", hidden.isHidden());
                }
            }
        }
        // Shown again after the Cart tab, Favourites' bar kept the Cart tab's title.
        ((RadioButton) activity.findViewById(R.id.home_nearby_rb)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // After the loop the Me tab is showing; switching to Favourites must set the title bar to
        // the app's name.
        assertEquals(activity.getString(R.string.app_name), activity.getNavigationTitle());
    }

    /**
     * The fixed qualifiers give a 360x640dp xhdpi screen, so the laid-out widths compared below
     * are the same on every run.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void myOrdersBottomBarGivesItsLabelsTheRoomHomesBarGives() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ShoppingRecordActivity orders = Robolectric.buildActivity(ShoppingRecordActivity.class).setup().get();
        // For each of the five tab buttons, the content width (width minus total left and right
        // padding) on My Orders' bar must equal the one on Home's bar; the button's text serves as
        // the failure message.
        for (int id : new int[]{R.id.home_all_rb, R.id.home_nearby_rb, R.id.home_category_rb, R.id.home_car_rb, R.id.home_mine_rb}) {
            TextView onHome = home.findViewById(id);
            TextView onOrders = orders.findViewById(id);
            // Their 12dp padding on every side left too little room: "Favouri/tes" and "Catego/ry" wrapped.
            assertEquals(onOrders.getText().toString(), onHome.getWidth() - onHome.getTotalPaddingLeft() - onHome.getTotalPaddingRight(),
                    onOrders.getWidth() - onOrders.getTotalPaddingLeft() - onOrders.getTotalPaddingRight());
        }
    }

    @Test
    public void favouritesTabListsTheLikedProducts() throws Exception {
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // A Boolean reference stays null until the callback runs, which tells "not yet answered"
        // apart from a false result.
        AtomicReference<Boolean> liked = new AtomicReference<>();
        activity.operateLikes(Arrays.asList(new LikesItem("P200", "PRODUCT"), new LikesItem("P101", "PRODUCT")),
                RequestType.POST, (success, data) -> liked.set(success), "products", 0);
        // Waits at most 200 ticks, about 2 s of looper time plus 2 s of real sleep, for the like
        // request to answer; the result itself is not asserted.
        for (int i = 0; i < 200 && liked.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }

        ((RadioButton) activity.findViewById(R.id.home_nearby_rb)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The list is looked up inside the favourites layout because the cart tab's layout uses
        // the same comp_my_list_view id.
        ListView list = activity.findViewById(R.id.fav_layout_id).findViewById(R.id.comp_my_list_view);
        List<String> titles = new ArrayList<>();
        // Each tick rebuilds the titles from the adapter items that are BaseProduct, so header or
        // footer items never count; polling stops once two products are listed.
        for (int tick = 0; tick < 300 && titles.size() < 2; tick++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
            titles.clear();
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                if (list.getAdapter().getItem(i) instanceof BaseProduct) {
                    titles.add(((BaseProduct) list.getAdapter().getItem(i)).title);
                }
            }
        }
        assertEquals(Arrays.asList("Wireless headphones", "Afternoon tea set"), titles);

        // A finger's tap on a row opens its product (the row's like box took the touch's focus, and nothing opened).
        for (int i = 0; i < 2; i++) {
            // Adapter positions count the header views, so the i-th product sits at headerCount +
            // i; child indexes count only on-screen rows, hence the subtraction of the first
            // visible position.
            BaseProduct row = (BaseProduct) list.getAdapter().getItem(list.getHeaderViewsCount() + i);
            Finger.tap(list.getChildAt(list.getHeaderViewsCount() + i - list.getFirstVisiblePosition()));
            Intent opened = shadowOf(activity).getNextStartedActivity();
            assertEquals(TreasureDetailChangeActivity.class.getName(), opened.getComponent().getClassName());
            assertEquals(row.id, opened.getStringExtra("product_id"));
        }

        // Unliking one counts it down from the liked count the server gives (it gave none, and the tap threw).
        BaseProduct first = (BaseProduct) list.getAdapter().getItem(list.getHeaderViewsCount());
        // The tap goes to the first product row's like checkbox, which unlikes it.
        Finger.tap(list.getChildAt(list.getHeaderViewsCount() - list.getFirstVisiblePosition()).findViewById(R.id.treasure_collect_cb));
        // likedCount is a String and is compared as text; the wait ends once it is no longer "1".
        for (int i = 0; i < 200 && "1".equals(first.likedCount); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        assertEquals("0", first.likedCount);
    }

    @Test
    public void cartTabListsAnItemAddedWhileShown() throws Exception {
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ((RadioButton) activity.findViewById(R.id.home_car_rb)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // This is the same list id as the Favourites tab, looked up inside the cart layout.
        ListView list = activity.findViewById(R.id.car_item_lv).findViewById(R.id.comp_my_list_view);
        // Each add's event refreshes the shown Cart tab.
        for (String variant : new String[]{"P200-1", "P101-1"}) {
            // The null callback means only the refresh of the shown tab can reveal the added item.
            activity.operateCartItem(Arrays.asList(new CartItem(variant, "1")), RequestType.POST, null);
            // The expected count grows by one row per add: the header plus one row (2) after
            // "P200-1", and 3 after "P101-1".
            for (int tick = 0; tick < 300 && list.getCount() < (variant.equals("P200-1") ? 2 : 3); tick++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
                Thread.sleep(10);
            }
        }
        // The header and both stores' rows (a refresh showed only the header: its rows were added unannounced).
        assertEquals(3, list.getCount());
    }

    @Test
    public void updateDialogDownloadsTheNewVersion() throws Exception {
        // Building Home starts its update check against the local server; the loop waits up to 200
        // ticks for the update dialog.
        Robolectric.buildActivity(HomeActivity.class).setup();
        for (int i = 0; i < 200 && ShadowDialog.getLatestDialog() == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        ShadowDialog.getLatestDialog().findViewById(R.id.app_dialog_button1).performClick();

        DownloadManager downloads = (DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE);
        // getRequest(0) is the first request enqueued with the DownloadManager; its shadow exposes
        // the URI, which must be the local server's APK path.
        assertEquals(Uri.parse(server.url() + "/downloads/app.apk"), shadowOf(shadowOf(downloads).getRequest(0)).getUri());
    }

    /** Home's category slider (on the local server's search host), once its tabs have loaded. */
    private ViewPager homeCategoryTabs() throws InterruptedException {
        // The property is set before the activity is built, so the host is in place when the
        // activity starts its requests.
        System.setProperty("monocle.host", server.url() + "/");
        ViewPager tabs = Robolectric.buildActivity(HomeActivity.class).setup().get().findViewById(R.id.comp_category_vp);
        // The pager gets its adapter once the category tabs have loaded. After 300 ticks it is
        // returned whether or not they have.
        for (int i = 0; i < 300 && tabs.getAdapter() == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        return tabs;
    }

    /** The slider's page of tab index, or null while it is not laid out. */
    private static View page(ViewPager tabs, int index) {
        // ViewPager lays its pages side by side, each one pager width wide, so page i sits at left
        // = i x width. For example, with a width of 720 px, index 2 is the child whose left is
        // 1440.
        for (int i = 0; i < tabs.getChildCount(); i++) {
            if (tabs.getChildAt(i).getLeft() == index * tabs.getWidth()) {
                return tabs.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void restaurantsTabListsTheRestaurants() throws Exception {
        ViewPager tabs = homeCategoryTabs();
        // The app pins the restaurants' category id; the server knew them by another and listed none.
        assertEquals("Restaurants", tabs.getAdapter().getPageTitle(2));
        // Selecting the page makes the pager create it and load its list.
        tabs.setCurrentItem(2);
        ArrayList<View> shown = new ArrayList<>();
        // The page may not exist yet, so it is looked up again on every tick. findViewsWithText
        // matches views whose text contains the string, ignoring case; exactly one such view must
        // appear.
        for (int tick = 0; tick < 300 && shown.isEmpty(); tick++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
            View page = page(tabs, 2);
            if (page != null) {
                page.findViewsWithText(shown, "Dim sum lunch for two", View.FIND_VIEWS_WITH_TEXT);
            }
        }
        assertEquals(1, shown.size());
    }

    @Test
    public void lastPageFooterSpansTheTabsGrid() throws Exception {
        ViewPager tabs = homeCategoryTabs();
        tabs.setCurrentItem(2);
        RecyclerView list = null;
        View footer = null;
        // Each tick scrolls to the current last adapter position, so the LastPagerView footer is
        // laid out and becomes a child once loading has added it; the count can grow between
        // ticks, so the scroll is repeated.
        for (int tick = 0; tick < 300 && footer == null; tick++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
            View page = page(tabs, 2);
            if (page != null) {
                list = page.findViewById(R.id.load_more_rv);
                list.scrollToPosition(list.getAdapter().getItemCount() - 1);
                for (int row = 0; row < list.getChildCount(); row++) {
                    if (list.getChildAt(row) instanceof LastPagerView) {
                        footer = list.getChildAt(row);
                    }
                }
            }
        }
        // The grid's span rule read the product adapter's view types, which have no footer: the
        // sub-categories at the list's end sat in one column beside the last product.
        assertTrue(footer.getWidth() > list.getWidth() / 2);
    }

    @Test
    public void dealsTabEndsWithEachSubCategoryOnce() throws Exception {
        ViewPager tabs = homeCategoryTabs();
        assertEquals("Deals", tabs.getAdapter().getPageTitle(0));
        List<String> tags = new ArrayList<>();
        for (int tick = 0; tick < 300 && tags.isEmpty(); tick++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
            View page = page(tabs, 0);
            // Both null checks are needed because the page may not be laid out yet and its list's
            // adapter may not be set yet.
            RecyclerView list = page == null ? null : page.findViewById(R.id.load_more_rv);
            if (list != null && list.getAdapter() != null) {
                list.scrollToPosition(list.getAdapter().getItemCount() - 1);
                for (int row = 0; row < list.getChildCount(); row++) {
                    if (list.getChildAt(row) instanceof LastPagerView) {
                        // The footer's first child holds the sub-category tags, one TextView each,
                        // read in their on-screen order.
                        ViewGroup tagsLayout = (ViewGroup) ((ViewGroup) list.getChildAt(row)).getChildAt(0);
                        for (int tag = 0; tag < tagsLayout.getChildCount(); tag++) {
                            tags.add(((TextView) tagsLayout.getChildAt(tag)).getText().toString());
                        }
                    }
                }
            }
        }
        // The catalogue listed Restaurants among Deals' sub-categories and the app adds its own: it showed twice.
        assertEquals(Arrays.asList("Cafes", "Beauty", "Restaurants"), tags);
    }

    @Test
    public void backOnTheFirstTabIsOfferedToItsFragment() {
        // Visiting another tab and coming back makes the first tab's fragment the one recorded as
        // shown before Back is pressed.
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ((RadioButton) activity.findViewById(R.id.home_nearby_rb)).performClick();
        ((RadioButton) activity.findViewById(R.id.home_all_rb)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Before the tab switch recorded the fragment shown, this back press threw.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The activity still running shows the Back press was handled without finishing the home
        // screen.
        assertEquals(false, activity.isFinishing());
    }

    @Test
    public void categoryTabGridHasHeight() {
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ((RadioButton) activity.findViewById(R.id.home_category_rb)).performClick();
        // Idling commits the tab's fragment transaction, so the grid is attached before its height
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        // The grid's container was wrap_content around the 0dp weighted grid: 0 px high.
        assertTrue(activity.findViewById(R.id.comp_category_all_grid).getHeight() > 0);
    }

    @Test
    public void meTabEnvironmentButtonsSitInTheirOwnGroups() {
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ((RadioButton) activity.findViewById(R.id.home_mine_rb)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // RadioGroup keeps one checked button among its direct children only, so each staging
        // button must sit directly in its own group for the two choices to stay independent.
        View searchGroup = activity.findViewById(R.id.rg_mine_search_environment);
        // All five buttons sat in the API group, so a search choice was stored as the API one.
        assertSame(searchGroup, activity.findViewById(R.id.rb_mine_search_environment_staging).getParent());
        assertSame(activity.findViewById(R.id.rg_mine_api_environment), activity.findViewById(R.id.rb_mine_api_environment_staging).getParent());
        // The search group must in turn sit inside its own container view.
        assertSame(activity.findViewById(R.id.vg_mine_search_environment), searchGroup.getParent());
    }
}
