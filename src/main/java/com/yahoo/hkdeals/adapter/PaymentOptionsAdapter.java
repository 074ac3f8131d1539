/*
 * Lists the payment methods offered at checkout as selectable rows and tracks which one is chosen.
 * setPayTypes turns raw pay-type strings into one card option plus OCTOPUS and GOOGLEPAY options,
 * setRestrictPaymentTypes disables options whose types fall outside an allowed set, and
 * enableGooglePay adds or removes the GOOGLEPAY row. Each of these works on the single
 * selectedOption, falls back to the first enabled option when the selection is empty, reports to
 * the EventListener, and redraws the whole list. Row clicks go straight to the listener; the
 * stored selection changes only through setSelectedOption or that fallback.
 */
package com.yahoo.hkdeals.adapter;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jakewharton.rxbinding2.view.RxView;
import com.yahoo.hkdeals.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class PaymentOptionsAdapter extends RecyclerView.Adapter<PaymentOptionsAdapter.ViewHolder> {

    static class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.tv_paytype_options)
        TextView titleTv;

        @BindView(R.id.rb_paytype_options)
        RadioButton selectedRb;

        @BindView(R.id.tv_paytype_options_support_cards)
        TextView supportCardsTv;

        @BindView(R.id.ll_paytype_options_icons)
        ViewGroup iconsVg;

        private View rootView;

        private PaymentOption option;

        @SuppressLint("CheckResult")
        public ViewHolder(View itemView, EventListener listener) {
            super(itemView);
            ButterKnife.bind(this, itemView);

            rootView = itemView;
            // The subscription is made once per holder and reads the option field when the click
            // happens, so after recycling a click reports whichever option bind set last; a click
            // before any bind reports nothing.
            RxView.clicks(rootView)
                    .subscribe(event -> {
                        if (option != null && listener != null) {
                            listener.onOptionSelected(option);
                        }
                    });
        }

        @SuppressLint("CheckResult")
        void bind(PaymentOption option, boolean isSelected) {
            this.option = option;

            titleTv.setText(titleTv.getContext().getString(option.getTitleResId()));

            // Only the GOOGLEPAY row shows the supported-cards label.
            if ("GOOGLEPAY".equals(option.getKey())) {
                supportCardsTv.setVisibility(View.VISIBLE);
            } else {
                supportCardsTv.setVisibility(View.GONE);
            }
            // Holders are reused, so icons from an earlier binding must be cleared first or they
            // would pile up.
            iconsVg.removeAllViews();
            for (String type : option.getPayTypeList()) {
                // Types with no entry in payTypeIcons are skipped, and the lookup is
                // case-sensitive, so "MASTER" would find nothing.
                Integer iconId = payTypeIcons.get(type);
                if (iconId != null) {
                    ImageView iconIv = new ImageView(iconsVg.getContext());
                    iconIv.setImageResource(iconId);
                    iconIv.setAlpha(option.isEnabled() ? 1f : 0.3f);
                    iconsVg.addView(iconIv);
                }
            }

            // A disabled option never shows as checked, even while it is the current selection.
            selectedRb.setChecked(isSelected && option.isEnabled());
            selectedRb.setEnabled(option.isEnabled());

            // Disabling the root view stops it from delivering clicks, so disabled rows do not
            // reach the listener.
            rootView.setEnabled(option.isEnabled());
        }
    }

    /**
     * One payment choice: a title resource, a key naming its kind, the pay types whose icons it
     * shows and against which restrictions are matched, and an enabled flag that starts true.
     */
    public static class PaymentOption implements Parcelable {

        @StringRes
        int titleResId;

        String key;

        List<String> payTypes = new ArrayList<>();

        boolean enabled = true;

        private PaymentOption(@NonNull String key, @StringRes int titleResId) {
            this.key = key;
            this.titleResId = titleResId;
        }

        public int getTitleResId() {
            return titleResId;
        }

        public String getKey() {
            return key;
        }

        public List<String> getPayTypeList() {
            return payTypes;
        }

        public boolean isEnabled() {
            return enabled;
        }

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * The field order here must match the Parcel constructor, which reads them back as int,
         * string, string list, then byte.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.titleResId);
            dest.writeString(this.key);
            dest.writeStringList(this.payTypes);
            dest.writeByte(this.enabled ? (byte) 1 : (byte) 0);
        }

        /**
         * The rebuilt option is a new object, and since equals is not overridden, it will not
         * match any instance held in the adapter's list.
         */
        protected PaymentOption(Parcel in) {
            this.titleResId = in.readInt();
            this.key = in.readString();
            this.payTypes = in.createStringArrayList();
            this.enabled = in.readByte() != 0;
        }

        public static final Creator<PaymentOption> CREATOR = new Creator<PaymentOption>() {
            @Override
            public PaymentOption createFromParcel(Parcel source) {
                return new PaymentOption(source);
            }

            @Override
            public PaymentOption[] newArray(int size) {
                return new PaymentOption[size];
            }
        };

        static PaymentOption createGooglePayOption() {
            PaymentOption option = new PaymentOption("GOOGLEPAY", R.string.check_out_payment_option_google_pay);
            option.payTypes.add("GOOGLEPAY");
            return option;
        }

        /**
         * The card option starts with no pay types; setPayTypes fills it with VISA, Master or AMEX
         * as they appear.
         */
        static PaymentOption createCreditCardOption() {
            PaymentOption option = new PaymentOption("CREDITCARD_GATEWAY", R.string.check_out_payment_option_credit_card);
            return option;
        }

        static PaymentOption createOctopusOption() {
            PaymentOption option = new PaymentOption("OCTOPUS", R.string.check_out_payment_option_octopus);
            option.payTypes.add("OCTOPUS");
            return option;
        }
    }

    public interface EventListener {
        void onOptionSelected(PaymentOption option);
        void onSelectedOptionCleared();
    }

    /**
     * Maps pay-type strings to the icon resources drawn in each row's icon strip.
     */
    private final static Map<String, Integer> payTypeIcons;
    static {
        payTypeIcons = new HashMap<>();
        payTypeIcons.put("AMEX", R.mipmap.ic_ctn_cc_ae_copy);
        payTypeIcons.put("Master", R.mipmap.ic_ctn_cc_master_copy);
        payTypeIcons.put("PPS", R.mipmap.ic_ctn_cc_pps);
        payTypeIcons.put("UPAY", R.mipmap.ic_ctn_cc_union);
        payTypeIcons.put("VISA", R.mipmap.ic_ctn_cc_visa_copy);
        payTypeIcons.put("OCTOPUS", R.mipmap.ic_ctn_cc_octopus);
        payTypeIcons.put("GOOGLEPAY", R.mipmap.ic_ctn_cc_google_pay);
    }

    private List<PaymentOption> options = new ArrayList<>();

    /**
     * An empty list means no restriction, and applyRestriction then leaves each option's enabled
     * flag as it is.
     */
    private List<String> restrictedPayTypes = new ArrayList<>();

    private PaymentOption selectedOption;

    /**
     * After each public call, the GOOGLEPAY row is present only while both flags are true:
     * available records whether the last setPayTypes input listed GOOGLEPAY, and enabled is the
     * caller's switch.
     */
    private boolean googlePayAvailable = false;
    private boolean googlePayEnabled = false;

    private EventListener listener;

    public PaymentOptionsAdapter(EventListener listener) {
        this.listener = listener;
    }

    /**
     * Does nothing while an option is selected. Otherwise it picks the first enabled option in
     * list order and tells the listener; if every option is disabled, the selection stays null and
     * the listener hears nothing.
     */
    private void selectFirstEnabledOption() {
        if (selectedOption == null) {
            for (PaymentOption option : options) {
                if (option.isEnabled()) {
                    selectedOption = option;
                    if (listener != null) {
                        listener.onOptionSelected(selectedOption);
                    }
                    break;
                }
            }
        }
    }

    /**
     * An option is enabled only if at least one of its pay types is in the restricted list. For
     * example, the restriction {VISA} enables card(VISA, Master) and disables OCTOPUS. With no
     * restriction the flag is left untouched, so clearing a restriction needs its own re-enable
     * step.
     */
    private void applyRestriction(PaymentOption option) {
        if (restrictedPayTypes.size() > 0) {
            boolean enabled = false;
            for (String type : option.getPayTypeList()) {
                if (restrictedPayTypes.contains(type)) {
                    enabled = true;
                }
            }
            option.setEnabled(enabled);
        }
    }

    public void enableGooglePay(boolean enabled) {
        googlePayEnabled = enabled;

        if (googlePayEnabled && googlePayAvailable) {
            // add if no found google pay option
            for (PaymentOption option : options) {
                if ("GOOGLEPAY".equals(option.getKey())) {
                    // The row already exists, so the method returns without redrawing.
                    return;
                }
            }
            // The new row goes at the end and is filtered by the current restriction; the existing
            // selection is kept.
            PaymentOption googlePayOption = PaymentOption.createGooglePayOption();
            applyRestriction(googlePayOption);
            options.add(googlePayOption);
            notifyDataSetChanged();
        } else {
            // This branch runs when the switch is off or the last input never listed GOOGLEPAY,
            // and the iterator lets rows be removed during the loop.
            Iterator<PaymentOption> iterator = options.iterator();
            while (iterator.hasNext()) {
                PaymentOption option = iterator.next();
                if ("GOOGLEPAY".equals(option.getKey())) {
                    // Dropping the selection together with its row lets selectFirstEnabledOption
                    // pick a replacement below.
                    if (selectedOption != null && selectedOption.getKey().equals("GOOGLEPAY")) {
                        selectedOption = null;
                    }

                    iterator.remove();
                }
            }
            selectFirstEnabledOption();
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        return options.size();
    }

    @Nullable
    public PaymentOption getSelectedOption() {
        return selectedOption;
    }

    /**
     * Rebuilds all options and drops the selection. Example: {"OCTOPUS","VISA","Master"} gives
     * [card(VISA, Master), OCTOPUS], and the card option is selected. Null gives no options.
     */
    public void setPayTypes(@Nullable String[] payTypes) {
        options.clear();
        googlePayAvailable = false;

        PaymentOption creditCardOption = PaymentOption.createCreditCardOption();
        // Strings outside the five known types give index -1, match no case, and are ignored; a
        // string listed twice is handled twice.
        for (String type : payTypes == null ? new String[0] : payTypes) {
            int idx = Arrays.asList("VISA", "Master", "AMEX", "OCTOPUS", "GOOGLEPAY").indexOf(type);
            switch (idx) {
                case 0:
                case 1:
                case 2:
                    creditCardOption.getPayTypeList().add(type);
                    // Only the card option is ever inserted at index 0, so checking index 0 adds
                    // it exactly once, however many card types follow.
                    if (options.size() == 0 || (options.get(0) != creditCardOption)) {
                        options.add(0, creditCardOption);
                    }
                    break;
                case 3:
                    // Each OCTOPUS entry creates a new option, so a repeated OCTOPUS gives two
                    // rows.
                    options.add(PaymentOption.createOctopusOption());
                    break;
                case 4:
                    if (googlePayEnabled) {
                        options.add(PaymentOption.createGooglePayOption());
                    }
                    // Availability is recorded even while the switch is off, so a later
                    // enableGooglePay(true) can add the row without another setPayTypes call.
                    googlePayAvailable = true;
                    break;
            }
        }

        // Restrictions are applied only after the loop because the card option's pay-type list is
        // complete only then.
        for (PaymentOption option : options) {
            applyRestriction(option);
        }

        selectedOption = null;
        selectFirstEnabledOption();

        notifyDataSetChanged();
    }

    public void setRestrictPaymentTypes(@Nullable String[] restrictTypes) {
        restrictedPayTypes.clear();
        if (restrictTypes != null) {
            restrictedPayTypes.addAll(Arrays.asList(restrictTypes));
        }

        if (restrictedPayTypes.size() > 0) {
            for (PaymentOption option : options) {
                applyRestriction(option);
            }

            // The cleared callback fires before a replacement is chosen below, so the listener
            // sees the clear first and then any new selection.
            if (selectedOption != null && !selectedOption.isEnabled()) {
                selectedOption = null;
                if (listener != null) {
                    listener.onSelectedOptionCleared();
                }
            }
        } else {
            // applyRestriction ignores an empty list, so options disabled by an earlier
            // restriction must be re-enabled here explicitly.
            for (PaymentOption option : options) {
                option.setEnabled(true);
            }
        }

        // Fills the selection if it was just cleared or already empty; a selection that is still
        // enabled is kept.
        selectFirstEnabledOption();

        notifyDataSetChanged();
    }

    /**
     * Stores the given option without checking that it is in the list or enabled, and does not
     * notify the listener.
     */
    public void setSelectedOption(PaymentOption option) {
        this.selectedOption = option;

        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        PaymentOption item = options.get(position);
        // This is an identity comparison, since PaymentOption does not override equals.
        holder.bind(item, selectedOption != null && selectedOption.equals(options.get(position)));
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_paytypes_selection, parent, false), listener);
    }
}
