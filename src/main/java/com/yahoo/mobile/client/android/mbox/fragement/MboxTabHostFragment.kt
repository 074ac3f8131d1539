/*
 * Hosts a ViewPager of tab pages, built from a parcelable MboxTabHostConfig in the arguments, and
 * links it to a TabLayout whose tabs use custom views. Each tab's TabViewHolder is kept in the
 * tab's tag. onCreate reads the config and registers a local broadcast receiver that routes
 * new-message and red-dot events. onViewCreated builds the adapter, the pager and the tabs. The
 * receiver handlers touch the lateinit views and adapter, so they only work once the view exists.
 * Page changes clear that tab's red dot and log tracking events.
 */
package com.yahoo.mobile.client.android.mbox.fragement

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.viewpager.widget.ViewPager

import com.google.android.material.tabs.TabLayout
import com.yahoo.mobile.client.android.libs.planeswalker.resourceresolver.color
import com.yahoo.mobile.client.android.mbox.MboxEnvironment
import com.yahoo.mobile.client.android.mbox.adapter.TabPagerAdapter
import com.yahoo.mobile.client.android.mbox.listener.MboxMessageClickListener
import com.yahoo.mobile.client.android.mbox.listener.MboxMessageFilter
import com.yahoo.mobile.client.android.mbox.model.MboxMessage
import com.yahoo.mobile.client.android.mbox.model.MboxTabHostConfig
import com.yahoo.mobile.client.android.mbox.tracking.FlurryParams
import com.yahoo.mobile.client.android.mbox.tracking.MboxSpaceType
import com.yahoo.mobile.client.android.mbox.tracking.Tracker
import com.yahoo.mobile.client.android.mbox.util.isValid
import com.yahoo.platform.mobile.messaging.mbox.R

/**
 * A fragment containing a view pager and tab layout.
 */
class MboxTabHostFragment : Fragment() {

    /**
     * Set in onCreate from the arguments; positions in tabs match pager and tab positions
     * throughout.
     */
    private lateinit var tabHostConfig: MboxTabHostConfig

    private lateinit var tabLayout: TabLayout

    private lateinit var viewPager: ViewPager

    private lateinit var adapter: TabPagerAdapter

    /**
     * Space id for the MessageList type, passed to every Tracker call here.
     */
    private var spaceId: Long = 0

    private var messageClickListener: MboxMessageClickListener? = null

    /**
     * Read only once, in onViewCreated, so a filter set after that never reaches the adapter.
     */
    private var messageFilter: MboxMessageFilter? = null

    /**
     * Timestamp recording the last time the NEW_MESSAGE event is handled
     */
    private var newMessageCheckTime: Long = 0

    /**
     * The adapter holds this fixed forwarder, so a listener set later through
     * setOnMessageClickListener still gets clicks; with none set, clicks are dropped.
     */
    private val onMessageClicked = object : MboxMessageClickListener {
        override fun onMessageClicked(message: MboxMessage) {
            messageClickListener?.onMessageClicked(message)
        }
    }

    /**
     * Listener for handling tab selection/de-selection events
     */
    private val onTabSelectedListener = object : TabLayout.OnTabSelectedListener {
        // viewHolder() relies on onViewCreated having stored a TabViewHolder in every tab's tag.
        override fun onTabSelected(tab: TabLayout.Tab) {
            tab.viewHolder().setSelected(true)
        }

        override fun onTabUnselected(tab: TabLayout.Tab) {
            tab.viewHolder().setSelected(false)
        }

        override fun onTabReselected(tab: TabLayout.Tab) {
            // empty
        }
    }

    /**
     * Listener of view page change
     */
    private val onPageChanged = object : ViewPager.SimpleOnPageChangeListener() {
        // Passing false always hides the red dot of the page just opened; the tracking params come
        // from tabs[position], so page 2 reports tabs[2].title.
        override fun onPageSelected(position: Int) {
            handleShowingRedDot(position, false)
            // track message list
            Tracker.trackMessageList(tabHostConfig, position)
            // track tab switch
            val tabConfig = tabHostConfig.tabs[position]
            val params = FlurryParams()
                    .screenName(tabConfig.i13nParamOfScreenName)
                    .spaceId(spaceId.toString())
                    .linkPosition(position.toString())
                    .tabName(tabConfig.title)
            Tracker.logEvent("mboxsdk_tab_click", spaceId, params)
        }
    }

    /**
     * Receiver of new message and red dot events
     */
    private val messageReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action
            // Events are ignored unless isValid() holds.
            if (isValid()) {
                if (action != null) {
                    when (action) {
                        "mbox_event_new_message" -> handleNewMessage()
                        "mbox_event_show_reddot" -> {
                            // Without the extra, position falls back to 9999; handleShowingRedDot
                            // does nothing when that is past the last tab, because getTabAt
                            // returns null.
                            val position = intent.getIntExtra("position", 9999)
                            handleShowingRedDot(position, true)
                        }
                    }
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Throws unless the arguments were set, as newInstance does.
        val args = arguments ?: throw IllegalStateException("args is null")
        tabHostConfig = args.getParcelable("tabHostConfig") ?: throw IllegalStateException("tabHostConfig is null")
        spaceId = tabHostConfig.spaceIdConfig.getSpaceId(MboxSpaceType.MessageList)
        val broadcastManager = LocalBroadcastManager.getInstance(requireContext())
        // One receiver is registered under two filters; the single unregisterReceiver in onDestroy
        // removes both registrations.
        broadcastManager.registerReceiver(messageReceiver, IntentFilter("mbox_event_new_message"))
        broadcastManager.registerReceiver(messageReceiver, IntentFilter("mbox_event_show_reddot"))

        // track tab impression
        val tabConfig = tabHostConfig.tabs[0]
        // The impression is logged for tabs[0] only, once per onCreate; an empty tabs list throws
        // here.
        val params = FlurryParams()
                .screenName(tabConfig.i13nParamOfScreenName)
                .tabName(tabConfig.title)
                .spaceId(spaceId.toString())

        Tracker.logScreenView(tabConfig.i13nScreenName, tabConfig.i13nEventName, spaceId, params)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.mbox_fragment_tab_host, container, false)
    }

    override fun onDestroy() {
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(messageReceiver)
        super.onDestroy()
    }

    override fun onDestroyView() {
        // Both listeners are added again in onViewCreated, so removing them here keeps a recreated
        // view from stacking duplicates.
        viewPager.removeOnPageChangeListener(onPageChanged)
        tabLayout.removeOnTabSelectedListener(onTabSelectedListener)
        super.onDestroyView()
    }

    @SuppressLint("InflateParams")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        viewPager = view.findViewById(R.id.viewpager)
        tabLayout = view.findViewById(R.id.sliding_tabs)

        // apply UI delegate
        val uiDelegate = MboxEnvironment.getInstance().uiDelegate
        // The delegate's drawable replaces the default tab background color.
        if (uiDelegate != null) {
            tabLayout.background = uiDelegate.getTabBackGroundDrawable()
        } else {
            tabLayout.setBackgroundColor(color(R.color.mbox_nc_tab_bg_color))
        }

        adapter = TabPagerAdapter(childFragmentManager, tabHostConfig)
        adapter.setTabHostArgs(requireNotNull(arguments))
        adapter.setMessageClickListener(onMessageClicked)
        adapter.setMessageFilter(messageFilter)

        viewPager.adapter = adapter
        // Setting the limit to the tab count keeps every page alive rather than destroying pages
        // as the user swipes.
        viewPager.offscreenPageLimit = tabHostConfig.tabs.size
        viewPager.addOnPageChangeListener(onPageChanged)

        // Creates one tab per adapter page; the loop below assumes tabs[i] exists for each of
        // them.
        tabLayout.setupWithViewPager(viewPager)
        tabLayout.addOnTabSelectedListener(onTabSelectedListener)

        val inflater = LayoutInflater.from(requireContext())
        // Iterate over all tabs and set the custom view
        for (i in 0 until tabLayout.tabCount) {
            val tab = tabLayout.getTabAt(i)
            if (tab != null) {
                // Inflated without a parent, which is why InflateParams is suppressed.
                val view = inflater.inflate(R.layout.mbox_nc_tab, null)
                val viewHolder = TabViewHolder(view)
                viewHolder.bindTo(tabHostConfig.tabs[i])
                // The selection listener was added after setupWithViewPager had already selected a
                // tab, so the initial tab is styled by hand.
                if (i == tabLayout.selectedTabPosition) {
                    viewHolder.setSelected(true)
                }
                tab.customView = view
                // Stored so viewHolder() can find it later.
                tab.tag = viewHolder
            }
        }

        // Hide the tab bar unless it is configured to show.
        if (!tabHostConfig.uiSpec.showTabBar) {
            tabLayout.visibility = View.GONE
        }
    }

    /**
     * Handle the arrived new message event.
     */
    fun handleNewMessage() {
        // Throttle: after an event is handled at t=0, one at 10,000 ms is dropped and one at
        // 31,000 ms is handled. Because newMessageCheckTime starts at 0, the first event always
        // passes.
        if (System.currentTimeMillis() - newMessageCheckTime < NEW_MESSAGE_CHECK_DURATION) return

        adapter.registeredFragments.let {
            for (i in 0 until it.size()) {
                // Entry i is compared with currentItem, so only the visible page gets true.
                val fragment = it.get(i) as TabFragment
                if (viewPager.currentItem == i) {
                    fragment.handleNewMessageEvent(true)
                } else {
                    fragment.handleNewMessageEvent(false)
                }
            }
        }

        // The window restarts only after an event is actually dispatched.
        newMessageCheckTime = System.currentTimeMillis()
    }

    /**
     * Show/hide red dot for the tab at the position passed in.
     */
    fun handleShowingRedDot(position: Int, enable: Boolean) {
        // getTabAt returns null for an out-of-range position, so such calls are no-ops.
        val tab = tabLayout.getTabAt(position)
        if (tab != null) {
            if (enable) {
                // A dot is never shown on the tab already on screen, but hiding always applies.
                if (viewPager.currentItem != position) {
                    tab.viewHolder().setRedDotVisible(true)
                }
            } else {
                tab.viewHolder().setRedDotVisible(false)
            }
        }
    }

    fun setOnMessageClickListener(listener: MboxMessageClickListener) {
        messageClickListener = listener
    }

    fun setMessageFilter(filter: MboxMessageFilter) {
        messageFilter = filter
    }

    /**
     * Throws ClassCastException if the tag was never set.
     */
    private fun TabLayout.Tab.viewHolder(): TabViewHolder = tag as TabViewHolder

    companion object {
        /**
         * Milliseconds, since it is compared with a currentTimeMillis difference.
         */
        private const val NEW_MESSAGE_CHECK_DURATION = 30000

        /**
         * Builds the arguments that onCreate requires.
         */
        fun newInstance(tabHostConfig: MboxTabHostConfig): MboxTabHostFragment {
            val args = Bundle().apply {
                putParcelable("tabHostConfig", tabHostConfig)
            }

            return MboxTabHostFragment().apply {
                arguments = args
            }
        }
    }
}
