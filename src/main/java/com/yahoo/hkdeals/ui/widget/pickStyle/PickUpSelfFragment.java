/*
 * Fragment for the self-pickup option that shows a chosen pickup location and a contact phone
 * field. getPickUpData returns both, together with the save-info flag. The phone is prefilled from
 * shared preferences. The location arrives either through setLocation or as a
 * DeliveryChoseActivity result handled in onActivityResult; that activity is opened when the
 * address text or the edit icon is tapped. Taps on the save checkbox and on the edit controls are
 * also sent as analytics events through _I13nLog.
 */
package com.yahoo.hkdeals.ui.widget.pickStyle;

import android.content.Intent;
import android.graphics.Color;
import android.text.InputType;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.pelsanex.toolkit.Lg;

import com.yahoo.hkdeals.NFragment;
import com.yahoo.hkdeals.R;
import com.yahoo.hkdeals.app.SharedPrefManager;
import com.yahoo.hkdeals.model.response.BaseProduct;
import com.yahoo.hkdeals.model.response.Location;
import com.yahoo.hkdeals.ui.deals.DeliveryChoseActivity;
import com.yahoo.hkdeals.ui.deals.DeliveryChoseActivityIntentBuilder;
import com.yahoo.hkdeals.ui.view.MyEditText;
import com.yahoo.hkdeals.utils.I13nUtil;
import com.yahoo.hkdeals.utils.StringUtils;

public class PickUpSelfFragment extends NFragment implements View.OnClickListener {

    /**
     * Request code attached when opening DeliveryChoseActivity; onActivityResult acts only on
     * results carrying this code.
     */
    public static final int REQUEST_DELIVERY = 1;


    @BindView(R.id.area_name_tv)
    TextView areaNameTv;
    @BindView(R.id.area_detail_name_tv)
    TextView areaDetailNameTv;
    @BindView(R.id.area_edit_iv)
    ImageView areaEditIv;
    @BindView(R.id.save_user_data_cb)
    CheckBox saveUserDataCb;
    @BindView(R.id.contact_phone_num_met)
    MyEditText contactPhoneNumMet;

    /**
     * location chosen by the user
     */
    private Location location;
    /**
     * Product handed to DeliveryChoseActivityIntentBuilder when the chooser opens, so setProduct
     * should be called before the user can tap edit.
     */
    private BaseProduct product;

    /**
     * The location must not be null, because its region and address are read directly. The area
     * name is made visible first, so a view hidden for an earlier location comes back when the new
     * region has text. For example, an empty region hides the name and shows only the address.
     */
    private void setLocationInfo(Location location) {
        areaNameTv.setVisibility(View.VISIBLE);
        if (!StringUtils.isEmpty(location.region)) {
            areaNameTv.setText(location.region);
        } else {
            areaNameTv.setVisibility(View.GONE);
        }
        areaDetailNameTv.setText(location.address);
        areaDetailNameTv.setTextColor(Color.parseColor("#464e56"));

    }

    /**
     * Returns a new model with only the phone, location and save flag set; location is null if the
     * user has never chosen one.
     */
    public BuyerInfoModel getPickUpData() {
        BuyerInfoModel pickUpInfo = new BuyerInfoModel();
        pickUpInfo.buyerPhone = contactPhoneNumMet.getTextString();
        pickUpInfo.location=location;
        pickUpInfo.isSaveContactInfo = saveUserDataCb.isChecked();
        return pickUpInfo;
    }

    @Override
    protected void initComp() {
        ButterKnife.bind(this, v);
        contactPhoneNumMet.setEditTextInputType(InputType.TYPE_CLASS_PHONE);
    }

    @Override
    protected void initData() {
        // get buyer phone from shared preferences
        String key_contact = "buyer_phone";
        // The default of "" together with the isEmpty check means a missing or blank saved phone
        // leaves the field untouched.
        String phone = SharedPrefManager.getString(getPackageInfo().packageName + key_contact, "");
        if (!StringUtils.isEmpty(phone)) {
            contactPhoneNumMet.setText(phone);
            Lg.print("testlog", "设置联络方式");
        }
    }

    @Override
    protected void initListener() {
        areaDetailNameTv.setOnClickListener(this);
        areaEditIv.setOnClickListener(this);
        saveUserDataCb.setOnClickListener(this);
        contactPhoneNumMet.setEnableEventBusOnFocusEvent(true);//监听 焦点，软键盘 事件
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a pick-up result reads the "location_item" extra, and a null extra keeps the
        // previous location and view; a delivery result is only logged.
        if (requestCode == REQUEST_DELIVERY) {
            if (resultCode == DeliveryChoseActivity.RESULT_PICK_UP_OK) {
                location = (Location) data.getSerializableExtra("location_item");
                if(location != null){
                    setLocationInfo(location);
                }
            } else if (resultCode == DeliveryChoseActivity.RESULT_DELIVERY_OK) {
                Lg.print(TAG,"delivery");
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.save_user_data_cb: {
                // The box has already toggled when this runs, so a tap that checks it logs
                // "save_info" and a tap that unchecks it logs "unsave_info".
                final CheckBox cb = (CheckBox) v;
                String linkName = cb.isChecked() ? "save_info" : "unsave_info";
                _I13nLog(linkName);
                break;
            }
            // The address text and the edit icon share one branch, so both open the same chooser.
            case R.id.area_detail_name_tv:
            case R.id.area_edit_iv: {
                _I13nLog("edit_shipping");

                // The intent carries the product plus from_pick_up=true and is started with
                // REQUEST_DELIVERY; the slide transition is set right after start so it applies to
                // this launch.
                activity.startActivityForResult(new DeliveryChoseActivityIntentBuilder(product).build(getActivity())
                        .putExtra("from_pick_up", true), REQUEST_DELIVERY);
                getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;

            }
            default: {
                break;
            }
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Stores the location and renders it at once, so it must not be null.
     */
    public void setLocation(Location location) {
        this.location = location;
        setLocationInfo(location);

    }

    public void setProduct(BaseProduct product) {
        this.product = product;
    }

    @Override
    protected int create() {
        return R.layout.pick_up_self_layout;
    }

    private void _I13nLog(String linkName) {
        // Every event goes out under the name "dealseditinfo_info_click", with the caller's
        // linkName as the link_name parameter.
        final I13nUtil.I13nPayloadBuilder builder = new I13nUtil.I13nPayloadBuilder(964445237L);
        I13nUtil.logForAnalytics(builder.setEventName("dealseditinfo_info_click")
                .setParam("link_name", linkName)

                .build());

    }
}
