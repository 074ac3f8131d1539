/*
 * Fragment form that gathers buyer contact details, an optional separate receiver, a delivery
 * district and two address lines, and hands them back as a BuyerInfoModel from getDeliveryData. On
 * setup it binds the views and sets phone input on both phone fields. It then prefills the form
 * from a BuyerInfoModel kept in shared preferences under the package name plus "buyer_info". The
 * "same as self" checkbox hides or shows the receiver block, and it also decides whether
 * getDeliveryData reads the receiver fields. The district is not typed by the user; it is picked
 * in an AreaChoseDialog fed from the delivery_area string array.
 */
package com.yahoo.hkdeals.ui.widget.pickStyle;

import android.text.InputType;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.pelsanex.toolkit.Lg;

import com.yahoo.hkdeals.NFragment;
import com.yahoo.hkdeals.R;
import com.yahoo.hkdeals.app.SharedPrefManager;
import com.yahoo.hkdeals.ui.view.MyEditText;
import com.yahoo.hkdeals.ui.widget.dialog.AreaChoseDialog;
import com.yahoo.hkdeals.utils.StringUtils;

import java.util.Arrays;
import java.util.List;

public class DeliveryInfoFragment extends NFragment implements View.OnClickListener {

    @BindView(R.id.surname_met)
    MyEditText surnameMet;
    @BindView(R.id.name_met)
    MyEditText nameMet;
    @BindView(R.id.contact_phone_num_met)
    MyEditText contactPhoneNumMet;
    @BindView(R.id.same_as_self_info_cb)
    CheckBox sameAsSelfInfoCb;
    @BindView(R.id.receiver_surname_met)
    MyEditText receiverSurnameMet;
    @BindView(R.id.receiver_name_met)
    MyEditText receiverNameMet;
    @BindView(R.id.receiver_phone_num_met)
    MyEditText receiverPhoneNumMet;
    @BindView(R.id.deliver_area_rl)
    RelativeLayout deliverAreaRl;
    @BindView(R.id.delivery_area_tv)
    TextView deliveryAreaTv;
    @BindView(R.id.delivery_row_met)
    MyEditText deliveryRowMet;
    @BindView(R.id.delivery_seat_met)
    MyEditText deliverySeatMet;
    @BindView(R.id.save_user_data_cb)
    CheckBox saveUserDataCb;
    @BindView(R.id.receiver_info_ll)
    LinearLayout receiverInfoLl;
    /**
     * Raw List of district names, rebuilt from the delivery_area string array each time the area
     * dialog opens.
     */
    private List areaList;
    /**
     * Saved buyer info read in initData; it is null when nothing was stored, and fillBlank then
     * leaves the form as laid out.
     */
    private BuyerInfoModel buyerInfoModel;

    /**
     * Copies the current buyer surname, name and phone text into the three receiver fields,
     * overwriting whatever they held.
     */
    private void copyInfoToReceiver() {
        String surname = surnameMet.getTextString();
        String name = nameMet.getTextString();
        String phone = contactPhoneNumMet.getTextString();
        receiverSurnameMet.setText(surname);
        receiverNameMet.setText(name);
        receiverPhoneNumMet.setText(phone);

    }

    /**
     * auto fill
     */
    private void fillBlank(BuyerInfoModel buyerInfo) {
        if (buyerInfo != null) {
            Lg.print(TAG, "fillBlank buyerInfo:" + buyerInfo.toString());
            // Each field is written only when its saved value is non-empty, so a blank saved value
            // never wipes text already in the view; the two checkbox states are not restored here.
            if (!StringUtils.isEmpty(buyerInfo.buyerFirstName)) {
                surnameMet.setText(buyerInfo.buyerFirstName);
            }

            if (!StringUtils.isEmpty(buyerInfo.buyerLastName)) {
                nameMet.setText(buyerInfo.buyerLastName);
            }

            if (!StringUtils.isEmpty(buyerInfo.buyerPhone)) {
                contactPhoneNumMet.setText(buyerInfo.buyerPhone);
            }
            if (!StringUtils.isEmpty(buyerInfo.deliveryAddress1)) {
                deliveryRowMet.setText(buyerInfo.deliveryAddress1);
            }

            if (!StringUtils.isEmpty(buyerInfo.deliveryAddress2)) {
                deliverySeatMet.setText(buyerInfo.deliveryAddress2);
            }
            // The district goes into a TextView rather than an edit field, because the area dialog
            // is the only way to change it.
            if (!StringUtils.isEmpty(buyerInfo.deliveryDistrict)) {
                deliveryAreaTv.setText(buyerInfo.deliveryDistrict);
            }

            if (!StringUtils.isEmpty(buyerInfo.receiverFirstName)) {
                receiverSurnameMet.setText(buyerInfo.receiverFirstName);
            }
            if (!StringUtils.isEmpty(buyerInfo.receiverPhone)) {
                receiverPhoneNumMet.setText(buyerInfo.receiverPhone);
            }
            if (!StringUtils.isEmpty(buyerInfo.receiverLastName)) {
                receiverNameMet.setText(buyerInfo.receiverLastName);
            }

        }

    }

    private void hideReceiverInfoView() {
        receiverInfoLl.setVisibility(View.GONE);
    }

    /**
     * A new dialog is built on every call; button 1 just closes it, and button 2 writes the
     * selected item into deliveryAreaTv before closing.
     */
    private void showChoseAreaDialog() {

        AreaChoseDialog areaChoseDialog = new AreaChoseDialog(getActivity());
        areaChoseDialog.setButtonClickListener(new AreaChoseDialog.LawyerAppDialogButtonOnClickListener() {
            @Override
            public void onButton1Click(View button) {
                areaChoseDialog.dismiss();
            }

            @Override
            public void onButton2Click(View button) {
                // The selection is cast to String because the dialog is given areaList, which
                // holds only strings from the resource array.
                deliveryAreaTv.setText((String) areaChoseDialog.getSelectItem());
                areaChoseDialog.dismiss();
            }
        });
        areaChoseDialog.show();
        areaChoseDialog.setDialogTitle(R.string.dialog_title_chose_area);
        areaList = Arrays.asList(getResources().getStringArray(R.array.delivery_area));
        // Tapping a row only marks it as the current selection; nothing reaches the form until the
        // confirm button runs onButton2Click.
        areaChoseDialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                areaChoseDialog.setCurrentSelect(position);
            }
        });
        areaChoseDialog.setData(areaList);
        // Cancel goes on button 1 and confirm on button 2, matching the two handlers set above.
        areaChoseDialog.setButtonText(R.string.button_cancel, R.string.button_confirm);

    }

    private void showReceiverInfoView() {
        receiverInfoLl.setVisibility(View.VISIBLE);
    }

    /**
     * Builds a new model from the current view text on every call, with nothing cached; the
     * constructor takes surname, name and phone in that order.
     */
    public BuyerInfoModel getDeliveryData() {
        BuyerInfoModel buyerInfo = new BuyerInfoModel(surnameMet.getTextString(), nameMet.getTextString(), contactPhoneNumMet.getTextString());
        buyerInfo.isSaveContactInfo = saveUserDataCb.isChecked();
        buyerInfo.isLikeToPerson = sameAsSelfInfoCb.isChecked();
        // When the box is checked, the receiver fields are not assigned here, so text left in the
        // hidden receiver block is ignored.
        if (!sameAsSelfInfoCb.isChecked()) {
            buyerInfo.receiverFirstName = receiverSurnameMet.getTextString();
            buyerInfo.receiverLastName = receiverNameMet.getTextString();
            buyerInfo.receiverPhone = receiverPhoneNumMet.getTextString();
        }
        // The address parts are read whatever the checkbox state; the district is simply the text
        // deliveryAreaTv shows, which may be a value prefilled by fillBlank.
        buyerInfo.deliveryDistrict = deliveryAreaTv.getText().toString();
        buyerInfo.deliveryAddress1 = deliveryRowMet.getTextString();
        buyerInfo.deliveryAddress2 = deliverySeatMet.getTextString();
        return buyerInfo;
    }

    @Override
    protected void initComp() {
        // ButterKnife.bind fills every @BindView field from v, so it must run before any of those
        // fields is used; a missing or mistyped view makes it throw.
        ButterKnife.bind(this, v);

        contactPhoneNumMet.setEditTextInputType(InputType.TYPE_CLASS_PHONE);
        receiverPhoneNumMet.setEditTextInputType(InputType.TYPE_CLASS_PHONE);
    }

    @Override
    protected void initData() {
        // The stored object is cast to BuyerInfoModel and may be null when nothing was saved under
        // this key.
        buyerInfoModel = (BuyerInfoModel) SharedPrefManager.getObject(getPackageInfo().packageName + "buyer_info");
        fillBlank(buyerInfoModel);
    }

    @Override
    protected void initListener() {
        sameAsSelfInfoCb.setOnClickListener(this);
        deliverAreaRl.setOnClickListener(this);
        // All eight edit fields turn on focus-event posting through MyEditText, while only the
        // checkbox and the area row get this fragment as click listener.
        surnameMet.setEnableEventBusOnFocusEvent(true);
        nameMet.setEnableEventBusOnFocusEvent(true);
        contactPhoneNumMet.setEnableEventBusOnFocusEvent(true);
        receiverSurnameMet.setEnableEventBusOnFocusEvent(true);
        receiverNameMet.setEnableEventBusOnFocusEvent(true);
        receiverPhoneNumMet.setEnableEventBusOnFocusEvent(true);
        deliveryRowMet.setEnableEventBusOnFocusEvent(true);
        deliverySeatMet.setEnableEventBusOnFocusEvent(true);


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // A CheckBox toggles before its click listener runs, so isChecked here is the new
            // state: checked hides the receiver block, and unchecked shows it again.
            case R.id.same_as_self_info_cb: {
                if (sameAsSelfInfoCb.isChecked()) {
                    hideReceiverInfoView();
                } else {
                    showReceiverInfoView();
                }
                break;
            }
            case R.id.deliver_area_rl: {
                showChoseAreaDialog();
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

    @Override
    protected int create() {
        return R.layout.deliver_info_layout;
    }
}
