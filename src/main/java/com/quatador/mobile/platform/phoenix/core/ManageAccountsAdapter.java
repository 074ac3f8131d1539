/*
 * Feeds a RecyclerView that lists the signed-in accounts under one header row, followed by an
 * add-account row outside edit mode. The account list is read from AuthManager and sorted at
 * construction and on notifyAccountSetChanged, and each adapter position above zero maps to list
 * index position minus one. Account rows pass toggle, info, alert and remove actions to the
 * Callback, and turning an account off can first go through a confirmation dialog. enterEditMode
 * and exitEditMode flip a shared flag and rebind every row, which swaps the toggle for a remove
 * button and shows a tooltip once per edit-mode entry.
 */
package com.quatador.mobile.platform.phoenix.core;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.appcompat.widget.SwitchCompat;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.yahoo.mobile.client.share.util.Util;

import java.util.ArrayList;
import java.util.List;

class ManageAccountsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View types returned by getItemViewType and switched on in onCreateViewHolder; any other
     * value makes onCreateViewHolder throw.
     */
    private final static int TYPE_HEADER = 0;
    private final static int TYPE_ACCOUNT = 1;
    private final static int TYPE_ADD = 2;

    /**
     * Working copy filled by loadAccounts; removeAccountAt edits it in place and does not touch
     * AuthManager.
     */
    private List<IAccount> accounts;

    private Callback callback;
    private AuthManager authManager;

    public interface Callback {
        void onAccountToggled(int position, IAccount account, final Runnable onToggle);

        void onAccountInfoClick(final IAccount account);

        void onAddAccount();

        void onRemoveAccount(int adapterPosition, IAccount account);

        void onNoAccountsFound();

        void onAccountAlertClick(@NonNull String userName);
    }

    /**
     * Created in onCreateViewHolder with the parent's context before any holder exists; account
     * rows show it in bind and dismiss it on remove, and exitEditMode dismisses it.
     */
    @Nullable
    public ToolTipWindow toolTipWindow;

    /**
     * Read by getItemCount and by every bind; tooltipShown limits the remove tooltip to one
     * showing, and enterEditMode resets it.
     */
    private boolean editMode;
    private boolean tooltipShown = false;

    ManageAccountsAdapter(@NonNull Callback callback, @NonNull IAuthManager authManager) {
        this.callback = callback;
        // The cast means only an AuthManager instance may be passed; any other IAuthManager
        // implementation throws ClassCastException here.
        this.authManager = (AuthManager) authManager;
        loadAccounts();
    }

    private void loadAccounts() {
        final List<IAccount> list = authManager.getAllAccountSessions();
        // A new list is built on each load, so the adapter only holds a copy of what AuthManager
        // returned.
        this.accounts = new ArrayList<>();
        // On a null or empty result the callback is told and the list stays empty, leaving only
        // the header and add rows.
        if (Util.isEmpty(list)) {
            callback.onNoAccountsFound();
        } else {
            this.accounts.addAll(list);
            PhoenixUtils.sortAccounts(accounts);
        }
        // Notified in both branches, so an empty result still redraws the list.
        notifyDataSetChanged();
    }

    public void removeAccountAt(int position) {
        int account_position = position - 1; // should exclude the header view
        // Example: with three accounts, adapter position 3 removes index 2, while position 0
        // (header) or 4 (add row) fails the range check and nothing happens.
        if (accounts.size() > 0 && account_position >= 0 && account_position < accounts.size()) {
            accounts.remove(account_position);
            // Removing the last account skips notifyItemRemoved and only raises onNoAccountsFound.
            if (accounts.size() > 0) {
                notifyItemRemoved(position);
            } else {
                callback.onNoAccountsFound();
            }
        }
    }

    /**
     * Takes an adapter position like removeAccountAt; returns null outside the account rows.
     */
    @Nullable
    String getUserNameAt(int position) {
        int accountPosition = position - 1; // should exclude the header view
        if (accountPosition >= 0 && accountPosition < getAccountCount()) {
            return accounts.get(accountPosition).getUserName();
        }
        return null;
    }

    public int getAccountCount() {
        // Null-tolerant count used by getItemCount and getUserNameAt.
        return !Util.isEmpty(accounts) ? accounts.size() : 0;
    }

    @Override
    public int getItemCount() {
        // Edit mode drops the add-account row: two accounts give 3 items in edit mode and 4
        // otherwise.
        if (editMode) {
            return getAccountCount() + /* Account Header */ 1;
        } else {
            return getAccountCount() + /* Account Header */ 1 + /* Add Account */1;
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return TYPE_HEADER;
        } else if (position == accounts.size() + 1) {
            return TYPE_ADD;
        } else {
            return TYPE_ACCOUNT;
        }
    }

    /**
     * Rereads all accounts from AuthManager and rebinds the whole list, replacing any local
     * removals.
     */
    public void notifyAccountSetChanged() {
        loadAccounts();
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {
        // Dispatch follows the holder class built in onCreateViewHolder; account rows and the
        // header both read the current editMode.
        if (holder instanceof AccountViewHolder) {
            ((AccountViewHolder) holder).bind(getAccountAt(position), editMode);
        } else if (holder instanceof HeaderViewHolder) {
            ((HeaderViewHolder) holder).bind(editMode);
        } else if (holder instanceof AddAccountViewHolder) {
            ((AddAccountViewHolder) holder).setupClick();
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int type_id) {
        if (toolTipWindow == null) {
            toolTipWindow = new ToolTipWindow(parent.getContext());
        }
        switch (type_id) {
            case TYPE_HEADER:
                return new HeaderViewHolder(LayoutInflater.from(parent.getContext())
                                                          .inflate(R.layout.manage_accounts_list_item_header,
                                                                      parent,
                                                                      false));
            case TYPE_ACCOUNT:
                return new AccountViewHolder(LayoutInflater.from(parent.getContext())
                                                           .inflate(R.layout.manage_accounts_list_item_account,
                                                                       parent,
                                                                       false),
                        callback);
            case TYPE_ADD:
                return new AddAccountViewHolder(LayoutInflater.from(parent.getContext())
                                                              .inflate(R.layout.manage_accounts_list_item_add_account,
                                                                          parent,
                                                                          false),
                        callback);
            default:
                throw new IllegalArgumentException("view type not defined");
        }
    }

    /**
     * Precondition: position is an account row, from 1 to the account count; position 0 gives
     * index -1 and List.get throws.
     */
    IAccount getAccountAt(int position) {
        return accounts.get(position - 1); // should exclude header view
    }

    /**
     * Holds one account row; the info and alert icons are wired once in the constructor, the
     * remove button and toggle on every bind.
     */
    class AccountViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
        protected Context context;

        private LinearLayout names;

        private final TextView displayName;
        private final TextView username;
        private final ImageView profileImage;
        private final ImageView currentTick;
        private final SwitchCompat toggle;
        private final TextView removeButton;
        @VisibleForTesting final TextView infoButton;
        private final ImageView alertIcon;

        /**
         * Replaced on every bind, so click and toggle handlers act on the account currently shown.
         */
        private AccountSession account; // cached for convenience

        Callback callback;
        private final CoordinatorLayout coordinator;

        AccountViewHolder(@NonNull View itemView, Callback callback) {
            super(itemView);
            context = itemView.getContext();

            this.displayName = itemView.findViewById(R.id.account_display_name);
            this.username = itemView.findViewById(R.id.account_username);
            this.profileImage = itemView.findViewById(R.id.account_profile_image);
            this.currentTick = itemView.findViewById(R.id.current_account_tick);
            this.toggle = itemView.findViewById(R.id.account_state_toggle);
            this.removeButton = itemView.findViewById(R.id.account_remove);
            this.infoButton = itemView.findViewById(R.id.account_info);
            this.alertIcon = itemView.findViewById(R.id.account_alert);
            this.coordinator = itemView.findViewById(R.id.account_coordinator);
            this.names = itemView.findViewById(R.id.account_names);

            this.callback = callback;

            this.infoButton.setOnClickListener(this);
            this.alertIcon.setOnClickListener(this);
        }

        /**
         * Anchored to the row's CoordinatorLayout and given its own background drawable; shown
         * after a successful toggle-off.
         */
        void showDisableSnackbar() {
            Snackbar mySnackbar = Snackbar
                                          .make(coordinator,
                                                  R.string.phoenix_manage_accounts_disable_message,
                                                  Snackbar.LENGTH_SHORT);
            View view = mySnackbar.getView();
            view.setBackground(itemView.getContext()
                                       .getResources()
                                       .getDrawable(R.drawable.phoenix_disable_account_snackbar_bg_));
            mySnackbar.show();
        }

        /**
         * Reads the account field, so it may only run after bind has set it; the row reads as
         * enabled only when the account has an access token and is active.
         */
        void updateContentDescriptions() {
            final String userName = account.getUserName();
            toggle.setContentDescription(itemView.getContext()
                                                  .getString(R.string.phoenix_accessibility_account_switch_in_manage_account,
                                                          userName));
            if(account.hasAccessToken() && account.isActive()) {
                itemView.setContentDescription(userName + " "
                        + itemView.getContext().getString(R.string.phoenix_accessibility_account_enabled));
            } else {
                itemView.setContentDescription(userName + " "
                        + itemView.getContext().getString(R.string.phoenix_accessibility_account_disabled));
            }
        }

        @Override
        public void onCheckedChanged(CompoundButton toggleButton, boolean toggleChecked) {
            // The start event is logged before the id and state checks, so it fires for any
            // checked change, including ones made from code.
            if (toggleChecked) {
                PhoenixAnalytics.getInstance().logEvent("phnx_manage_accounts_toggle_on_account_start", null);
            } else {
                PhoenixAnalytics.getInstance().logEvent("phnx_manage_accounts_toggle_off_account_start", null);
            }
            if (toggleButton.getId() == R.id.account_state_toggle) {
                // Clicked on toggle
                final boolean enable = toggleChecked;
                // Handed to the callback to run when a toggle completes; its UI work is posted to
                // the main looper, so the views change on the UI thread whichever thread runs it.
                final Runnable onToggle = () -> {

                    // Only a disable clears the current-account tick and shows the disable
                    // snackbar.
                    if (!enable) {
                        PhoenixAnalytics.getInstance().logEvent("phnx_manage_accounts_toggle_off_success", null);
                        (new Handler(Looper.getMainLooper())).post(() -> {
                            currentTick.setVisibility(View.GONE);
                            showDisableSnackbar();
                        });
                    }

                    (new Handler(Looper.getMainLooper())).post(() -> {
                        // The toggle ends up matching whether the account still has a token after
                        // the callback's work.
                        toggle.setChecked(account.hasAccessToken());
                        updateContentDescriptions();
                    });
                };

                // Compares with the account's real state, so setChecked calls that just mirror it,
                // as in bind or the posted reset in onToggle, reach neither the callback nor the
                // dialog.
                if (toggleChecked != (account.hasAccessToken() && account.isActive())) {
                    final SharedPreferences mSharedPref =
                            context.getSharedPreferences("phoenix_preferences", Context.MODE_PRIVATE);
                    // The counter starts at 1 and rises each time the dialog opens: values 1
                    // through 5 show it, the fifth showing stores 6, and from then on toggle-off
                    // goes straight to the callback.
                    int confirmDialogCounter =
                            mSharedPref.getInt(
                                    "toggle_account_dialog_confirmation_counter", 1);

                    // Turning an account on never asks for confirmation.
                    if (confirmDialogCounter > 5 || toggleChecked)
                    {
                        callback.onAccountToggled(getAdapterPosition(), account, onToggle);
                    }
                    else
                    {
                        // Captured now so the dialog's confirm button reports the row position
                        // from when the dialog opened.
                        final int position = getAdapterPosition();
                        showToggleOffDialog(position, onToggle);
                        mSharedPref.edit().putInt(
                                "toggle_account_dialog_confirmation_counter", confirmDialogCounter + 1).apply();
                    }

                    // Dims or restores the row at once to the requested state, before the callback
                    // or dialog finishes.
                    setViewAlpha(toggleChecked);
                }
            }
        }

        @Override
        public void onClick(View view) {
            if (view == removeButton) {
                // NO_POSITION means the row has no current adapter position, so the tap is
                // ignored.
                if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                    callback.onRemoveAccount(getAdapterPosition(), account);
                    toolTipWindow.dismiss();
                }
            } else if (view == infoButton) {
                callback.onAccountInfoClick(account);
            } else if (view == alertIcon) {
                callback.onAccountAlertClick(account.getUserName());
            }
        }

        /**
         * Rebinds the row for one account; this.account must be set first because bindNames,
         * updateCurrentTick and updateContentDescriptions all read that field.
         */
        public void bind(IAccount account, boolean editMode) {
            // The cast requires every listed account to be an AccountSession.
            this.account = (AccountSession) account;
            bindNames(account);

            ImageLoader.loadImageIntoView(AccountNetworkAPI.getInstance(context).getOkHttpClient(), context,
                    this.account.getImageUri(), profileImage);

            infoButton.setContentDescription(itemView.getContext().getString(R.string.phoenix_accessibility_account_info_button_in_manage_account,
                    account.getUserName()));
            // On only when the account both has a token and is active, the same test used in
            // onCheckedChanged.
            toggle.setChecked(this.account.hasAccessToken() && this.account.isActive());

            final RelativeLayout.LayoutParams names_params = (RelativeLayout.LayoutParams) names.getLayoutParams();

            // Outside edit mode an inactive account also shows the alert icon, and the names are
            // laid out before the alert icon or, for active accounts, before the remove button's
            // slot.
            if (!editMode) {
                toggle.setVisibility(View.VISIBLE);
                removeButton.setVisibility(View.INVISIBLE);
                infoButton.setVisibility(View.VISIBLE);
                if (this.account.isActive()) {
                    alertIcon.setVisibility(View.GONE);
                    names_params.addRule(RelativeLayout.START_OF, R.id.account_remove);
                }
                else
                {
                    alertIcon.setVisibility(View.VISIBLE);
                    names_params.addRule(RelativeLayout.START_OF, R.id.account_alert);
                }
            } else {
                alertIcon.setVisibility(View.GONE);
                toggle.setVisibility(View.INVISIBLE);
                removeButton.setVisibility(View.VISIBLE);
                infoButton.setVisibility(View.GONE);
                // Only the first account row bound after enterEditMode shows the tooltip, on its
                // remove button, because the flag lives on the adapter.
                if (!tooltipShown) {
                    tooltipShown = true;
                    toolTipWindow.showToolTip(removeButton, "Remove", Html.fromHtml(
                            context.getResources().getString(R.string.phoenix_manage_accounts_remove_tooltip)
                    ));
                }
                names_params.addRule(RelativeLayout.START_OF, R.id.account_remove);
            }

            // Alpha follows the toggle just set: 1.0 for an enabled account, 0.5 otherwise.
            setViewAlpha(toggle.isChecked());

            removeButton.setOnClickListener(this);
            removeButton.setContentDescription(itemView.getContext().getString(R.string.phoenix_accessibility_account_remove_manage_account,
                    this.account.getUserName()));
            toggle.setOnCheckedChangeListener(this);
        }

        /**
         * true gives full opacity and an enabled info button; false gives 0.5 opacity and disables
         * info taps.
         */
        private void setViewAlpha(boolean alpha) {
            float alphaValue = (alpha) ? 1.0f : 0.5f;

            displayName.setAlpha(alphaValue);
            profileImage.setAlpha(alphaValue);
            username.setAlpha(alphaValue);
            infoButton.setAlpha(alphaValue);

            infoButton.setEnabled(alpha);
        }

        /**
         * Without a display name or nickname the user name becomes the main text and the second
         * line is made INVISIBLE, so it keeps its layout space.
         */
        private void bindNames(IAccount account) {
            final String id = account.getUserName();
            updateCurrentTick(id);
            final String displayOrNickname = UiUtils.getDisplayNameOrNickname(account);
            updateContentDescriptions();
            if (TextUtils.isEmpty(displayOrNickname)) {
                displayName.setText(id);
                username.setVisibility(View.INVISIBLE);
                return;
            }
            displayName.setText(displayOrNickname);
            username.setText(id);
            username.setVisibility(View.VISIBLE);
        }

        private void updateCurrentTick(String email) {
            // The tick marks only an enabled account whose user name equals the app's current
            // account id.
            if (account.hasAccessToken() && account.isActive() && email.equals(PhoenixUtils.getCurrentAccountId(context))) {
                currentTick.setVisibility(View.VISIBLE);
            } else {
                currentTick.setVisibility(View.GONE);
            }
        }

        /**
         * Non-cancelable two-button dialog: confirm passes the toggle-off to the callback with
         * onToggle, cancel turns the toggle back on, and both first check the hosting activity is
         * not finishing, which requires the row's context to be a ManageAccountsActivity.
         */
        void showToggleOffDialog(final int position, final Runnable onToggle)
        {
            final Dialog dialog = new Dialog(context);

            final String title = context.getResources().getString(R.string.phoenix_toggle_off_account_dialog_title);
            final String body = context.getResources().getString(R.string.phoenix_toggle_off_account_dialog_desc);
            final String deactivateText = context.getResources().getString(R.string.phoenix_toggle_off_account_dialog_button);
            final String cancelText = context.getResources().getString(R.string.phoenix_cancel);
            CustomDialogHelper.generateTwoVerticalButtonDialog(dialog, title, body, deactivateText, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!((ManageAccountsActivity)context).isFinishing()) {
                        dialog.dismiss();
                        callback.onAccountToggled(position, account, onToggle);
                    }
                }
            }, cancelText, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!((ManageAccountsActivity)context).isFinishing()) {
                        dialog.dismiss();

                        // This re-enters onCheckedChanged with true, but the account is still
                        // enabled, so the state check there stops before any callback or dialog.
                        toggle.setChecked(true);
                        setViewAlpha(toggle.isChecked());
                        PhoenixAnalytics.getInstance().logEvent("phnx_manage_accounts_toggle_off_cancel", null);
                    }
                }
            });
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }
    }

    class AddAccountViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final Callback callback;

        private View view;

        AddAccountViewHolder(@NonNull View itemView, Callback clickHandler) {
            super(itemView);
            this.callback = clickHandler;
            this.view = itemView;
        }

        public void setupClick() {
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            callback.onAddAccount();
            // Blocks repeat taps until the row is rebound, when setupClick's setOnClickListener
            // makes the view clickable again.
            this.view.setClickable(false);
        }
    }

    /**
     * Static because it needs no adapter state; the title is the edit-mode text or a normal text
     * formatted with the app's label.
     */
    static class HeaderViewHolder extends RecyclerView.ViewHolder {
        private final TextView title;

        HeaderViewHolder(@NonNull View itemView) {
            super(itemView);
            this.title = itemView.findViewById(R.id.account_manage_accounts_header);
        }

        @SuppressWarnings("checkstyle:LineLength")
        public void bind(boolean editMode) {
            if (editMode) {
                title.setText(itemView.getResources().getString(R.string.phoenix_manage_accounts_edit_mode_header));

            } else {
                title.setText(itemView.getResources().getString(R.string.phoenix_manage_accounts_header, PhoenixUtils.getAppLabel(itemView.getContext())));
            }
        }
    }

    /**
     * Does nothing unless edit mode is on; otherwise clears the flag, hides the tooltip and
     * rebinds every row so toggles and the add row return.
     */
    public void exitEditMode() {
        if (!this.editMode) {
            return;
        }
        this.editMode = false;
        this.toolTipWindow.dismiss();
        notifyDataSetChanged();
    }

    public void enterEditMode() {
        if (this.editMode) {
            return;
        }
        // Resetting tooltipShown lets the next rebind show the remove tooltip again.
        this.editMode = true;
        this.tooltipShown = false;
        notifyDataSetChanged();
    }
}
