/*
 * Supplies the account picker's list: a header row, one row per stored account sorted by
 * PhoenixUtils.sortAccounts, and a final add-account row. Accounts are read from the auth manager
 * when the adapter is built and again on each notifyAccountSetChanged. A read that finds no
 * accounts triggers Callback.onNoAccountsFound. Taps on rows are reported through Callback, and
 * account rows also report their adapter position.
 */
package com.quatador.mobile.platform.phoenix.core;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.yahoo.mobile.client.share.util.Util;

import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;

public class AccountPickerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Row types returned by getItemViewType and switched on in onCreateViewHolder.
     */
    protected static final int TYPE_HEADER_ITEM = 0;
    protected static final int TYPE_ACCOUNT_ITEM = 1;
    protected static final int TYPE_ADD_ACCOUNT_ITEM = 2;
    private AuthManager authManager;
    /**
     * Passed to each account and add-account view holder when it is created.
     */
    private Callback callback;

    /**
     * Replaced by a new list on every load, so it is non-null once the constructor has run.
     */
    private List<IAccount> accounts;

    public interface Callback {
        void onAccountSelected(int position, IAccount account);
        void onAddAccount();
        void onNoAccountsFound();
    }

    AccountPickerAdapter(@NonNull Callback callback, @NonNull IAuthManager manager) {
        this.callback = callback;
        // The cast means the manager must be the concrete AuthManager.
        this.authManager = (AuthManager) manager;
        // Loads during construction, so onNoAccountsFound can fire before the adapter is attached
        // to any RecyclerView.
        loadAccounts();
    }

    private void loadAccounts() {
        final List<IAccount> accountList = authManager.getAllAccountSessions();
        accounts = new ArrayList<>();
        // A null or empty result leaves the list empty but still notifies, so only the header and
        // add-account rows are shown.
        if (Util.isEmpty(accountList)) {
            callback.onNoAccountsFound();
        } else {
            accounts.addAll(accountList);
            PhoenixUtils.sortAccounts(accounts);
        }
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        switch (viewType) {
            case TYPE_HEADER_ITEM:
                return new HeaderViewHolder(
                        LayoutInflater.from(viewGroup.getContext())
                                .inflate(R.layout.manage_accounts_list_item_header, viewGroup, false));
            case TYPE_ACCOUNT_ITEM:
                return new AccountViewHolder(
                        LayoutInflater.from(viewGroup.getContext())
                                .inflate(R.layout.account_picker_list_item_account, viewGroup, false), callback);
            case TYPE_ADD_ACCOUNT_ITEM:
                return new AddAccountViewHolder(
                        LayoutInflater.from(viewGroup.getContext())
                                .inflate(R.layout.manage_accounts_list_item_add_account, viewGroup, false), callback);
            default:
                // getItemViewType only produces the three types above.
                throw new IllegalArgumentException("view type not defined");
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The header needs no binding because its text is set in its constructor.
        if (holder instanceof AccountViewHolder) {
            ((AccountViewHolder) holder).bind(getAccountAt(position));
        } else if (holder instanceof AddAccountViewHolder) {
            ((AddAccountViewHolder) holder).bind();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is the header, positions 1 to n are accounts, and n+1 is the add row. With 3
        // accounts: 0 is the header, 1 to 3 are accounts, and 4 is the add row.
        if (position == 0) {
            return TYPE_HEADER_ITEM;
        } else if (position == accounts.size() + 1) {
            return TYPE_ADD_ACCOUNT_ITEM;
        } else {
            return TYPE_ACCOUNT_ITEM;
        }
    }

    @Override
    public int getItemCount() {
        // Two rows beyond the accounts, for the header and the add row; 3 accounts give 5 items.
        return getAccountCount() + 2;
    }

    private IAccount getAccountAt(int position) {
        // Subtracts one for the header, so position 1 maps to list index 0.
        return accounts.get(position - 1);
    }

    public int getAccountCount() {
        if(!Util.isEmpty(accounts)) {
            return accounts.size();
        } else {
            return 0;
        }
    }

    /**
     * A full reload and whole-list notify, with no diffing.
     */
    public void notifyAccountSetChanged() {
        loadAccounts();
    }

    static class HeaderViewHolder extends RecyclerView.ViewHolder {
        private final TextView headerText;

        HeaderViewHolder(View headerView) {
            super(headerView);
            this.headerText = headerView.findViewById(R.id.account_manage_accounts_header);
            // The header text is formatted with the host app's label.
            this.headerText.setText(
                    headerView.getResources().getString(R.string.phoenix_manage_accounts_header, PhoenixUtils.getAppLabel(headerView.getContext()))
            );
        }
    }

    class AccountViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        protected Context context;
        protected Callback callback;
        private final TextView displayNameView;
        private final TextView usernameView;
        private final ImageView profileImageView;
        private View rowView;
        private AccountSession account;

        AccountViewHolder(View rowView, Callback callback) {
            super(rowView);
            this.context = rowView.getContext();
            this.displayNameView = rowView.findViewById(R.id.account_display_name);
            this.usernameView = rowView.findViewById(R.id.account_username);
            this.profileImageView = rowView.findViewById(R.id.account_profile_image);
            this.callback = callback;
            this.rowView = rowView;
        }

        private void bindNames(final IAccount iAccount) {
            final String userName = iAccount.getUserName();
            final String displayName = UiUtils.getDisplayNameOrNickname(iAccount);

            // Without a display name, the username goes in the main slot and the second line is
            // hidden with INVISIBLE, which keeps its space in the layout.
            if (Util.isEmpty(displayName)) {
                this.displayNameView.setText(userName);
                this.usernameView.setVisibility(View.INVISIBLE);
            } else {
                this.displayNameView.setText(displayName);
                this.usernameView.setText(userName);
                this.usernameView.setVisibility(View.VISIBLE);
            }
        }

        public void bind(IAccount iAccount) {
            // The cast means every bound account must be an AccountSession.
            this.account = (AccountSession) iAccount;

            bindNames(iAccount);

            OkHttpClient okHttpClient = AccountNetworkAPI.getInstance(context).getOkHttpClient();
            ImageLoader.loadImageIntoView(okHttpClient, context, account.getImageUri(), profileImageView);
            rowView.setOnClickListener(this);

            // set accessibility
            rowView.setContentDescription(iAccount.getUserName() + "," + itemView.getContext().getString(R.string.phoenix_accessibility_select_account));
        }

        @Override
        public void onClick(View v) {
            // Taps are ignored while the holder has no adapter position, such as during removal.
            // The reported position includes the header offset, so the first account is position
            // 1.
            if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                this.callback.onAccountSelected(this.getAdapterPosition(), account);
            }
        }
    }

    class AddAccountViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final Callback callback;
        private View addAccountView;

        AddAccountViewHolder(View addAccountView, Callback callback) {
            super(addAccountView);
            this.callback = callback;
            this.addAccountView = addAccountView;
        }

        void bind() {
            // The listener is set on every bind, and setting a click listener makes the view
            // clickable again after onClick disabled it.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            this.callback.onAddAccount();
            // Disabling the row after one tap stops repeated taps from starting several sign-ins,
            // until the row is bound again.
            addAccountView.setClickable(false);
        }
    }
}
