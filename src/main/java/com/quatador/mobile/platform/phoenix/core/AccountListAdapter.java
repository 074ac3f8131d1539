/*
 * Feeds a RecyclerView account picker with one row per account, then an add-account row, then a
 * manage-accounts row unless the list was opened from a QR scan. The account list is copied and
 * sorted when the adapter is attached and again on every updateAccounts call. Outside QR mode the
 * current account sorts first; after that, accounts sort by user name. isCurrentAccount reads
 * CurrentAccount with the context captured in onAttachedToRecyclerView, so sorting and view-type
 * choice depend on attach having run. Row taps go to an AccountTapListener held weakly, and
 * tapping a non-current account makes it current and re-sorts the list.
 */
package com.quatador.mobile.platform.phoenix.core;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;
import androidx.recyclerview.widget.RecyclerView;

import com.quatador.mobile.switcher.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class AccountListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Application context, set in onAttachedToRecyclerView and null before that. Every
     * current-account lookup and every profile image load uses it.
     */
    @VisibleForTesting Context context;
    /**
     * Replaced by a sorted copy on attach and in updateAccounts. Adapter positions 0 to size-1
     * index straight into this list.
     */
    private List<IAccount> accounts;
    /**
     * Held weakly so the adapter does not keep the listener alive. Every caller checks both the
     * reference and its referent before forwarding a tap.
     */
    private WeakReference<AccountTapListener> listener;
    /**
     * True only for TriggerEvent.QR_CODE_SCAN. In that mode the manage row is dropped,
     * current-first ordering and the current-account layout are off, info and key icons are
     * hidden, and the add row is restyled.
     */
    private boolean fromQrScan;
    /**
     * Number of trailing non-account rows outside QR mode: the add-account row plus the
     * manage-accounts row.
     */
    private static final int DEFAULT_ACCOUNTS_SIZE = 2;

    /**
     * The list is stored exactly as given; it is only sorted once the adapter is attached.
     */
    AccountListAdapter(List<IAccount> accounts, AccountListDialogFragment.TriggerEvent source) {
        this.accounts = accounts;
        this.fromQrScan = source == AccountListDialogFragment.TriggerEvent.QR_CODE_SCAN;
    }

    @Override
    public int getItemCount() {
        // Example: 3 accounts give 4 rows in QR mode (accounts plus add) and 5 otherwise (accounts
        // plus add and manage).
        return fromQrScan ? accounts.size() + 1 : accounts.size() + DEFAULT_ACCOUNTS_SIZE;
    }

    // View types: 0 current account, 1 other account, 3 add account, 4 manage accounts
    @Override
    public int getItemViewType(int position) {
        // Positions below accountsLen are accounts, the next position is the add row, and the one
        // after is the manage row. The manage row only exists outside QR mode, because
        // getItemCount stops one row earlier in QR mode.
        int accountsLen = accounts.size();

        if (position == accountsLen) {
            return 3;
        } else if (position == accountsLen + 1) {
            return 4;
        } else if (isCurrentAccount(accounts.get(position)) && !fromQrScan) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // The context must be stored before sortAccounts runs, because the sort comparator calls
        // isCurrentAccount, which reads it.
        this.context = recyclerView.getContext().getApplicationContext();
        this.accounts = sortAccounts(accounts);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Only account rows bind data; the add and manage rows need nothing beyond what their
        // constructors set up.
        int viewType = holder.getItemViewType();
        if (viewType == 0 || viewType == 1) {
            ((AccountViewHolder) holder).bind(accounts.get(position));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        switch (viewType) {
            case 0:
                holder = new AccountViewHolder(
                    LayoutInflater.from(parent.getContext())
                        .inflate(
                            R.layout.phoenix_account_list_dialog_item_current_account,
                            parent,
                            false
                        )
                );
                break;
            case 1:
                holder = new AccountViewHolder(
                    LayoutInflater.from(parent.getContext())
                        .inflate(
                            R.layout.phoenix_account_list_dialog_item_noncurrent_account,
                            parent,
                            false
                        )
                );
                break;
            case 3:
                holder = new AddAccountViewHolder(
                    LayoutInflater.from(parent.getContext())
                        .inflate(
                            R.layout.phoenix_account_list_dialog_item_add_account,
                            parent,
                            false
                        ),
                    fromQrScan
                );
                break;
            case 4:
                holder = new ManageAccountViewHolder(
                    LayoutInflater.from(parent.getContext())
                        .inflate(
                            R.layout.phoenix_account_list_dialog_item_manage_account,
                            parent,
                            false
                        )
                );
                break;
            default:
                // getItemViewType only ever produces 0, 1, 3 and 4, so any other value is rejected
                // here.
                throw new IllegalArgumentException("view type not defined");
        }
        return holder;
    }

    void setListener(AccountTapListener listener) {
        this.listener = new WeakReference<>(listener);
    }

    void updateAccounts(List<IAccount> accounts) {
        // Positions and view types may both change after a re-sort, so every row is redrawn.
        this.accounts = sortAccounts(accounts);
        this.notifyDataSetChanged();
    }

    @VisibleForTesting
    List<IAccount> sortAccounts(List<IAccount> accounts) {
        // Sorting a new ArrayList leaves the caller's list untouched; an empty input simply
        // returns an empty copy.
        List<IAccount> sortedAccounts = new ArrayList<>(accounts);
        if (!accounts.isEmpty()) {
            Collections.sort(
                sortedAccounts,
                (a1, a2) -> {
                    // current account first, alphabetical
                    if (!fromQrScan) {
                        // A current account sorts ahead of the other one; if both count as
                        // current, a1 wins.
                        if (isCurrentAccount(a1)) {
                            return -1;
                        }
                        if (isCurrentAccount(a2)) {
                            return 1;
                        }
                    }
                    // Example with no current account: user names "bob", null, "Alice" sort to
                    // null, "Alice", "bob".
                    return compareAccounts(a1, a2);
                }
            );
        }
        return sortedAccounts;
    }

    @VisibleForTesting
    int compareAccounts(IAccount a1, IAccount a2) {
        // Accounts without a user name come first; the rest are ordered by user name, ignoring case.
        if (a1.getUserName() == null && a2.getUserName() != null) {
            return -1;
        } else if (a1.getUserName() != null && a2.getUserName() == null) {
            return 1;
        } else if (a1.getUserName() == null && a2.getUserName() == null) {
            return 0;
        } else {
            return a1.getUserName().compareToIgnoreCase(a2.getUserName());
        }
    }

    @VisibleForTesting
    boolean isCurrentAccount(@NonNull IAccount account) {
        // Returns false when no current account is stored. Otherwise it matches on user name
        // ignoring case, and an account with a null user name never matches.
        String currentAccountName = CurrentAccount.get(context);
        if (currentAccountName == null) {
            return false;
        } else {
            return currentAccountName.equalsIgnoreCase(account.getUserName());
        }
    }

    /**
     * One account row. The root view, info icon and key icon all send clicks to onClick, which
     * tells them apart by view identity.
     */
    class AccountViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final TextView displayNameView;
        final TextView usernameView;
        private final ImageView profileImageView;
        final TextView infoView;
        private final ImageView keyView;
        private final ImageView alertView;

        private LinearLayout accountNamesLayout;

        /**
         * Account from the most recent bind; onClick acts on it.
         */
        @VisibleForTesting IAccount account;
        private View rootView;

        AccountViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            rootView.setOnClickListener(this);

            displayNameView = rootView.findViewById(R.id.account_display_name);
            usernameView = rootView.findViewById(R.id.account_username);
            profileImageView = rootView.findViewById(R.id.account_profile_image);
            infoView = rootView.findViewById(R.id.account_info);
            infoView.setOnClickListener(this);
            keyView = rootView.findViewById(R.id.account_key);
            keyView.setOnClickListener(this);
            alertView = rootView.findViewById(R.id.account_alert);
            accountNamesLayout = rootView.findViewById(R.id.account_names);
        }

        /**
         * Forwards the tap only while the listener is still reachable; otherwise the tap is
         * dropped.
         */
        private void handleAccountTap(IAccount account) {
            if (fromQrScan) {
                if (listener != null && listener.get() != null) {
                    listener.get().onTapAccount(account);
                }
            } else {
                if (listener != null && listener.get() != null) {
                    listener.get().onTapAccount(account);
                }
            }
        }

        private void handleInfoTap(IAccount account) {
            if (listener != null && listener.get() != null) {
                listener.get().onTapAccountInfo(account);
            }
        }

        private void handleKeyTap(IAccount account) {
            if (listener != null && listener.get() != null) {
                listener.get().onTapAccountKey(account);
            }
        }

        void bind(IAccount account) {
            this.account = account;
            bindNames(account);
            // Loads the profile image through the shared HTTP client from AccountNetworkAPI, using
            // the adapter's application context.
            ImageLoader.loadImageIntoView(
                AccountNetworkAPI.getInstance(context).getOkHttpClient(),
                context,
                account.getImageUri(),
                profileImageView
            );
            // The existing params are edited and then reassigned. addRule replaces any earlier
            // START_OF anchor, so a recycled row does not keep the previous account's alignment.
            RelativeLayout.LayoutParams alignParams = (RelativeLayout.LayoutParams) accountNamesLayout.getLayoutParams();
            // QR rows hide the info and key icons, leaving only the row tap.
            if (fromQrScan) {
                this.infoView.setVisibility(View.GONE);
                this.keyView.setVisibility(View.GONE);
            }
            if (account.isActive()) {
                // INVISIBLE rather than GONE keeps the alert icon's space reserved, so the names
                // layout can still anchor to the key icon.
                this.alertView.setVisibility(View.INVISIBLE);
                alignParams.addRule(RelativeLayout.START_OF, R.id.account_key);
            } else {
                this.alertView.setVisibility(View.VISIBLE);
                alignParams.addRule(RelativeLayout.START_OF, R.id.account_alert);
            }
            accountNamesLayout.setLayoutParams(alignParams);
        }

        void bindNames(IAccount account) {
            String userName = account.getUserName();
            String displayName = account.getDisplayName();
            // With a null or empty display name, the user name fills the top line and the second
            // line is hidden but keeps its space.
            if (TextUtils.isEmpty(displayName)) {
                this.displayNameView.setText(userName);
                this.usernameView.setVisibility(View.INVISIBLE);
            } else {
                this.displayNameView.setText(displayName);
                this.usernameView.setText(userName);
                this.usernameView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onClick(View v) {
            // For an inactive account every tap, including info and key, becomes
            // onTapInvalidAccount with the user name, and nothing else runs.
            if (!account.isActive()) {
                if (listener != null && listener.get() != null) {
                    listener.get().onTapInvalidAccount(account.getUserName());
                }
                return;
            }

            if (v == infoView) {
                handleInfoTap(account);
            } else if (v == keyView) {
                handleKeyTap(account);
            } else if (fromQrScan) {
                handleAccountTap(account);
            } else if (!isCurrentAccount(account)) {
                // The adapter position indexes the current accounts list to pick the account that
                // becomes current.
                int currentItem = getAdapterPosition();
                IAccount newCurrentAccount = accounts.get(currentItem);
                CurrentAccount.set(context, newCurrentAccount.getUserName());
                // Re-sorting with the new current account moves it to the top and redraws the list
                // before the listener is told.
                updateAccounts(accounts);
                handleAccountTap(account);
            }
        }
    }

    /**
     * Row that starts sign-in. Every click calls onTapSignIn while the listener is reachable.
     */
    class AddAccountViewHolder extends RecyclerView.ViewHolder
        implements View.OnClickListener {

        AddAccountViewHolder(View itemView, Boolean fromQrScan) {
            super(itemView);
            if (fromQrScan) {
                itemView.setBackgroundColor(Color.WHITE);
                ImageView addAccountIcon = itemView.findViewById(R.id.phoenix_add_account);
                addAccountIcon.setImageResource(R.drawable.qr_accounts_add_account);
                // New params replace the inflated ones in QR mode. Each dimension resource is cast
                // to int, which truncates it to whole pixels.
                LinearLayout.LayoutParams addAccountLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                addAccountLayout.setMargins((int) itemView.getContext().getResources().getDimension(R.dimen.oob_add_account_margin_left), (int) itemView.getContext().getResources().getDimension(R.dimen.oob_add_account_margin_top), (int) itemView.getContext().getResources().getDimension(R.dimen.oob_add_account_margin_right), (int) itemView.getContext().getResources().getDimension(R.dimen.oob_add_account_margin_bottom));
                itemView.setLayoutParams(addAccountLayout);
            }

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Start sign-in flow
            if (listener != null && listener.get() != null) {
                listener.get().onTapSignIn();
            }
        }
    }

    /**
     * Row whose every click forwards onTapManageAccount while the listener is reachable.
     */
    class ManageAccountViewHolder extends RecyclerView.ViewHolder
        implements View.OnClickListener {

        ManageAccountViewHolder(View itemView) {
            super(itemView);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (listener != null && listener.get() != null) {
                listener.get().onTapManageAccount();
            }
        }
    }
}
