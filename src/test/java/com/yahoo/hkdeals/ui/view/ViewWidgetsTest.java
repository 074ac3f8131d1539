/*
 * Builds product option popups, edit and list dialogs and a list component inside Robolectric
 * activities, then drives them by clicks and checks what they show or hand back. The option popup
 * is fed a hand-built product whose variants are keyed by option values. Tapping values picks a
 * variant, and its price, its stock limit and the quantity buttons follow from that. The dialog
 * tests check that the button listener receives the dialog's field even when the listener or the
 * list arrives after show(). The list test lays out a fixed-size container to see the list fill
 * it.
 */
package com.yahoo.hkdeals.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.yahoo.hkdeals.NActivity;
import com.yahoo.hkdeals.R;
import com.yahoo.hkdeals.model.response.ProductResponse;
import com.yahoo.hkdeals.ui.widget.dialog.ShipRuleDialog;
import com.yahoo.hkdeals.ui.widget.dialog.SingleEditDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The product's option popup, the pull-to-refresh list and the edit and list dialogs, as the screens build them from their layouts.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ViewWidgetsTest {

    /** A screen of the app: the popup inflates its rows with the screen's inflater. */
    public static class ProductScreen extends NActivity {
    }

    /** The option popup of a product sold in sizes S and M, 5 in stock. */
    private static SpecificationPopupWindow optionPopup() {
        // The popup needs a real app screen, since it inflates its rows with that screen's
        // inflater.
        ProductScreen screen = Robolectric.buildActivity(ProductScreen.class).setup().get();
        ProductResponse product = new ProductResponse();
        product.availableQuantity = "5";
        product.minPurchaseQuantity = "1";
        product.currentPrice = "100";
        product.options = new ArrayList<>();
        // ProductSpec, Value and VariantsBean are inner classes of ProductResponse, so each is
        // created through a product instance with product.new.
        ProductResponse.ProductSpec size = product.new ProductSpec();
        size.name = "Size";
        size.values = new ArrayList<>();
        for (String name : new String[]{"S", "M"}) {
            ProductResponse.Value value = product.new Value();
            value.id = name;
            value.name = name;
            size.values.add(value);
        }
        product.options.add(size);
        // Each size gets one variant, id P-S or P-M, priced 100 with stock 5, whose only option
        // value is that size, so a picked size maps to exactly one variant.
        for (ProductResponse.Value value : size.values) {
            ProductResponse.VariantsBean variant = product.new VariantsBean();
            variant.id = "P-" + value.id;
            variant.status = "SELLING";
            variant.minPurchaseQuantity = "1";
            variant.availableQuantity = "5";
            variant.currentPrice = "100";
            variant.optionValues = new ArrayList<>();
            variant.optionValues.add(value);
            product.variants.add(variant);
        }
        SpecificationPopupWindow popup = new SpecificationPopupWindow(screen, 1);
        popup.setData(product);
        return popup;
    }

    @Test
    public void tappingAnOptionSelectsItAndNamesItAndItsPrice() {
        // Before any pick, the price line shows the product's own price of 100.
        SpecificationPopupWindow popup = optionPopup();
        TextView price = popup.getContentView().findViewById(R.id.goods_value_tv);
        assertEquals("$100", price.getText().toString());
        ViewGroup values = (ViewGroup) popup.getContentView().findViewById(R.id.size_gridview);
        // Child 1 of the size grid is M, because values were added in the order S, M; the click
        // goes to the row view inside the cell.
        values.getChildAt(1).findViewById(R.id.adapter_search_textview_rl).performClick();

        TextView hint = popup.getContentView().findViewById(R.id.goods_infotip_tv);
        assertEquals("已選：M。", hint.getText().toString());
        assertEquals("$100", price.getText().toString());
    }

    @Test
    public void variantSetTwiceStaysChosenWhenAnotherValueIsTapped() {
        SpecificationPopupWindow popup = optionPopup();
        // A Colour option with the single value Red is added, and the same Red object is appended
        // to both variants. This makes S+Red variant 0 and M+Red variant 1, and only variant 1 is
        // repriced to 120.
        ProductResponse product = popup.product;
        ProductResponse.ProductSpec colour = product.new ProductSpec();
        colour.name = "Colour";
        colour.values = new ArrayList<>();
        ProductResponse.Value red = product.new Value();
        red.id = "Red";
        red.name = "Red";
        colour.values.add(red);
        product.options.add(colour);
        for (ProductResponse.VariantsBean variant : product.variants) {
            variant.optionValues.add(red);
        }
        product.variants.get(1).currentPrice = "120";
        // setData runs again so the popup rebuilds with two option groups.
        popup.setData(product);
        // Variant 0, S with Red, is chosen twice in a row. Red must still count as chosen
        // afterwards, so that tapping M below yields M+Red.
        popup.setSelectProduct(product.variants.get(0));
        popup.setSelectProduct(product.variants.get(0));
        // Group 0 of specificationLayout is Size, since Size was added to options before Colour.
        ViewGroup sizes = (ViewGroup) popup.specificationLayout.getChildAt(0).findViewById(R.id.size_gridview);
        sizes.getChildAt(1).findViewById(R.id.adapter_search_textview_rl).performClick();

        // Size M with the Red set before is the M variant.
        assertEquals("$120", ((TextView) popup.getContentView().findViewById(R.id.goods_value_tv)).getText().toString());
    }

    /** The colour at the middle of the button as it is drawn. */
    private static int colourOf(View button) {
        // The bitmap takes the view's own size, so the view must already be laid out;
        // Bitmap.createBitmap rejects a zero width or height.
        Bitmap drawn = Bitmap.createBitmap(button.getWidth(), button.getHeight(), Bitmap.Config.ARGB_8888);
        button.draw(new Canvas(drawn));
        return drawn.getPixel(button.getWidth() / 2, button.getHeight() / 2);
    }

    @Test
    public void quantityButtonAtItsLimitLooksDisabled() {
        SpecificationPopupWindow popup = optionPopup();
        ViewGroup values = (ViewGroup) popup.getContentView().findViewById(R.id.size_gridview);
        // S is picked first so the counter works against a variant with stock 5 and minimum 1.
        values.getChildAt(0).findViewById(R.id.adapter_search_textview_rl).performClick();
        View counter = popup.getContentView().findViewById(R.id.addminusview);
        ((EditText) counter.findViewById(R.id.number_dis_tv)).setText("5");
        // Measuring with 0, 0 gives both dimensions UNSPECIFIED, so the counter takes its natural
        // size; the layout call then gives the buttons a non-zero size for colourOf.
        counter.measure(0, 0);
        counter.layout(0, 0, counter.getMeasuredWidth(), counter.getMeasuredHeight());
        View add = counter.findViewById(R.id.add_dis_tv);
        View minus = counter.findViewById(R.id.mimus_dis_tv);

        // The enabled art set as src covered the grey background set at the limit.
        assertFalse(add.isClickable());
        // At the limit, add should be unclickable and drawn in the grey; minus stays clickable and
        // keeps its enabled colour.
        assertEquals(0xffbbbbbb, colourOf(add));
        assertTrue(minus.isClickable());
        assertEquals(0xffff8b12, colourOf(minus));
    }

    @Test
    public void placeholderEditDialogHandsItsFieldToTheButtons() {
        ProductScreen screen = Robolectric.buildActivity(ProductScreen.class).setup().get();
        SingleEditDialog dialog = new SingleEditDialog(screen, "E-code");
        dialog.show();
        ArrayList<View> given = new ArrayList<>();
        // The listener is set only after show(), so the dialog has to use whichever listener is
        // present at click time.
        dialog.setButtonClickListener(new SingleEditDialog.LawyerAppDialogButtonOnClickListener() {
            public void onButton1Click(View v) {
            }

            public void onButton2Click(View v) {
                given.add(v);
            }
        });
        ((EditText) dialog.findViewById(R.id.content_info_et)).setText("ABC123");
        // Button 2 is expected to hand the listener the dialog's own EditText, so the typed ABC123
        // can be read back from it.
        dialog.findViewById(R.id.app_dialog_button2).performClick();

        // The buttons handed on null.
        assertEquals("ABC123", ((EditText) given.get(0)).getText().toString());
    }

    @Test
    public void listDialogHandsItsFieldToTheButtons() {
        ProductScreen screen = Robolectric.buildActivity(ProductScreen.class).setup().get();
        // This dialog gets its one-item list in the constructor, unlike the dialog in the next
        // test.
        ShipRuleDialog dialog = new ShipRuleDialog(screen, Arrays.asList("Self pick-up: free"));
        dialog.show();
        ArrayList<View> given = new ArrayList<>();
        dialog.setButtonClickListener(new ShipRuleDialog.LawyerAppDialogButtonOnClickListener() {
            public void onButton1Click(View v) {
            }

            public void onButton2Click(View v) {
                given.add(v);
            }
        });
        dialog.findViewById(R.id.app_dialog_button2).performClick();

        // The buttons handed on null.
        assertTrue(given.get(0) instanceof EditText && given.get(0).isShown());
    }

    @Test
    public void listDialogShownBeforeItsListTakesItLater() {
        // The one-argument constructor leaves the list unset, so show() runs before any list
        // exists and setData supplies it afterwards.
        ShipRuleDialog dialog = new ShipRuleDialog(Robolectric.buildActivity(ProductScreen.class).setup().get());
        dialog.show();
        dialog.setData(Arrays.asList("Self pick-up: free"));

        // Showing it threw: the list it had not been given yet was read for its size.
        assertEquals("Self pick-up: free", dialog.getSelectItem());
    }

    @Test
    public void listComponentShowsItsRowsInItsContainer() {
        ProductScreen screen = Robolectric.buildActivity(ProductScreen.class).setup().get();
        FrameLayout container = new FrameLayout(screen);
        // The container is given a fixed 480 by 800 size, and MyListviewComp places its list
        // inside this container.
        screen.setContentView(container, new ViewGroup.LayoutParams(480, 800));
        MyListviewComp list = new MyListviewComp(screen, container);
        list.listview.setAdapter(new ArrayAdapter<>(screen, android.R.layout.simple_list_item_1, new String[]{"Order 1", "Order 2"}));
        // Both measure specs are EXACTLY, so the list's height of 800 below means it fills the
        // container's full height.
        container.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        container.layout(0, 0, 480, 800);

        assertEquals(800, list.listview.getHeight());
        // At least two children means both rows were laid out inside the 800-pixel list.
        assertTrue(list.listview.getChildCount() >= 2);
    }
}
