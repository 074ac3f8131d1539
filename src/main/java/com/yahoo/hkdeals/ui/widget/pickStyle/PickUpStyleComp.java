/*
 * Shows a pick-up or delivery form under a two-button radio group and reads buyer data back from
 * whichever form is showing. A check change runs onCheckedChanged, which hides the fragment under
 * the last tag, finds or creates the fragment for the new choice, then shows or adds it in the
 * frame. The mode is recorded in shippingMode and the fragment in currentFragment. getBuyerInfo
 * casts currentFragment to the type of the checked button, so it relies on a check change having
 * run. initComp must run first, since it binds the views and fetches the fragment manager the
 * listener uses.
 */
package com.yahoo.hkdeals.ui.widget.pickStyle;

import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.pelsanex.core.BasicActivity;
import cn.pelsanex.core.base.BaseComponent;
import cn.pelsanex.toolkit.Lg;

import com.yahoo.hkdeals.R;
import com.yahoo.hkdeals.helper.event.OperateEvent;
import com.yahoo.hkdeals.model.response.BaseProduct;
import com.yahoo.hkdeals.model.response.Location;
import com.yahoo.hkdeals.utils.I13nUtil;

import de.greenrobot.event.EventBus;

public class PickUpStyleComp extends BaseComponent implements RadioGroup.OnCheckedChangeListener {


    @BindView(R.id.delivery_rb)
    RadioButton deliveryRb;
    @BindView(R.id.delivery_style_rg)
    RadioGroup deliveryStyleRg;
    @BindView(R.id.fragment_pick_up_style)
    FrameLayout fragmentPickUpStyle;
    @BindView(R.id.tack_out_self_rb)
    RadioButton pickUpSelfRb;

    private FragmentManager fragmentManager;
    /**
     * Tag of the fragment shown last; the next check change hides the fragment under this tag.
     */
    private String currentTag;
    /**
     * Fragment for the checked option; getDeliveryData and getPickUpData cast it to their own
     * type.
     */
    private Fragment currentFragment;
    private BaseProduct product;
    // 0 = pick up self, 1 = delivery
    private int shippingMode;

    public PickUpStyleComp(BasicActivity activity, View inflatedView) {
        super(activity, inflatedView);
    }

    @Override
    public int onCreate() {
        return R.layout.pick_up_style_layout;
    }

    @Override
    public void initComp() {
        // Binding has to come before the listener is set, because deliveryStyleRg is null until
        // then.
        ButterKnife.bind(this, view);
        fragmentManager = activity.getSupportFragmentManager();
        deliveryStyleRg.setOnCheckedChangeListener(this);
    }

    @Override
    public void initData() {

    }

    @Override
    public void initListener() {

    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        currentFragment = null;
        String tag = null;
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // The old fragment is hidden in the same transaction that shows the new one, so only one
        // form is visible in the frame.
        if (currentTag != null) {
            Fragment fragmentByTag = fragmentManager.findFragmentByTag(currentTag);
            if (fragmentByTag != null) {
                transaction.hide(fragmentByTag);
            }
        }

        switch (checkedId) {
            case R.id.tack_out_self_rb:
                shippingMode = 0;
                tag = PickUpSelfFragment.class.getSimpleName();
                // Each form is looked up by its class simple name, so switching back reuses the
                // existing instance with its entered state.
                Fragment fragmentByTag = fragmentManager.findFragmentByTag(tag);
                if (fragmentByTag != null) {
                    currentFragment = fragmentByTag;
                } else {
                    currentFragment = new PickUpSelfFragment();
                }
                // The product goes only to the pick-up form, each time it is selected, once
                // setProduct has been called.
                if (this.product != null) {
                    ((PickUpSelfFragment) currentFragment).setProduct(product);
                }
                I13nUtil.logForAnalytics(new I13nUtil.I13nPayloadBuilder(964445237L)
                        .setEventName("dealseditinfo_info_click")
                        .setParam("link_name", "自行換領").build());
                break;
            case R.id.delivery_rb:
                shippingMode = 1;
                tag = DeliveryInfoFragment.class.getSimpleName();
                Fragment deliveryFragmentByTag = fragmentManager.findFragmentByTag(tag);
                if (deliveryFragmentByTag != null) {
                    currentFragment = deliveryFragmentByTag;
                } else {
                    currentFragment = new DeliveryInfoFragment();
                }
                I13nUtil.logForAnalytics(new I13nUtil.I13nPayloadBuilder(964445237L)
                        .setEventName("dealseditinfo_info_click")
                        .setParam("link_name", "送貨").build());

                break;
        }


        // A fragment not yet added goes into the frame under its tag, so the tag lookup finds it
        // on the next switch.
        if (currentFragment != null && currentFragment.isAdded()) {
            transaction.show(currentFragment);
        } else {
            transaction.add(R.id.fragment_pick_up_style, currentFragment, tag);
        }
        transaction.commit();

        currentTag = tag;


        // The panel-enable event is posted after every check change.
        EventBus.getDefault().post(OperateEvent.EVENT_ECODE_PANEL_ENABLE(true));

    }

    /**
     * Reads from the form matching the checked button, or returns null when neither button is
     * checked.
     */
    public BuyerInfoModel getBuyerInfo() {
        if (deliveryRb.isChecked()) {
            return getDeliveryData();
        }
        if (pickUpSelfRb.isChecked()) {
            return getPickUpData();
        }
        return null;
    }

    public BuyerInfoModel getDeliveryData() {

        return ((DeliveryInfoFragment) currentFragment).getDeliveryData();
    }

    public BuyerInfoModel getPickUpData() {
        return ((PickUpSelfFragment) currentFragment).getPickUpData();
    }

    /**
     * Any state other than pick-up checked, including nothing checked, yields the delivery label.
     */
    public String getShippingMethod() {
        if (pickUpSelfRb.isChecked()) {
            return "自行領取";
        }
        return "送貨";
    }

    public boolean isDeliveryEnable() {
        return deliveryRb.isEnabled();
    }

    public boolean isPickUpEnable() {
        return pickUpSelfRb.isEnabled();
    }

    public boolean isPickUpSelf() {
        return pickUpSelfRb.isChecked();
    }

    /**
     * A disabled button gets gray text; recheckShippingMode then restores the remembered mode if
     * its button is still usable.
     */
    public void setDeliveryEnable(boolean enable) {
        deliveryRb.setEnabled(enable);
        if (enable) {
            deliveryRb.setTextColor(activity.getResources().getColor(R.color.text_color));
        } else {
            deliveryRb.setTextColor(activity.getResources().getColor(R.color.text_color_gray));
        }
        recheckShippingMode();
    }

    public void setDeliveryInfo() {
        Lg.print(TAG, "選中送貨");
        // Checking the button fires the group listener, so onCheckedChanged swaps in the delivery
        // form.
        deliveryRb.setChecked(true);
        this.shippingMode = 1;
    }

    public void setPickUpAreaInfo(final Location location) {
        pickUpSelfRb.setChecked(true);
        this.shippingMode = 0;

        Lg.print(TAG, "選中自取");

        // currentFragment is read after setChecked has run onCheckedChanged. commit is
        // asynchronous, so the 500 ms delay gives the transaction time to run before the location
        // is set.
        final Fragment pickUpFragment = currentFragment;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (pickUpFragment instanceof PickUpSelfFragment) {
                    ((PickUpSelfFragment) pickUpFragment).setLocation(location);
                }
            }
        }, 500);
    }

    public void setPickUpSelfEnable(boolean enable) {
        pickUpSelfRb.setEnabled(enable);
        if (enable) {
            pickUpSelfRb.setTextColor(activity.getResources().getColor(R.color.text_color));
        } else {
            pickUpSelfRb.setTextColor(activity.getResources().getColor(R.color.text_color_gray));
        }
        recheckShippingMode();
    }

    public void setProduct(BaseProduct product) {
        this.product = product;

    }

    // Re-checks the radio button of the remembered shipping mode if it is enabled
    private void recheckShippingMode() {
        // If the remembered mode's button is disabled, the check state is left unchanged.
        if (pickUpSelfRb.isEnabled() && this.shippingMode == 0) {
            pickUpSelfRb.setChecked(true);
        } else if (deliveryRb.isEnabled() && this.shippingMode == 1) {
            deliveryRb.setChecked(true);
        }
    }
}
