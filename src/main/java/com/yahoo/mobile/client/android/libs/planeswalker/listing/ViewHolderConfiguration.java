/*
 * Holds per-holder listing state: only the event hub is fixed at construction, while every other
 * field starts null and is set later by callers.
 */
package com.yahoo.mobile.client.android.libs.planeswalker.listing;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * What the listing keeps for one view holder (in its item view's tag): the bound data and
 * position, its event hub, its nested lists and its state callback.
 */
public class ViewHolderConfiguration {

    @Nullable
    private Object data;

    /**
     * Null until a position is recorded, so an unbound holder can be told apart from one at
     * position 0.
     */
    @Nullable
    private Integer position;

    @NonNull
    private final ViewHolderEventHub eventHub;

    /**
     * The holder's inner RecyclerViews, if any, stored by reference as given.
     */
    @Nullable
    private List<? extends RecyclerView> nestedRecyclerViews;

    @Nullable
    private ViewHolderStateCallback stateCallback;

    public ViewHolderConfiguration(@NonNull RecyclerView.ViewHolder holder) {
        // Created once and final, so every call to getEventHub returns the same hub for this
        // holder.
        eventHub = new ViewHolderEventHub(holder);
    }

    @Nullable
    public Object getData() {
        return data;
    }

    public void setData(@Nullable Object data) {
        this.data = data;
    }

    @Nullable
    public Integer getPosition() {
        return position;
    }

    public void setPosition(@Nullable Integer position) {
        this.position = position;
    }

    @NonNull
    public ViewHolderEventHub getEventHub() {
        return eventHub;
    }

    @Nullable
    public List<? extends RecyclerView> getNestedRecyclerViews() {
        return nestedRecyclerViews;
    }

    public void setNestedRecyclerViews(@Nullable List<? extends RecyclerView> nestedRecyclerViews) {
        this.nestedRecyclerViews = nestedRecyclerViews;
    }

    @Nullable
    public ViewHolderStateCallback getStateCallback() {
        return stateCallback;
    }

    public void setStateCallback(@Nullable ViewHolderStateCallback stateCallback) {
        this.stateCallback = stateCallback;
    }
}
