/*
 * Supplies one TabFragment page per tab in the MboxTabHostConfig to a FragmentStatePagerAdapter.
 * Each page is built from its tab config, the shared space-id config and user info, its position,
 * and the click listener and filter held at that moment. Instantiated fragments are recorded by
 * position in registeredFragments and removed again in destroyItem, so the array holds only pages
 * that are currently alive. Call the setters before pages are created, because fragments that are
 * already built keep the values they received.
 */
package com.yahoo.mobile.client.android.mbox.adapter

import android.os.Bundle
import android.util.SparseArray
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import com.yahoo.mobile.client.android.mbox.fragement.TabFragment
import com.yahoo.mobile.client.android.mbox.listener.MboxMessageClickListener
import com.yahoo.mobile.client.android.mbox.listener.MboxMessageFilter
import com.yahoo.mobile.client.android.mbox.model.MboxTabHostConfig

/**
 * Adapter for [ViewPager]. Caches fragments using [SparseArray].
 */
internal class TabPagerAdapter(fragmentManager: FragmentManager,
    private val tabHostConfig: MboxTabHostConfig) : FragmentStatePagerAdapter(fragmentManager) {

    private var tabHostArgs: Bundle? = null

    private var messageClickListener: MboxMessageClickListener? = null

    private var messageFilter: MboxMessageFilter? = null

    /**
     * [SparseArray] to cache tab fragments
     */
    internal val registeredFragments = SparseArray<Fragment>()

    internal fun setTabHostArgs(args: Bundle) {
        tabHostArgs = args
    }

    internal fun setMessageClickListener(listener: MboxMessageClickListener?) {
        messageClickListener = listener
    }

    internal fun setMessageFilter(filter: MboxMessageFilter?) {
        messageFilter = filter
    }

    override fun destroyItem(container: ViewGroup, position: Int, item: Any) {
        // The cache entry is dropped before the superclass destroys the fragment, so a lookup by
        // this position no longer returns the destroyed page.
        registeredFragments.remove(position)
        super.destroyItem(container, position, item)
    }

    override fun getCount(): Int {
        return tabHostConfig.tabs.size
    }

    override fun getItem(position: Int): Fragment {
        // The position comes from the pager and lies in 0 until getCount(), which is the size of
        // this same tab list.
        val tabConfig = tabHostConfig.tabs[position]
        val tabArgs = Bundle().also {
            it.putAll(tabHostArgs)
        }

        return TabFragment.Builder()
            .setTabConfig(tabConfig)
            .setSpaceIdConfig(tabHostConfig.spaceIdConfig)
            .setUserInfo(tabHostConfig.userInfo)
            .setPosition(position)
            .build().also {
            // The listener and filter are read only here at creation time, so later setter calls
            // do not reach pages that already exist.
            it.setMessageClickListener(messageClickListener)
                it.setMessageFilter(messageFilter)
            }
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return tabHostConfig.tabs[position].title
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // The superclass may return a fragment it already holds or restored from saved state
        // without calling getItem, so registering here rather than in getItem caches every page
        // that is shown.
        val `object` = super.instantiateItem(container, position) as Fragment
        registeredFragments.put(position, `object`)
        return `object`
    }
}
