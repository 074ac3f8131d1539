/*
 * Checks the navigation bar BasicActivity puts over a screen: it sets a purchase-progress layout
 * as the content, pushes the cart badge past its cap and down to zero, then shows the
 * checkout-step strip.
 */
package cn.pelsanex.core.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.view.View;
import android.widget.TextView;

import cn.pelsanex.core.BasicActivity;
import cn.pelsanex.core.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A screen's layout goes under the navigation bar, whose cart badge hides at "0" and caps at
 * "99+", and whose checkout steps show on demand.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NavigationBarTest {

    @Test
    public void cartBadgeHidesAtZeroAndCapsAndStepsShow() {
        // setup() takes the activity through create, start and resume; the content layout is set
        // afterwards, and finding progress_image1 shows it was attached.
        BasicActivity activity = Robolectric.buildActivity(BasicActivity.class).setup().get();
        activity.setContentView(R.layout.comp_progress_buy);
        NavigationBar bar = activity.navigationBar;
        TextView count = activity.findViewById(R.id.navigation_bar_cart_num);
        assertNotNull(activity.findViewById(R.id.progress_image1));

        bar.setShoppingCarClickListener(v -> { });
        // 98 plus 3 is 101, past the cap, so the badge reads "99+" rather than "101".
        bar.setShopCarNum("98");
        bar.addShopCartNum(3);
        assertEquals("99+", count.getText().toString());
        // One more on an already capped badge still reads "99+".
        bar.addShopCartNum(1);
        assertEquals("99+", count.getText().toString());
        bar.setShopCarNum("0");
        // Zero hides the badge with GONE, so it takes no space in the bar.
        assertEquals(View.GONE, count.getVisibility());
        // A badge made in code starts empty: its empty text threw NumberFormatException.
        assertEquals("", new CartNumTextView(activity).getText().toString());

        // The step strip starts hidden; showProgressComp with the deals flag and step 2 makes it
        // VISIBLE.
        assertEquals(View.GONE, activity.findViewById(R.id.navigation_bar_progress).getVisibility());
        bar.showProgressComp(ProgressBuyComp.FLAG_DEALS, 2);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.navigation_bar_progress).getVisibility());
    }
}
