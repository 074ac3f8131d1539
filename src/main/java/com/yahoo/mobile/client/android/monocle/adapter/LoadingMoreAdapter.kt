package com.yahoo.mobile.client.android.monocle.adapter

import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.yahoo.mobile.client.android.libs.planeswalker.listing.AdapterConfiguration
import com.yahoo.mobile.client.android.libs.planeswalker.listing.ConfigurableAdapter
import com.yahoo.mobile.client.android.libs.planeswalker.listing.DefaultConfigurableAdapter
import com.yahoo.mobile.client.android.libs.planeswalker.listing.DefaultDataSet
import com.yahoo.mobile.client.android.monocle.adapter.presenter.MNCTheme

/**
 * Adapter whose list operations are delegated to a [DefaultDataSet] and which can show a
 * trailing loading more footer item ([LoadingMoreData]).
 */
abstract class LoadingMoreAdapter(private val theme: MNCTheme) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), ConfigurableAdapter, MutableList<Any> by DefaultDataSet<Any>() {

    //region -------------- Consts ------------------

    companion object {
        const val VIEW_TYPE_LOADING_MORE: Int = 0
        const val VIEW_TYPE_ITEM: Int = 1
    }

    //endregion

    //region -------------- Members ------------------

    private val configurationDelegate = DefaultConfigurableAdapter()

    //endregion

    fun createLoadingMoreViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        return LoadingMoreViewHolder(
            parent,
            theme = theme
        )
    }

    /**
     * Shows or hides a single loading-more footer at the end of the list. Repeated calls with the
     * same flag add or remove at most one footer. When the list is empty, nothing happens either
     * way, so an empty list never gets a footer.
     */
    fun setLoadingMoreVisible(isVisible: Boolean) {
        val index = itemCount - 1

        if (isVisible) {
            // The footer is only added when the last item is not already a footer, which keeps it
            // from being appended twice.
            if (itemCount > 0 && this[index] !is LoadingMoreData) {
                add(LoadingMoreData)
                notifyItemInserted(index + 1)
            }
        } else if (itemCount > 0 && this[index] is LoadingMoreData) {
            // Only a trailing footer is removed, so a real last item is never dropped when hiding.
            removeAt(index)
            notifyItemRemoved(index)
        }
    }

    //region -------------- Implements ConfigurableAdapter ------------------

    // Configuration is owned by the delegate, so every read returns the delegate's current
    // configuration.
    override val configuration: AdapterConfiguration
        get() = configurationDelegate.configuration

    //endregion
}
