/*
 * Feeds a RecyclerView with account rows for two hosts, selected by AdapterType. The switcher host
 * is always expanded and shows check marks. The sidebar host's arrow or row tap toggles between
 * two states: a collapsed one with the active row plus the account-key row, and an expanded one
 * with every account, then manage-accounts and, when the current account is listed, account-key.
 * onAttachedToRecyclerView must run before counting or binding, because it sets appContext, sorts
 * the list so the current account sits at index 0, and chooses expansion, extra rows and
 * arrow/check visibility. getItemCount recomputes extraViewTypes, which getItemViewType then
 * indexes for the rows after the accounts. Taps go to the weakly held AccountTapListener, and a
 * tap on an inactive row makes that account current and re-sorts the list.
 */
package com.quatador.mobile.platform.phoenix.core;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.PorterDuff;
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

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/*
Adapter for both AccountSwitcher and AccountSidebarFragment
For AccountSwitcher: always fully expanded, arrow gone
For AccountSidebarFragment: Toggle arrow to expand/collapse. No inactive accounts when collapsed.
*/
public class AccountSwitcherAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final String TAG = "AccountSwitcherAdapter";

    // view types
    private static final int ACTIVE = 1;
    /**
     * These values serve both as RecyclerView view types and as entries of the view-type arrays
     * below; onCreateViewHolder throws for any other value.
     */
    private static final int MANAGE_ACCOUNTS = 2;
    private static final int INACTIVE = 3;
    private static final int ACCOUNT_KEY = 4;
    private static final int SIGN_IN = 5;

    /**
     * Sorted by sortAccounts on attach and on updateAccounts, so index 0 is the current account
     * whenever it is present; position-based binding relies on this order.
     */
    private List<IAccount> accounts;

    // used when expanded
    private int[] extraViewTypes;

    /**
     * Collapsed rows: position 0 is ACTIVE and position 1 is ACCOUNT_KEY, both bound to
     * accounts.get(0), so a collapsed list has two rows whatever the list size.
     */
    private static final int[] COLLAPSED_VIEW_TYPES = {ACTIVE, ACCOUNT_KEY};
    /**
     * Used only when the account list is empty: a single sign-in row.
     */
    private static final int[] EMPTY_VIEW_TYPES = {SIGN_IN};

    // determines behavior of this adapter, depending on caller. Either AccountSwitcher or AccountSidebarFragment
    public enum AdapterType {ACCOUNT_SWITCHER, ACCOUNT_SIDEBAR_FRAGMENT};
    /**
     * Fixed at construction; it selects the inflated layouts, the initial expansion, and whether
     * the arrow or the check mark shows on the active row.
     */
    private AdapterType adapterType;

    // toggled expanded/collapsed
    private boolean expanded;

    /**
     * Null until onAttachedToRecyclerView; CurrentAccount lookups and the view holders' string
     * loading read it.
     */
    private Context appContext;

    /**
     * Held weakly so the adapter does not keep the listener alive; every click handler checks both
     * the reference and its referent for null before calling.
     */
    WeakReference<AccountTapListener> listener;

    // visibility of arrow button and check mark
    private int arrowVisibility;
    /**
     * Copied into each active row on bind: the switcher shows the check mark and hides the arrow,
     * and the sidebar does the reverse.
     */
    private int accountCheckVisibility;


    /**
     * The list is stored as passed and is sorted only once the adapter is attached.
     */
    AccountSwitcherAdapter(List<IAccount> accounts, AdapterType adapterType) {
        super();
        this.accounts = accounts;
        this.adapterType = adapterType;
    }

    @Override
    public int getItemCount() {
        int itemCount = 0;

        if (accounts.size() > 0) {
            // the account key item is only shown when the current account is in the list
            if (isCurrentAccountMissing()) {
                // Without the current account in the list, only manage-accounts follows the
                // account rows.
                extraViewTypes = new int[]{MANAGE_ACCOUNTS};
            } else {
                extraViewTypes = new int[]{MANAGE_ACCOUNTS, ACCOUNT_KEY};
            }

            if (expanded) {
                // Example: 3 accounts with the current one present gives 3 + 2 = 5 rows, with
                // positions 0-2 for accounts, 3 for manage accounts and 4 for account key.
                itemCount = accounts.size() + extraViewTypes.length;
            } else {
                // Collapsed always reports two rows, even for a one-account list.
                itemCount = COLLAPSED_VIEW_TYPES.length;
            }

            return itemCount;

        } else {
            // An empty list shows one sign-in row.
            itemCount = EMPTY_VIEW_TYPES.length;
        }

        return itemCount;
    }

    @Override
    public int getItemViewType(int position) {
        if (accounts.size() > 0) {
            if (expanded) {
                // Account rows are typed by comparing each user name with the stored current name,
                // ignoring case; with the current account sorted to index 0, that row is ACTIVE
                // and the rest are INACTIVE.
                if (position < accounts.size()) {

                    if (CurrentAccount.get(appContext) != null &&
                            CurrentAccount.get(appContext).equalsIgnoreCase(accounts.get(position).getUserName())) {
                        return ACTIVE;
                    } else {
                        return INACTIVE;
                    }
                } else {
                    // Positions past the accounts index extraViewTypes as last computed by
                    // getItemCount; with 3 accounts, position 4 maps to extraViewTypes[1].
                    return extraViewTypes[position - accounts.size()];
                }
            } else {
                // Collapsed positions map straight onto COLLAPSED_VIEW_TYPES, so only positions 0
                // and 1 are valid.
                return COLLAPSED_VIEW_TYPES[position];
            }

        } else {
            return EMPTY_VIEW_TYPES[position];
        }
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull final RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // The application context avoids holding the hosting activity. It must be set before the
        // sort below, because isCurrentAccount reads CurrentAccount through it.
        appContext = recyclerView.getContext().getApplicationContext();
        // Sorts a copy so that the current account comes first.
        accounts = sortAccounts(accounts);

        // set up arrow/check mark visibility and expansion status, depending on adapterType.
        if (adapterType == AdapterType.ACCOUNT_SWITCHER) {
            // The switcher is always expanded. getItemCount recomputes this array on each call and
            // adds ACCOUNT_KEY when the current account is listed.
            expanded = true;
            extraViewTypes = new int[]{MANAGE_ACCOUNTS};
            arrowVisibility = View.GONE;
            accountCheckVisibility = View.VISIBLE;
        } else {
            // The sidebar starts collapsed only when the current account is in the list; otherwise
            // it starts expanded so every account shows.
            if (!isCurrentAccountMissing()) {
                // the account key item is only shown when the current account is in the list
                extraViewTypes = new int[]{MANAGE_ACCOUNTS, ACCOUNT_KEY};
                expanded = false;
            } else {
                extraViewTypes = new int[]{MANAGE_ACCOUNTS};
                expanded = true;
            }
            arrowVisibility = View.VISIBLE;
            accountCheckVisibility = View.GONE;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Binding is by position: ACTIVE and INACTIVE rows use the account at the same index,
        // while the account-key row always uses index 0, the current account after sorting.
        // Manage-accounts and sign-in rows take no data.
        int viewType = holder.getItemViewType();
        if (viewType == ACTIVE) {
            ((ActiveAccountViewHolder) holder).bind(accounts.get(position));
        } else if (viewType == ACCOUNT_KEY) {
            ((AccountKeyViewHolder) holder).setAccount(accounts.get(0));
        } else if (viewType == INACTIVE) {
            ((InactiveAccountViewHolder) holder).bind(accounts.get(position));
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder returnHolder;
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View v;
        // Each view type inflates either a sidebar layout or a switcher layout. Account key and
        // manage accounts share the action-item layout and differ only in the holder, which sets
        // the text, icon and click behavior.
        switch (viewType) {
            case ACTIVE:
                if (adapterType == AdapterType.ACCOUNT_SIDEBAR_FRAGMENT) {
                    v = layoutInflater.inflate(com.quatador.mobile.switcher.R.layout.phoenix_sidebar_viewholder_active, parent, false);
                } else {
                    v = layoutInflater.inflate(com.quatador.mobile.switcher.R.layout.phoenix_viewholder_active, parent, false);
                }
                returnHolder = new ActiveAccountViewHolder(v);
                break;
            case INACTIVE:
                if (adapterType == AdapterType.ACCOUNT_SIDEBAR_FRAGMENT) {
                    v = layoutInflater.inflate(com.quatador.mobile.switcher.R.layout.phoenix_sidebar_viewholder_inactive, parent, false);
                } else {
                    v = layoutInflater.inflate(com.quatador.mobile.switcher.R.layout.phoenix_viewholder_inactive, parent, false);
                }
                returnHolder = new InactiveAccountViewHolder(v);
                break;
            case ACCOUNT_KEY:
                if (adapterType == AdapterType.ACCOUNT_SIDEBAR_FRAGMENT) {
                    v = layoutInflater.inflate(com.quatador.mobile.switcher.R.layout.phoenix_sidebar_viewholder_action_item, parent, false);
                } else {
                    v = layoutInflater.inflate(com.quatador.mobile.switcher.R.layout.phoenix_viewholder_action_item, parent, false);
                }
                returnHolder = new AccountKeyViewHolder(v);
                break;
            case MANAGE_ACCOUNTS:
                if (adapterType == AdapterType.ACCOUNT_SIDEBAR_FRAGMENT) {
                    v = layoutInflater.inflate(com.quatador.mobile.switcher.R.layout.phoenix_sidebar_viewholder_action_item, parent, false);
                } else {
                    v = layoutInflater.inflate(com.quatador.mobile.switcher.R.layout.phoenix_viewholder_action_item, parent, false);
                }
                returnHolder = new ManageAccountsViewHolder(v);
                break;
            case SIGN_IN:
                if (adapterType == AdapterType.ACCOUNT_SIDEBAR_FRAGMENT) {
                    v = layoutInflater.inflate(com.quatador.mobile.switcher.R.layout.phoenix_sidebar_viewholder_signin, parent, false);
                } else {
                    v = layoutInflater.inflate(com.quatador.mobile.switcher.R.layout.phoenix_viewholder_signin, parent, false);
                }
                returnHolder = new SignInViewHolder(v);
                break;
            default:
                // Reached only for a value outside the five view-type constants.
                throw new IllegalArgumentException("Invalid View Type");
        }

        return returnHolder;
    }

    void updateAccounts(List<IAccount> newAccounts) {
        // Re-sorts into a new list, then rebinds every row; this also makes getItemCount recompute
        // the extra rows.
        this.accounts = sortAccounts(newAccounts);
        notifyDataSetChanged();
    }

    void toggleExpanded() {
        // Changes only the flag; callers must notify the adapter so rows are re-counted, as
        // onArrowClicked does.
        expanded = !expanded;
    }

    private boolean isCurrentAccountMissing() {
        // True when no current name is stored, or when the account AuthManager returns for that
        // name is not found by the list's contains check.
        return CurrentAccount.get(appContext) == null || !accounts.contains(AuthManager.getInstance(appContext).getAccount(CurrentAccount.get(appContext)));
    }

    void setListener(AccountTapListener listener) {
        // Replaces any previously set listener.
        this.listener = new WeakReference<>(listener);
    }

    /**
     * Orders accounts by user name, ignoring case; accounts without a user name come first.
     */
    private int compareAccounts(IAccount account1, IAccount account2) {
        if (account1.getUserName() == null && account2.getUserName() != null) {
            return -1;
        } else if (account1.getUserName() != null && account2.getUserName() == null) {
            return 1;
        } else if (account1.getUserName() == null && account2.getUserName() == null) {
            return 0;
        } else {
            // When both names are present they are ordered ignoring case, so "Alice" comes before
            // "bob"; a null name sorts ahead of any non-null one.
            return (account1.getUserName()).compareToIgnoreCase(account2.getUserName());
        }
    }

    /**
     * Make sure that the current account shows at the top of list
     * @return a new sorted list
     */
    @VisibleForTesting
    List<IAccount> sortAccounts(List<IAccount> accountsToSort) {
        // The copy leaves the caller's list in its original order.
        List<IAccount> newAccounts = new ArrayList<>(accountsToSort);
        if (accountsToSort.size() > 0) {
            // The comparator puts a current account ahead of the other account and orders the rest
            // by name. Example with current "bob": [carl, Bob, amy] becomes [Bob, amy, carl].
            Collections.sort(newAccounts, (account1, account2) -> {
                if (isCurrentAccount(account1)) {
                    return -1;
                } else if (isCurrentAccount(account2)) {
                    return 1;
                } else {
                    return compareAccounts(account1, account2);
                }
            });
        }
        return newAccounts;
    }

    /**
     * check whether the given account is the current account
     *
     * @param account account to check
     * @return true if the account is the current account
     */
    private boolean isCurrentAccount(@NonNull IAccount account) {
        String currentAccountName = CurrentAccount.get(appContext);
        if (currentAccountName == null) {
            // With no stored name, no account counts as current.
            return false;
        }
        // Matching ignores case, and a null user name never matches.
        return (currentAccountName.equalsIgnoreCase(account.getUserName()));
    }

    /**
     * The single row shown for an empty list. Only the text view, not the whole row, takes the tap
     * that reports onTapSignIn.
     */
    class SignInViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private final TextView signInText;

        SignInViewHolder(View itemView) {
            super(itemView);
            signInText = itemView.findViewById(com.quatador.mobile.switcher.R.id.account_sign_in);
            String signIn = appContext.getString(com.quatador.mobile.switcher.R.string.phoenix_sign_in);
            String signUp = appContext.getString(com.quatador.mobile.switcher.R.string.phoenix_sign_up);
            // The visible text joins both strings with a slash, while the content description
            // joins them with a space.
            signInText.setText(String.format("%1$s / %2$s", signIn, signUp));
            signInText.setContentDescription(signIn + " " + signUp);
            signInText.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Does nothing when no listener was set or it has been collected.
            if (listener != null && listener.get() != null) {
                listener.get().onTapSignIn();
            }
        }
    }

    /**
     * Fixed row after the accounts in expanded mode; the whole row is clickable and reports
     * onTapManageAccount.
     */
    class ManageAccountsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ManageAccountsViewHolder(View itemView) {
            super(itemView);
            final TextView menuItem = itemView.findViewById(com.quatador.mobile.switcher.R.id.yahoo_account_txt_menu_item);
            menuItem.setText(appContext.getString(com.quatador.mobile.switcher.R.string.phoenix_manage_accounts));
            ImageView manageAccountIcon = itemView.findViewById(com.quatador.mobile.switcher.R.id.yahoo_account_img_icon);
            manageAccountIcon.setImageResource(R.drawable.phoenix_manage_account_icon);
            itemView.setOnClickListener(this);
            // The divider takes the theme's switcher divider color, applied over its background
            // drawable with SRC_ATOP.
            int dividerColor = UiUtils.ThemeUtils.resolveThemeAttribute(manageAccountIcon.getContext(),
                    R.attr.phoenixSwitcherDividerColor).data;
            View viewHolderBottomDivider = itemView.findViewById(com.quatador.mobile.switcher.R.id.yahoo_account_divider_bottom);
            viewHolderBottomDivider.getBackground().setColorFilter(dividerColor, PorterDuff.Mode.SRC_ATOP);

        }

        @Override
        public void onClick(View v) {
            if (listener != null && listener.get() != null) {
                listener.get().onTapManageAccount();
            }
        }
    }

    /**
     * Row bound to the account at index 0. Tapping it reports onTapInvalidAccount with the user
     * name when that account is inactive, and onTapAccountKey otherwise.
     */
    class AccountKeyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private IAccount account;

        AccountKeyViewHolder(View itemView) {
            super(itemView);
            final TextView menuItem = itemView.findViewById(com.quatador.mobile.switcher.R.id.yahoo_account_txt_menu_item);
            menuItem.setText(appContext.getString(com.quatador.mobile.switcher.R.string.phoenix_account_key));
            ImageView accountKeyIcon = itemView.findViewById(com.quatador.mobile.switcher.R.id.yahoo_account_img_icon);
            accountKeyIcon.setImageResource(R.drawable.phoenix_account_key_icon);
            itemView.setOnClickListener(this);
            int dividerColor = UiUtils.ThemeUtils.resolveThemeAttribute(accountKeyIcon.getContext(),
                    R.attr.phoenixSwitcherDividerColor).data;
            View viewHolderBottomDivider = itemView.findViewById(com.quatador.mobile.switcher.R.id.yahoo_account_divider_bottom);
            // The switcher hides this row's bottom divider, and the sidebar tints it like the
            // manage-accounts row.
            if (adapterType == AdapterType.ACCOUNT_SWITCHER) {
                // for AccountSwitcher, remove bottom divider line of this view holder
                viewHolderBottomDivider.setVisibility(View.GONE);
            } else {
                viewHolderBottomDivider.getBackground().setColorFilter(dividerColor, PorterDuff.Mode.SRC_ATOP);
            }
        }

        /**
         * onClick reads this field, so onBindViewHolder sets it on every bind.
         */
        void setAccount(IAccount account) {
            this.account = account;
        }

        @Override
        public void onClick(View v) {
            if (listener != null && listener.get() != null) {
                if (!account.isActive()) {
                    listener.get().onTapInvalidAccount(account.getUserName());
                    return;
                }
                listener.get().onTapAccountKey(account);
            }
        }
    }

    /**
     * Row for the current account: names, profile image, info button, an alert icon for an
     * inactive account, and, depending on AdapterType, either a check mark or an arrow that
     * toggles expansion.
     */
    class ActiveAccountViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private final TextView nameText;
        final ImageView profileImage;
        final TextView emailText;
        final TextView infoButton;
        final ImageView alertImage;
        final ImageView arrowImage;
        final ImageView checkMark;
        /**
         * Weak reference to the inflating context; bind does nothing once that context has been
         * collected.
         */
        WeakReference<Context> contextRef;

        @VisibleForTesting
        IAccount account;
        private LinearLayout namesLayout;
        /**
         * Created on the first animateArrow call and reused afterwards, so repeated taps restart
         * the same animator.
         */
        private ObjectAnimator arrowAnimator;
        private View rootView;

        ActiveAccountViewHolder(View itemView) {
            super(itemView);
            contextRef = new WeakReference<Context>(itemView.getContext());
            nameText = itemView.findViewById(com.quatador.mobile.switcher.R.id.account_name);
            emailText = itemView.findViewById(com.quatador.mobile.switcher.R.id.account_email);
            profileImage = itemView.findViewById(com.quatador.mobile.switcher.R.id.account_profile_image);
            checkMark = itemView.findViewById(com.quatador.mobile.switcher.R.id.account_check_mark);
            arrowImage = itemView.findViewById(com.quatador.mobile.switcher.R.id.account_arrow);
            rootView = itemView;
            infoButton = itemView.findViewById(com.quatador.mobile.switcher.R.id.account_info);
            alertImage = itemView.findViewById(com.quatador.mobile.switcher.R.id.account_alert);
            namesLayout = itemView.findViewById(com.quatador.mobile.switcher.R.id.account_names);
            infoButton.setOnClickListener(this);
            View viewHolderBottomDivider = itemView.findViewById(com.quatador.mobile.switcher.R.id.viewholder_bottom_divider);
        }

        /**
         * The primary line prefers the display name, then the nickname, then the user name. The
         * second line shows the user name unless it is already the primary text; in that case it
         * is made INVISIBLE and keeps its space.
         */
        private void bindNames(IAccount currentAccount) {
            String username = currentAccount.getUserName();
            String name = currentAccount.getDisplayName();
            emailText.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(name)) {
                nameText.setText(name);
                emailText.setText(username);
            } else if (!TextUtils.isEmpty(currentAccount.getNickname())) {
                nameText.setText(currentAccount.getNickname());
                emailText.setText(username);
            } else {
                nameText.setText(username);
                emailText.setVisibility(View.INVISIBLE);
            }
        }

        void bind(IAccount currentAccount) {
            // A row with no account, an empty user name or a collected context keeps whatever it
            // showed from an earlier bind.
            if (currentAccount != null && !TextUtils.isEmpty(currentAccount.getUserName()) && contextRef.get() != null) {
                checkMark.setVisibility(accountCheckVisibility);
                arrowImage.setVisibility(arrowVisibility);
                arrowImage.setOnClickListener(this);

                account = currentAccount;

                bindNames(currentAccount);

                // Fill the profile image
                ImageLoader.loadImageIntoView(AccountNetworkAPI.getInstance(contextRef.get()).getOkHttpClient(),
                        contextRef.get(), account.getImageUri(), profileImage);

                // These params are edited in place below; START_OF ends the names before whichever
                // end icon applies.
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) namesLayout.getLayoutParams();

                rootView.setOnClickListener(this);
                // The accessibility text is the user name, a comma, then the localized
                // select-account phrase.
                rootView.setContentDescription(currentAccount.getUserName() + "," + itemView.getContext().getString(R.string.phoenix_accessibility_select_account));
                // Runs the 200 ms rotation on each bind: from 0 to 180 degrees when expanded, and
                // from 180 to 360 when collapsed.
                animateArrow();

                // An inactive account shows the alert icon for either AdapterType. Otherwise the
                // names end at the arrow in the sidebar, or at the check mark in the switcher.
                if (!currentAccount.isActive()) {
                    alertImage.setVisibility(View.VISIBLE);
                    layoutParams.addRule(RelativeLayout.START_OF, com.quatador.mobile.switcher.R.id.account_alert);
                } else if (adapterType == AdapterType.ACCOUNT_SIDEBAR_FRAGMENT) {
                    alertImage.setVisibility(View.GONE);
                    layoutParams.addRule(RelativeLayout.START_OF, com.quatador.mobile.switcher.R.id.account_arrow);
                } else {
                    alertImage.setVisibility(View.GONE);
                    layoutParams.addRule(RelativeLayout.START_OF, com.quatador.mobile.switcher.R.id.account_check_mark);
                }

                alertImage.setOnClickListener(this);
            }
        }

        @Override
        public void onClick(View v) {
            // Order matters here. The arrow toggles even for an inactive account, while any other
            // tap on an inactive account reports onTapInvalidAccount and stops. For an active
            // account, the info button reports onTapAccountInfo and a row tap toggles only in the
            // sidebar.
            if (v == arrowImage) {
                onArrowClicked();
            } else if (!account.isActive()) {
                if (listener != null && listener.get() != null) {
                    listener.get().onTapInvalidAccount(account.getUserName());
                }
                return;
            } else if (v == infoButton) {
                if (listener != null && listener.get() != null) {
                    listener.get().onTapAccountInfo(account);
                }
            } else if (adapterType == AdapterType.ACCOUNT_SIDEBAR_FRAGMENT
                        && v == rootView) {
                onArrowClicked();
            }
        }

        /**
         * Flips the shared expanded flag, rebinds every row so counts and types are recomputed,
         * then rotates this row's arrow.
         */
        private void onArrowClicked() {
            toggleExpanded();
            notifyDataSetChanged();
            animateArrow();
        }
        private void animateArrow() {
            // Expanded starts at 0 degrees and collapsed at 180; each run turns the arrow a
            // further 180 degrees.
            float startAngle = expanded ? 0f : 180f;
            if (arrowAnimator == null) {
                arrowAnimator = ObjectAnimator.ofFloat(arrowImage, "rotation", startAngle, startAngle + 180f);
                arrowAnimator.setDuration(200);
            } else {
                arrowAnimator.setFloatValues(startAngle, startAngle + 180f);
            }

            arrowAnimator.start();
        }

    }

    /**
     * Row for each non-current account in expanded mode; tapping an active one makes it the
     * current account.
     */
    class InactiveAccountViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final TextView nameText;
        final ImageView profileImage;
        final TextView emailText;
        final ImageView alertImage;
        @VisibleForTesting
        IAccount account;
        WeakReference<Context> contextRef;
        private LinearLayout namesLayout;
        private View itemRoot;

        InactiveAccountViewHolder(View itemView) {
            super(itemView);
            contextRef = new WeakReference<Context>(itemView.getContext());
            nameText = itemView.findViewById(com.quatador.mobile.switcher.R.id.account_name);
            emailText = itemView.findViewById(com.quatador.mobile.switcher.R.id.account_email);
            profileImage = itemView.findViewById(com.quatador.mobile.switcher.R.id.account_profile_image);
            alertImage = itemView.findViewById(com.quatador.mobile.switcher.R.id.account_alert);
            namesLayout = itemView.findViewById(com.quatador.mobile.switcher.R.id.account_names);
            itemRoot = itemView;
            View viewHolderBottomDivider = itemView.findViewById(com.quatador.mobile.switcher.R.id.viewholder_bottom_divider);


        }

        /**
         * Uses the same name choice as the active row: display name, then nickname, then the user
         * name alone with the second line invisible.
         */
        private void bindNames(IAccount currentAccount) {
            // Asumming username always will be valid value, bind names.
            String username = currentAccount.getUserName();
            String name = currentAccount.getDisplayName();
            emailText.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(name)) {
                nameText.setText(name);
                emailText.setText(username);
            } else if (!TextUtils.isEmpty(currentAccount.getNickname())) {
                nameText.setText(currentAccount.getNickname());
                emailText.setText(username);
            } else {
                nameText.setText(username);
                emailText.setVisibility(View.INVISIBLE);
            }
        }

        void bind(IAccount currentAccount) {
            // A row with no account, an empty user name or a collected context is left as
            // previously bound.
            if (currentAccount != null && !TextUtils.isEmpty(currentAccount.getUserName()) && contextRef.get() != null) {
                account = currentAccount;

                bindNames(currentAccount);

                // Get the profile image
                ImageLoader.loadImageIntoView(AccountNetworkAPI.getInstance(contextRef.get()).getOkHttpClient(),
                        contextRef.get(), account.getImageUri(), profileImage);

                itemRoot.setOnClickListener(this);
                itemRoot.setContentDescription(currentAccount.getUserName() + "," + itemView.getContext().getString(R.string.phoenix_accessibility_select_account));

                // Hide the alert icon if the account is valid
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) namesLayout.getLayoutParams();
                // Inactive accounts show the alert and end the names before it; otherwise the
                // names align to the end of the row's holder view.
                if (!currentAccount.isActive()) {
                    alertImage.setVisibility(View.VISIBLE);
                    layoutParams.addRule(RelativeLayout.START_OF, com.quatador.mobile.switcher.R.id.account_alert);
                } else {
                    alertImage.setVisibility(View.GONE);
                    layoutParams.addRule(RelativeLayout.ALIGN_END, com.quatador.mobile.switcher.R.id.inactive_account_holder);
                }

                alertImage.setOnClickListener(this);
            }
        }

        @Override
        public void onClick(View v) {
            // The position is read at tap time because the list may have been re-sorted since
            // bind; NO_POSITION skips the switch.
            int accountPosition = getAdapterPosition();

            if (!account.isActive()) {
                if (listener != null && listener.get() != null) {
                    listener.get().onTapInvalidAccount(account.getUserName());
                }
                return;
            } else if (accountPosition != RecyclerView.NO_POSITION) {
                // Stores the tapped account's user name as current, then re-sorts so it moves to
                // index 0 and becomes the ACTIVE row; the listener is called after the list has
                // changed.
                CurrentAccount.set(contextRef.get(), accounts.get(accountPosition).getUserName());
                // Both extras apply because the new current account is in the list; getItemCount
                // recomputes them on its next call anyway.
                extraViewTypes = new int[] {MANAGE_ACCOUNTS, ACCOUNT_KEY};
                updateAccounts(accounts);
                if (listener != null && listener.get() != null) {
                    listener.get().onTapAccount(account);
                }
            }
        }
    }
}
