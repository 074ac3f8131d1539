package com.yahoo.hkdeals.ui.category.change;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;

import com.yahoo.hkdeals.Finger;
import com.yahoo.hkdeals.R;
import com.yahoo.mobile.client.android.monocle.MonocleTestSetupKt;
import com.yahoo.mobile.client.android.monocle.model.MNCCategory;
import com.yahoo.mobile.client.android.monocle.uimodel.AuctionSearchConditionDecorator;
import com.yahoo.mobile.client.android.monocle.uimodel.MNCSearchConditionData;
import com.yahoo.mobile.client.android.monocle.uimodel.MNCUiFilterSet;

import localserver.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * A keyword typed in the search bar opens the results screen, which lists the catalogue's matching
 * products from the local server and no others.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MonocleSRPActivityTest {
    private final LocalServer server = new LocalServer();

    @Before
    public void pointSearchAtLocalServer() throws Exception {
        server.start(0);
        MonocleTestSetupKt.setUpMonocle(server.url() + "/", params -> kotlin.Unit.INSTANCE);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** The results screen as the app opens it for this search condition. */
    private static MonocleSRPActivity open(MNCSearchConditionData condition) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MonocleSRPActivity.class);
        intent.putExtra("search_condition", condition);
        return Robolectric.buildActivity(MonocleSRPActivity.class, intent).setup().get();
    }

    /** The listing a category tile opens. */
    private static MonocleSRPActivity openCategory(String title, String id) {
        MNCSearchConditionData condition = new MNCSearchConditionData();
        condition.setCategory(new MNCCategory.Builder().setTitle(title).setId(id).build());
        return open(condition);
    }

    @Test
    public void keywordSearchListsTheMatchingProducts() {
        // As the search bar (SearchComponent) opens the results for a submitted keyword.
        MonocleSRPActivity activity = open(new MNCSearchConditionData("speaker"));
        View content = activity.findViewById(android.R.id.content);

        MonocleTestSetupKt.idleMainLooperUntil(() -> texts(content, new ArrayList<>()).contains("Bluetooth speaker"));

        List<String> shown = texts(content, new ArrayList<>());
        assertTrue(shown.toString(), shown.contains("Bluetooth speaker"));
        assertFalse(shown.toString(), shown.contains("Wireless headphones"));
    }

    @Test
    public void categorySearchBarShowsLabelKeywordAndClearButtonApart() {
        // As a category tile opens its listing.
        MonocleSRPActivity activity = openCategory("Phones", "C21");
        TextView label = activity.findViewById(R.id.ymnc_search_box_category);
        TextView input = activity.findViewById(R.id.ymnc_search_input);
        View clear = activity.findViewById(R.id.ymnc_search_clear);
        MonocleTestSetupKt.idleMainLooperUntil(() -> label.isShown() && label.getWidth() > 0);

        // Every part sat at the bar's start: the clear button over the label, the input under both.
        assertEquals("Phones", label.getText().toString());
        assertTrue(label.getRight() <= input.getLeft());
        assertFalse(clear.isShown());

        input.requestFocus();
        input.setText("phone");
        MonocleTestSetupKt.idleMainLooperUntil(() -> clear.isShown() && clear.getLeft() > 0);
        assertTrue(input.getRight() <= clear.getLeft());
        // The keyword was white on the box's light grey (#EEEEEE).
        assertTrue(ColorUtils.calculateContrast(input.getCurrentTextColor(), 0xFFEEEEEE) >= 4.5);
    }

    @Test
    public void deleteOnTheEmptyInputTakesTheCategoryOutOfTheHint() {
        MonocleSRPActivity activity = openCategory("Phones", "C21");
        TextView label = activity.findViewById(R.id.ymnc_search_box_category);
        TextView input = activity.findViewById(R.id.ymnc_search_input);
        MonocleTestSetupKt.idleMainLooperUntil(label::isShown);

        // The keyboard's delete on the empty input removes the category chip; the hint still read 在「Phones」中搜尋.
        Finger.tap(input);
        input.onCreateInputConnection(new EditorInfo()).sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(label.isShown());
        assertFalse(input.getHint().toString(), input.getHint().toString().contains("Phones"));
    }

    @Test
    public void searchAfterBackListsItsProducts() {
        MonocleSRPActivity activity = open(new MNCSearchConditionData("speaker"));
        View content = activity.findViewById(android.R.id.content);
        TextView bar = activity.findViewById(R.id.ymnc_search_input);
        bar.setText("massage");
        bar.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        MonocleTestSetupKt.idleMainLooperUntil(() -> texts(content, new ArrayList<>()).contains("Full body massage 90 minutes"));

        // Back pops the massage page and puts the speaker page's condition back in the bar (back
        // also finished the activity, so the next page dropped its answer and kept loading).
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertEquals("speaker", bar.getText().toString());
        // The rebuilt page's counter had no total, so it never showed ("1 / -1").
        MonocleTestSetupKt.idleMainLooperUntil(() -> ((ViewGroup) content.findViewById(R.id.ymnc_srp_list)).getChildCount() > 0);
        content.findViewById(R.id.ymnc_srp_list).scrollBy(0, 50);
        assertTrue(content.findViewById(R.id.ymnc_floating_pagination).isShown());
        bar.setText("facial");
        bar.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        MonocleTestSetupKt.idleMainLooperUntil(() -> texts(content, new ArrayList<>()).contains("Facial treatment"));

        assertTrue(texts(content, new ArrayList<>()).contains("Facial treatment"));
    }

    @Test
    public void firstTapIntoTheBarStaysInEditing() {
        MonocleSRPActivity activity = open(new MNCSearchConditionData("speaker"));
        AutoCompleteTextView bar = activity.findViewById(R.id.ymnc_search_input);
        View box = activity.findViewById(R.id.searchview);
        int left = box.getLeft();

        // The activity closed the first Editing 500 ms later, as it does for a focus taken while it sets up.
        Finger.tap(bar);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertTrue(bar.hasFocus() && bar.isPopupShowing());
        // The white back arrow, made invisible, kept its place beside the grey one: the box moved 48dp right.
        assertEquals(left, box.getLeft());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void longCategoryLabelLeavesTheInputRoomForTheKeyword() {
        MonocleSRPActivity activity = openCategory("Restaurants", "36694241");
        TextView label = activity.findViewById(R.id.ymnc_search_box_category);
        TextView input = activity.findViewById(R.id.ymnc_search_input);
        MonocleTestSetupKt.idleMainLooperUntil(() -> label.isShown() && label.getWidth() > 0);

        Finger.tap(input);
        input.setText("massage");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // The label kept its whole width and the input, squeezed before the clear button, showed "nassage".
        assertTrue(label.getRight() <= input.getLeft());
        assertTrue(input.getWidth() - input.getTotalPaddingLeft() - input.getTotalPaddingRight() >= input.getPaint().measureText("massage"));
    }

    @Test
    public void auctionBidCountSortIsNamed() {
        // The bid-count sort that an auction search's filters get without the biddable type.
        MNCUiFilterSet filters = new MNCUiFilterSet();
        AuctionSearchConditionDecorator.INSTANCE.decorateFilterSet(filters);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.ymnc_filter_sort_bid_count_desc), filters.getSorts().get(0).getName());
    }

    private static List<String> texts(View view, List<String> texts) {
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
        return texts;
    }
}
