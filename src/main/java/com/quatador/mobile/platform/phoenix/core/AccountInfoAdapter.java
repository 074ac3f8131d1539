/*
 * Feeds a RecyclerView a flat list of NavEntry rows: entries without a link render as group
 * headers and entries with a link render as clickable items. A click on an item goes to the
 * Callback given at construction, with the link's auth level and href. setItems keeps the caller's
 * list as is, and clearItems empties that list in place. Neither method notifies the view;
 * AccountInfoActivity calls notifyDataSetChanged after setItems.
 */
package com.quatador.mobile.platform.phoenix.core;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.VisibleForTesting;
import androidx.recyclerview.widget.RecyclerView;

import com.yahoo.mobile.client.share.util.Util;

import java.util.ArrayList;
import java.util.List;

class AccountInfoAdapter extends RecyclerView.Adapter<AccountInfoAdapter.AccountViewHolder> {
    /**
     * Starts as an empty list and is replaced as a whole by setItems.
     */
    @VisibleForTesting
    List<NavEntry> items;

    private final Callback callback;

    AccountInfoAdapter(final Callback callback) {
        this.callback = callback;
        items = new ArrayList<>();
    }

    @Override
    public void onBindViewHolder(AccountViewHolder holder, int position) {
        holder.bind(items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Type 1 is a header row (no link) and type 2 is a link row. onCreateViewHolder inflates by
     * the same numbers and throws on any other value.
     */
    @Override
    public int getItemViewType(int position) {
        if (items.get(position).link == null) {
            return 1;
        }
        return 2;
    }

    public void setItems(List<NavEntry> navEntries) {
        items = navEntries;
    }

    @Override
    public AccountViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case 1: {
                return new GroupViewHolder(LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.phoenix_account_info_group, parent, false));

            }
            case 2: {
                return new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.phoenix_account_info_item, parent, false), callback);
            }
            default:
                throw new IllegalArgumentException("Invalid View Type");
        }
    }

    public void clearItems() {
        items.clear();
    }

    abstract static class AccountViewHolder extends RecyclerView.ViewHolder {
        AccountViewHolder(final View itemView) {
            super(itemView);
        }

        /**
         * Takes Object; both subclasses ignore anything that is not a NavEntry.
         */
        abstract void bind(Object item);
    }

    /**
     * Renders a header row from navEntry.header, giving its title an accessibility description
     * that starts with a localized heading label.
     */
    static class GroupViewHolder extends AccountViewHolder {
        TextView groupTitle;
        View groupView;

        GroupViewHolder(final View itemView) {
            super(itemView);
            groupTitle = itemView.findViewById(R.id.phoenix_account_info_header);
            groupView = itemView.findViewById(R.id.account_info_group);
            itemView.findViewById(R.id.group_bottom_divider);
        }

        @Override
        void bind(Object item) {
            if (item instanceof NavEntry) {
                NavEntry navEntry = (NavEntry) item;

                groupTitle.setText(navEntry.header.getTitle());

                String groupTitleContDesc = groupTitle.getContext().getString(R.string.phoenix_accessibility_heading) + " " + navEntry.header.getTitle();
                groupTitle.setContentDescription(groupTitleContDesc);

                // When the header title is empty, the group view's height is set to the
                // phoenix_account_info_header_height dimension.
                if (Util.isEmpty(navEntry.header.getTitle())) {
                    RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) groupView.getLayoutParams();
                    layoutParams.height = groupView.getResources().getDimensionPixelSize(R.dimen.phoenix_account_info_header_height);
                    groupView.setLayoutParams(layoutParams);
                }
            }
        }
    }

    static class ItemViewHolder extends AccountViewHolder {
        final TextView titleView;
        private final TextView subtitleView;
        private final Callback callback;

        /**
         * Set in bind and read by the click listener, so after recycling a click reports the entry
         * the row currently shows.
         */
        private NavEntry boundItem;

        ItemViewHolder(final View itemView, Callback callback) {
            super(itemView);
            titleView = itemView.findViewById(R.id.account_info_item_title);
            subtitleView = itemView.findViewById(R.id.account_info_item_subtitle);
            this.callback = callback;
            // Reports the link's auth level as the item type and its href as the URI.
            // AccountInfoActivity treats the type ENHANCED specially.
            itemView.setOnClickListener(v -> this.callback.onAccountInfoItemClick(boundItem.link.getAuthLevel(), boundItem.link.getHref()));
            itemView.findViewById(R.id.item_bottom_divider);
        }

        @Override
        void bind(Object item) {
            if (item instanceof NavEntry) {
                NavEntry navEntry = (NavEntry) item;
                titleView.setText(navEntry.link.getTitle());
                String titleContDesc = navEntry.link.getTitle() + " " + titleView.getContext().getString(R.string.phoenix_accessibility_button);
                titleView.setContentDescription(titleContDesc);

                subtitleView.setText(navEntry.link.getDesc());

                boundItem = navEntry;
            }
        }
    }

    public interface Callback {
        void onAccountInfoItemClick(final String itemType, final String itemUri);
    }
}
