/*
 * Inflates the navigation_bar layout into the given ViewStub once, in the constructor, and keeps
 * its title, side buttons, cart badge and progress container so callers can change them later.
 * Visibility is set per view: the whole bar becomes GONE, while the side buttons only become
 * INVISIBLE. The cart area is made visible when a click listener is set, and the cart count lives
 * only as badge text, which addShopCartNum parses back. The checkout-step component is built on
 * the first showProgressComp call and reused after that.
 */
package cn.pelsanex.core.ui;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import cn.pelsanex.core.BasicActivity;
import cn.pelsanex.core.R;

/**
 * Title bar of a screen, inflated into the given stub: a left button, the title, a right button,
 * a shopping cart with its count (shown once it has a click listener) and, below, the checkout
 * step dots.
 */
public class NavigationBar implements IWindowView {

    private final Activity activity;
    private final View bar;
    public TextView titleText;
    public TextView leftBtn;
    public TextView rightBtn;
    private final View shopCart;
    private final CartNumTextView shopCartNum;
    private final View progressContainer;
    private ProgressBuyComp progressBuyComp;

    /**
     * A ViewStub replaces itself with the inflated layout, so the same stub cannot be inflated a
     * second time. Every findViewById below searches the inflated bar, not the whole activity.
     */
    public NavigationBar(Activity activity, ViewStub stub) {
        this.activity = activity;
        stub.setLayoutResource(R.layout.navigation_bar);
        bar = stub.inflate();
        titleText = bar.findViewById(R.id.navigation_bar_title);
        leftBtn = bar.findViewById(R.id.navigation_bar_left_btn);
        rightBtn = bar.findViewById(R.id.navigation_bar_right_btn);
        shopCart = bar.findViewById(R.id.navigation_bar_cart);
        shopCartNum = bar.findViewById(R.id.navigation_bar_cart_num);
        progressContainer = bar.findViewById(R.id.navigation_bar_progress);
    }

    public void setTitle(String title) {
        titleText.setText(title);
    }

    public void setTitle(int resId) {
        titleText.setText(resId);
    }

    @Override
    public void hidden() {
        bar.setVisibility(View.GONE);
    }

    @Override
    public void display() {
        bar.setVisibility(View.VISIBLE);
    }

    public void show() {
        display();
    }

    /**
     * INVISIBLE, unlike GONE, keeps the button's space in the layout.
     */
    public void hiddenLeftButton() {
        leftBtn.setVisibility(View.INVISIBLE);
    }

    public void displayLeftButton() {
        leftBtn.setVisibility(View.VISIBLE);
    }

    public void hiddenRightButton() {
        rightBtn.setVisibility(View.INVISIBLE);
    }

    public void displayRightButton() {
        rightBtn.setVisibility(View.VISIBLE);
    }

    public void setLeftIcon(Drawable left, Drawable top, Drawable right, Drawable bottom) {
        leftBtn.setCompoundDrawablesWithIntrinsicBounds(left, top, right, bottom);
    }

    /**
     * The icons drawn at the given size in dp.
     */
    public void setLeftIcon(Drawable left, Drawable top, Drawable right, Drawable bottom, int widthDp, int heightDp) {
        // Converts dp to pixels and rounds to the nearest pixel. At density 2.0, 24 dp gives
        // (int)(48 + 0.5) = 48 px. At density 1.5, 25 dp gives (int)(37.5 + 0.5) = 38 px.
        float density = activity.getResources().getDisplayMetrics().density;
        int width = (int) (widthDp * density + 0.5f);
        int height = (int) (heightDp * density + 0.5f);
        // setCompoundDrawables, unlike the IntrinsicBounds variant, draws each drawable at its own
        // bounds, so the bounds are set here. A null slot is skipped and leaves that side empty.
        for (Drawable drawable : new Drawable[]{left, top, right, bottom}) {
            if (drawable != null) {
                drawable.setBounds(0, 0, width, height);
            }
        }
        leftBtn.setCompoundDrawables(left, top, right, bottom);
    }

    public void setRightIcon(Drawable left, Drawable top, Drawable right, Drawable bottom) {
        rightBtn.setCompoundDrawablesWithIntrinsicBounds(left, top, right, bottom);
    }

    /**
     * Setting the listener is also what makes the cart visible, so calling this again undoes
     * hideShopCart.
     */
    public void setShoppingCarClickListener(View.OnClickListener listener) {
        shopCart.setOnClickListener(listener);
        shopCart.setVisibility(View.VISIBLE);
    }

    public void hideShopCart() {
        shopCart.setVisibility(View.GONE);
    }

    public void setShopCarNum(String number) {
        shopCartNum.setText(number);
    }

    /**
     * Adds to the shown count; a capped count ("99+") stays as it is.
     */
    public void addShopCartNum(int added) {
        // For example, a shown "3" with added 2 becomes "5", and an empty badge counts as 0. Any
        // text other than digits or "99+" makes parseInt throw NumberFormatException.
        String shown = shopCartNum.getText().toString();
        if (shown.equals("99+")) {
            return;
        }
        int current = shown.isEmpty() ? 0 : Integer.parseInt(shown);
        shopCartNum.setText(String.valueOf(current + added));
    }

    /**
     * Shows the checkout steps below the title: flag is ProgressBuyComp.FLAG_DEALS or FLAG_STORE,
     * step the current step (1-3).
     */
    public void showProgressComp(int flag, int step) {
        // The cast needs the activity to be a BasicActivity and throws ClassCastException
        // otherwise. The component is created once, and later calls only change its flag and step.
        if (progressBuyComp == null) {
            progressBuyComp = new ProgressBuyComp((BasicActivity) activity, progressContainer);
        }
        progressBuyComp.setCompFlag(flag);
        progressBuyComp.setStep(step);
        progressContainer.setVisibility(View.VISIBLE);
    }
}
