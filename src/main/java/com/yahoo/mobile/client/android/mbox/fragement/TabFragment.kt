/*
 * Shows one tab of a message list in a RecyclerView, loading pages through TabViewModel and
 * reacting to each result observed as LiveData. Builder packs position, tab config, space-id
 * config and user info into the arguments, and onCreate reads them back. onViewCreated wires up
 * the adapter, the layout manager, pull-to-refresh and a preload trigger that calls loadNextPage,
 * and onActivityCreated starts the first fetch when the adapter is empty. fetchMessages,
 * loadNextPage and the new-message path share isLoading, nextPivot, firstMessageCreateTime and
 * currentFirstMessageId, which decide whether a request runs, where paging resumes and when
 * messages are marked seen. Hosts call handleNewMessageEvent, which after a delay checks the
 * unseen count and either inserts new messages at the top or offers a snackbar, while clicks mark
 * a message as clicked and then hand it to a listener or open its link.
 */
package com.yahoo.mobile.client.android.mbox.fragement

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.yahoo.mobile.client.android.libs.mango.Loader
import com.yahoo.mobile.client.android.libs.planeswalker.listing.OnViewHolderClickListener
import com.yahoo.mobile.client.android.libs.planeswalker.listing.PreloadTrigger
import com.yahoo.mobile.client.android.libs.planeswalker.listing.eventHub
import com.yahoo.mobile.client.android.libs.planeswalker.listing.getConfiguration
import com.yahoo.mobile.client.android.libs.planeswalker.resourceresolver.string
import com.yahoo.mobile.client.android.libs.planeswalker.viewfinder.FragmentViewFinder
import com.yahoo.mobile.client.android.mbox.adapter.MessageAdapter
import com.yahoo.mobile.client.android.mbox.adapter.UpdateMessageStatusPayload
import com.yahoo.mobile.client.android.mbox.adapter.viewholder.MessageViewHolder
import com.yahoo.mobile.client.android.mbox.listener.MboxMessageClickListener
import com.yahoo.mobile.client.android.mbox.listener.MboxMessageFilter
import com.yahoo.mobile.client.android.mbox.model.MboxMessage
import com.yahoo.mobile.client.android.mbox.model.MboxMessageStatus
import com.yahoo.mobile.client.android.mbox.model.MboxSpaceIdConfig
import com.yahoo.mobile.client.android.mbox.model.MboxTabConfig
import com.yahoo.mobile.client.android.mbox.model.MboxUserInfo
import com.yahoo.mobile.client.android.mbox.tracking.FlurryParams
import com.yahoo.mobile.client.android.mbox.tracking.MboxSpaceType
import com.yahoo.mobile.client.android.mbox.tracking.Tracker
import com.yahoo.mobile.client.android.mbox.ui.SnackbarFactory
import com.yahoo.mobile.client.android.mbox.util.AppIdUtils
import com.yahoo.mobile.client.android.mbox.util.BroadcastEvent
import com.yahoo.mobile.client.android.mbox.util.Log
import com.yahoo.mobile.client.android.mbox.util.isValid
import com.yahoo.mobile.client.android.mbox.viewmodel.MboxResult
import com.yahoo.mobile.client.android.mbox.viewmodel.TabViewModel
import com.yahoo.platform.mobile.messaging.mbox.R

class TabFragment : Fragment() {

    /**
     * Collects the arguments for a new TabFragment. build checks only position and tab config, but
     * onCreate also throws when user info or the space-id config is missing, so callers must set
     * all four.
     */
    class Builder {
        private var position: Int? = null
        private var userInfo: MboxUserInfo? = null
        private var tabConfig: MboxTabConfig? = null
        private var spaceIdConfig: MboxSpaceIdConfig? = null

        fun setPosition(position: Int) = apply {
            this.position = position
        }

        fun setTabConfig(config: MboxTabConfig) = apply {
            this.tabConfig = config
        }

        fun setSpaceIdConfig(config: MboxSpaceIdConfig) = apply {
            this.spaceIdConfig = config
        }

        fun setUserInfo(info: MboxUserInfo) = apply {
            this.userInfo = info
        }

        /**
         * Throws IllegalArgumentException when position or tab config was never set. The bundle
         * keys are the same constants onCreate reads, so a key must be changed in both places
         * together.
         */
        fun build(): TabFragment {
            val bundle = Bundle().apply {
                putInt(KEY_POSITION, position ?: throw IllegalArgumentException("Required value was null."))
                putParcelable(KEY_TAB_CONFIG, tabConfig?: throw IllegalArgumentException("Required value was null."))
                putParcelable(KEY_SPACE_ID_CONFIG, spaceIdConfig)
                putParcelable(KEY_USER_INFO, userInfo)
            }
            return TabFragment().also {
                it.arguments = bundle
            }
        }
    }

    /**
     * Index of this tab, sent with every ShowRedDot broadcast so the host can mark the matching
     * tab.
     */
    private var position: Int = 0
    /**
     * Last unseen total from loadUnseenMessagesCount, inserted into the new-message snackbar text.
     */
    private var unseenCount = 0

    private var spaceId: Long = 0L
    /**
     * Set before each request and cleared in both result branches. loadNextPage and
     * pull-to-refresh check it to avoid overlapping requests; fetchMessages itself does not check
     * it.
     */
    private var isLoading: Boolean = false
    private lateinit var userInfo: MboxUserInfo
    private lateinit var tabConfig: MboxTabConfig
    /**
     * Offset for the next page, taken from the latest response's pagination; null makes
     * loadNextPage do nothing.
     */
    private var nextPivot: String? = null
    /**
     * Id of the top message at the moment it was last marked seen, compared in isNewMessageComing;
     * it stays empty until a fetch completes with at least one item.
     */
    private var currentFirstMessageId = ""

    private lateinit var layoutManager: LinearLayoutManager
    private lateinit var adapter: MessageAdapter

    private lateinit var viewModel: TabViewModel
    private lateinit var snackbarFactory: SnackbarFactory
    /**
     * A Handler built without a looper binds to the thread that creates the fragment; it carries
     * the delayed new-message checks and the scroll timer start, and onDestroy empties its queue.
     */
    private val handler = Handler()
    private var messageClickListener: MboxMessageClickListener? = null
    private var messageFilter: MboxMessageFilter? = null
    /**
     * createdAt of the first entry of the latest successful first-page fetch, later sent as the
     * seen timestamp.
     */
    private var firstMessageCreateTime: Long? = null
    /**
     * Page size, copied from tabConfig.listingLimit in onCreate and sent with every page request.
     */
    private var messageLimit: Int = 0

    /**
     * Each finder looks up its view from the fragment's root view on demand and is registered as
     * an observer of the fragment lifecycle; using it while the fragment has no view throws
     * through error().
     */
    private val recyclerViewFinder = FragmentViewFinder<RecyclerView>(this) {
        (view ?: error("fragment root view is null, maybe calling this view after fragment got detached."))
                .findViewById<RecyclerView>(R.id.lvMessages)
    }.also { lifecycle.addObserver(it) }

    private val errorViewFinder = FragmentViewFinder<LinearLayout>(this) {
        (view ?: error("fragment root view is null, maybe calling this view after fragment got detached."))
                .findViewById<LinearLayout>(R.id.error_view)
    }.also { lifecycle.addObserver(it) }

    private val errorImageFinder = FragmentViewFinder<ImageView>(this) {
        (view ?: error("fragment root view is null, maybe calling this view after fragment got detached."))
                .findViewById<ImageView>(R.id.error_img)
    }.also { lifecycle.addObserver(it) }

    private val errorBtnActionFinder = FragmentViewFinder<Button>(this) {
        (view ?: error("fragment root view is null, maybe calling this view after fragment got detached."))
                .findViewById<Button>(R.id.error_btn_action)
    }.also { lifecycle.addObserver(it) }

    private val errorTextViewFinder = FragmentViewFinder<TextView>(this) {
        (view ?: error("fragment root view is null, maybe calling this view after fragment got detached."))
                .findViewById<TextView>(R.id.error_text)
    }.also { lifecycle.addObserver(it) }

    private val swipeLayoutFinder = FragmentViewFinder<SwipeRefreshLayout>(this) {
        (view ?: error("fragment root view is null, maybe calling this view after fragment got detached."))
                .findViewById<SwipeRefreshLayout>(R.id.swipeContainer)
    }.also { lifecycle.addObserver(it) }

    private val loadingViewFinder = FragmentViewFinder<Loader>(this) {
        (view ?: error("fragment root view is null, maybe calling this view after fragment got detached."))
                .findViewById<Loader>(R.id.loading_progress)
    }.also { lifecycle.addObserver(it) }

    /**
     * Delegated properties: each read goes through its finder, so these can be used only between
     * onCreateView and the loss of the view.
     */
    private val recyclerView: RecyclerView by recyclerViewFinder
    private val errorView: LinearLayout by errorViewFinder
    private val errorImage: ImageView by errorImageFinder
    private val errorBtnAction: Button by errorBtnActionFinder
    private val errorTextView: TextView by errorTextViewFinder
    private val swipeLayout: SwipeRefreshLayout by swipeLayoutFinder
    private val loadingView: Loader by loadingViewFinder

    /**
     * Decides how fetchMessages merges a result: FirstTime fills an empty list, PullToRefresh
     * replaces the list, and NewComing prepends only ids not already shown.
     */
    enum class FetchType {
        FirstTime,
        PullToRefresh,
        NewComing
    }

    /**
     * Selects the image, text and button behaviour used by showErrorView.
     */
    enum class InfoType {
        NO_DATA,
        NETWORK
    }

    public fun setMessageClickListener(listener: MboxMessageClickListener?) {
        this.messageClickListener = listener
    }

    public fun setMessageFilter(filter: MboxMessageFilter?) {
        this.messageFilter = filter
    }

    /**
     * Requests the first page with messageLimit and observes it with the fragment as owner; each
     * call adds a new observation, and fetchType is captured by the observer to decide how the
     * result is merged.
     */
    private fun fetchMessages(fetchType: FetchType) {
        isLoading = true

        viewModel.loadMessages(
                userInfo.cookie,
                tabConfig.categories,
                messageLimit).observe(this, Observer {
            when (it) {
                is MboxResult.Succeed -> {
                    val response = it.response
                    isLoading = false
                    // On success the error view and loader are hidden and the list is shown,
                    // whatever the fetch type.
                    errorView.visibility = View.GONE
                    loadingView.visibility = View.GONE
                    swipeLayout.visibility = View.VISIBLE

                    // A null message list is handled the same way as an empty one.
                    val entries = response.messages ?: emptyList()

                    when (fetchType) {
                        // Refresh clears the adapter before adding, so old rows are replaced; an
                        // empty result leaves an empty list without the no-data screen.
                        FetchType.PullToRefresh -> {
                            swipeLayout.isRefreshing = false
                            adapter.apply {
                                clear()
                                addAll(entries)
                                notifyDataSetChanged()
                            }
                        }
                        FetchType.FirstTime -> {
                            // Only an empty first load shows the NO_DATA screen instead of an
                            // empty list.
                            if (entries.isEmpty()) {
                                showErrorView(InfoType.NO_DATA)
                            } else {
                                adapter.apply {
                                    addAll(entries)
                                    notifyDataSetChanged()
                                }
                                // Only the newest entry's status is checked; when it is Unseen the
                                // host is told to show a red dot for this tab.
                                if (entries[0].status == MboxMessageStatus.Unseen.value) {
                                    BroadcastEvent.ShowRedDot(position).send(requireContext())
                                }
                            }
                        }
                        FetchType.NewComing -> {
                            // Drops entries whose id is already in the adapter, so repeated
                            // new-message events do not add duplicate rows.
                            val filtered = entries.removeDuplicates()
                            if (filtered.isNotEmpty()) {
                                adapter.apply {
                                    addAll(0, filtered)
                                    notifyItemRangeInserted(0, filtered.size)
                                }
                                // When the list is near the top it creeps up with the timer; when
                                // it is scrolled farther it uses smoothScrollToPosition(0).
                                if (isAboveTheFlod()) {
                                    scrollToTopSlowly()
                                } else {
                                    recyclerView.smoothScrollToPosition(0)
                                }
                            }
                        }
                    }

                    // Pagination and the seen timestamp are reset from this response for every
                    // fetch type, using the unfiltered entries, so a NewComing fetch also moves
                    // the paging offset.
                    nextPivot = response.pagination?.nextOffset
                    firstMessageCreateTime = entries.firstOrNull()?.createdAt
                    // Marks messages seen if the top message changed and stops the refresh
                    // spinner.
                    onFetchCompleted()
                }
                is MboxResult.Failed -> {
                    isLoading = false
                    errorView.visibility = View.GONE
                    loadingView.visibility = View.GONE
                    swipeLayout.visibility = View.VISIBLE
                    swipeLayout.isRefreshing = false

                    // Only a failed first load replaces the list with the network error screen; a
                    // failed refresh or new-message fetch keeps the list and shows a snackbar.
                    when (fetchType) {
                        FetchType.FirstTime -> {
                            showErrorView(InfoType.NETWORK)
                        }
                        else -> {
                            snackbarFactory.showStaticSnackbar(R.string.mbox_error_no_internet.string())
                        }
                    }
                }
            }
        })
    }

    /**
     * Returns null for an empty adapter, which never equals currentFirstMessageId.
     */
    private fun getFirstMessageId(): String? {
        return if (adapter.itemCount != 0) adapter[0].id else null
    }

    /**
     * Estimates the scrolled distance as the first visible position times the height of the first
     * child, plus how far that child sits above the top, and compares it with the screen height.
     * Example: position 2, child height 300 and top -100 give 2*300+100 = 700 px; on a 2000 px
     * screen that is 35 percent, not below 12, so it returns false. Any RuntimeException, such as
     * the null child of an empty list, gives false.
     */
    private fun isAboveTheFlod(): Boolean {
        try {
            val view = recyclerView.getChildAt(0)
            val visibleHeight = -(view.top)
            val viewHeight = view.height
            val scrolledHeight = layoutManager.findFirstVisibleItemPosition() * viewHeight + visibleHeight
            val metrics = DisplayMetrics()
            requireActivity().windowManager.defaultDisplay.getMetrics(metrics)
            return scrolledHeight / metrics.heightPixels.toFloat() * 100 < ABOVE_THE_FLOD_PERCENTAGE
        } catch (e: RuntimeException) {
            Log.e("Mbox_NC","failed to get the percentage of \'AboveTheFlod\' : $e")
            return false
        }
    }

    /**
     * With an empty adapter it compares "" with null and returns true, but the steps that follow
     * then do nothing because there is no timestamp and no first item.
     */
    private fun isNewMessageComing(): Boolean {
        return currentFirstMessageId != getFirstMessageId()
    }

    /**
     * Called by PreloadTrigger as the user nears the end of the list; it runs only when no request
     * is in flight and a next offset exists.
     */
    private fun loadNextPage() {
        if (!isLoading && nextPivot != null) {
            isLoading = true
            Tracker.logEvent("mboxsdk_list_loadmore", spaceId)
            viewModel.loadNextPage(
                    userInfo.cookie,
                    tabConfig.categories, messageLimit, nextPivot).observe(this, Observer {
                when (it) {
                    is MboxResult.Succeed -> {
                        val response = it.response
                        isLoading = false

                        val entries = response.messages ?: emptyList()
                        // The old item count is taken before appending, so the insert notification
                        // covers exactly the new rows.
                        val positionStart = adapter.itemCount
                        adapter.apply {
                            addAll(entries)
                            notifyItemRangeInserted(positionStart, entries.size)
                        }

                        // A null next offset ends paging until a later fetch supplies a new one.
                        nextPivot = response.pagination?.nextOffset
                    }
                    is MboxResult.Failed -> {
                        // Clearing the flag on failure lets the next scroll near the end retry the
                        // same offset.
                        isLoading = false
                        swipeLayout.isRefreshing = false
                        snackbarFactory.showStaticSnackbar(R.string.mbox_error_no_internet.string())
                        Log.e("Mbox_NC", "error happen while getMessages with nextPivot")
                    }
                }
            })
        }
    }

    /**
     * Also called from onPause, so leaving the tab marks messages seen if the top message changed;
     * recording the new id keeps later calls from sending the same update again.
     */
    private fun onFetchCompleted() {
        Log.d("Mbox_NC", "isNewMessageComing : ${isNewMessageComing()}")
        if (isNewMessageComing()) {
            updateAllToSeenStatus()
            setCurrentFirstMessageId()
        }
        swipeLayout.isRefreshing = false
    }

    /**
     * Collects every adapter id, then keeps only receiver entries whose id is not among them.
     * Example: adapter ids [a, b] and incoming [c, a] give [c]. An incoming entry with a null id
     * is dropped when any adapter item also has a null id.
     */
    private fun List<MboxMessage>.removeDuplicates(): List<MboxMessage> {
        val ids = ArrayList<String?>(10)
        adapter.forEach { ids.add(it.id) }
        return toMutableList().apply { retainAll { !ids.contains(it.id) } }
    }

    /**
     * Scrolls back to the top in small steps driven by a timer, until the first item is fully visible.
     */
    private fun scrollToTopSlowly() {
        // Posts so the timer starts on the handler's thread. The timer runs for 500 ms with a tick
        // every 25 ms, scrolling up 20 px per tick, so it moves at most about 400 px before
        // finishing. It stops early once item 0 is both the first visible item and fully visible.
        handler.post(object : Runnable {
            override fun run() {
                object : CountDownTimer(500, 25) {
                    override fun onFinish() {
                        cancel()
                    }

                    override fun onTick(millisUntilFinished: Long) {
                        if (layoutManager.findFirstVisibleItemPosition() == 0
                                && layoutManager.findFirstCompletelyVisibleItemPosition() == 0) {
                            cancel()
                        } else {
                            recyclerView.scrollBy(0, -20)
                        }
                    }
                }.start()
            }
        })
    }

    /**
     * Leaves the stored id unchanged when the adapter is empty, and stores "" when the first
     * message has no id.
     */
    private fun setCurrentFirstMessageId() {
        if (adapter.itemCount > 0) {
            currentFirstMessageId = adapter[0].id ?: ""
        }
    }

    /**
     * A refresh is skipped while another load runs, but the refresh event and screen view are
     * logged either way.
     */
    private val onPullToRefresh = SwipeRefreshLayout.OnRefreshListener {
        if (!isLoading) {
            fetchMessages(FetchType.PullToRefresh)
        }
        Tracker.logEvent("mboxsdk_list_refresh", spaceId)

        val flurryParams = FlurryParams()
                .screenName(tabConfig.i13nParamOfScreenName)
                .tabName(tabConfig.title)
                .spaceId(spaceId.toString())

        Tracker.logScreenView(tabConfig.i13nScreenName, tabConfig.i13nEventName, spaceId, flurryParams)
    }

    /**
     * A filter that is set decides alone; otherwise the message belongs to this tab when its appId
     * equals the tab's appId or is a key of the tab's categories.
     */
    private fun shouldHandleMessage(messageAppId: String?): Boolean {
        return messageFilter?.shouldHandleMessage(messageAppId) ?: ((tabConfig.appId == messageAppId)
                || tabConfig.categories.containsKey(messageAppId))
    }

    private val onMessageClicked = OnViewHolderClickListener {
        // Hand the message to the click listener, or open its deep link or universal link
        val message = it.holder.getConfiguration().data as? MboxMessage ?: return@OnViewHolderClickListener
        // Messages without an id or appId are ignored entirely: no status change, tracking or
        // navigation.
        val messageId = message.id ?: return@OnViewHolderClickListener
        val appId = message.appId ?: return@OnViewHolderClickListener
        var targetAppIntent: Intent? = null
        val title = message.data?.title
        val targetId = message.data?.oid
        val deepLink = message.data?.deepLink
        var targetName = title.toString()
        val universalLink = message.data?.universalLink

        // The status is changed locally and the row is redrawn with a payload before the server
        // update, so the row changes at once whatever the request returns.
        message.status = MboxMessageStatus.Clicked.value
        adapter.notifyItemChanged(it.holder.adapterPosition, UpdateMessageStatusPayload)
        updateToActedStatus(message)

        // targetName starts as the title text, which is "null" when the title is missing, and
        // gains ";" plus the oid when the oid is not empty.
        if (!targetId.isNullOrEmpty()) targetName += ";" + targetId

        Tracker.logEvent("mboxsdk_list_message_click", spaceId,
                FlurryParams().targetId(messageId)
                        .targetName(targetName)
                        .targetStatus(message.status.toString())
                        .tabName(tabConfig.title)
                        .appId(appId))
        Log.d("Mbox_NC", message.toString())

        val openMessageLink = {
            // Use the deep link only when the target app is installed
            try {
                // The launch intent serves only as a check that the target app is installed. If it
                // is, the deep link is preferred and the universal link is the fallback; if it is
                // not, the universal link is opened by any handler. When no link applies nothing
                // happens, and a missing handler is only logged.
                targetAppIntent = AppIdUtils.getLaunchPackageName(appId)?. let{
                    requireActivity().packageManager.getLaunchIntentForPackage(it)
                }
                if (targetAppIntent != null) {
                    if (!deepLink.isNullOrEmpty()) {
                        startActivity(Intent(Intent.ACTION_VIEW,
                                Uri.parse(deepLink)))
                    } else if (universalLink != null) {
                        startActivity(Intent(Intent.ACTION_VIEW,
                                Uri.parse(universalLink)))
                    }
                } else if (universalLink != null) {
                    // Open targetUrl in browser
                    startActivity(Intent(Intent.ACTION_VIEW,
                            Uri.parse(universalLink)))
                }
            }
            catch (e: ActivityNotFoundException) {
                   Log.e("Mbox_NC", "Fail to open deeplink or universal link." )
            }
        }

        // The listener gets the message only when it is set and shouldHandleMessage accepts the
        // appId; otherwise the link is opened here.
        if (messageClickListener != null && shouldHandleMessage(message.appId)) {
            messageClickListener?.onMessageClicked(message)
        } else {
            openMessageLink()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The ViewModel is scoped to this fragment, so it outlives a view rebuild but not the
        // fragment.
        viewModel = ViewModelProviders.of(this).get(TabViewModel::class.java)

        val bundle: Bundle = arguments ?: throw IllegalArgumentException("Required value was null.")
        bundle.apply {
            // getInt gives 0 when the position key is missing.
            position = getInt(KEY_POSITION)
            userInfo = getParcelable(KEY_USER_INFO) ?: throw IllegalArgumentException("Required value was null.")
            tabConfig = getParcelable(KEY_TAB_CONFIG) ?: throw IllegalArgumentException("Required value was null.")
            // Throws when the space-id config is missing or yields no id for MessageList.
            spaceId = getParcelable<MboxSpaceIdConfig>(KEY_SPACE_ID_CONFIG)
                    ?. getSpaceId(MboxSpaceType.MessageList)
                    ?: throw IllegalArgumentException("Required value was null.")
        }
        messageLimit = tabConfig.listingLimit
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.mbox_fragment_tab, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The snackbar factory and the listeners need the inflated view, so this setup must run
        // after onCreateView.
        snackbarFactory = SnackbarFactory(swipeLayout)
        swipeLayout.setOnRefreshListener(onPullToRefresh)
        swipeLayout.setColorSchemeResources(R.color.mbox_nc_loading_color)

        // A new adapter is made for each view; clicks on MessageViewHolder rows go to
        // onMessageClicked.
        adapter = MessageAdapter().apply {
            eventHub {
                setOnClickListener(MessageViewHolder::class.java, onMessageClicked)
            }
        }
        recyclerView.swapAdapter(adapter, false)

        layoutManager = LinearLayoutManager(requireContext())
        recyclerView.layoutManager = layoutManager
        // PreloadTrigger calls loadNextPage while scrolling; loadNextPage's own guards stop
        // duplicate or final-page requests.
        recyclerView.addOnScrollListener(PreloadTrigger(layoutManager, adapter, onLoadMoreNeeded = ::loadNextPage))

        // When enabled, the adapter's app-id list is replaced with the tab's list rather than
        // appended to.
        if (tabConfig.showPropertyIcon) {
            adapter.showPropertyIcon = true
            adapter.showPropertyIconAppIds.clear()
            adapter.showPropertyIconAppIds.addAll(tabConfig.showPropertyIconAppIds)
        } else
            adapter.showPropertyIcon = false
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Starts the first load only when the adapter is empty, showing the loader until
        // fetchMessages hides it.
        if (adapter.itemCount == 0) {
            loadingView.visibility = View.VISIBLE
            fetchMessages(FetchType.FirstTime)
        }else
            loadingView.visibility = View.GONE
    }

    override fun onDestroy() {
        // Drops pending delayed checks and posts so none of them run after the fragment is
        // destroyed.
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    override fun onPause() {
        onFetchCompleted()
        super.onPause()
    }

    private fun showErrorView(type: InfoType) {
        // Does nothing when isValid() fails; otherwise it hides the list and shows the error
        // screen.
        if (!isValid()) return
        errorView.visibility = View.VISIBLE
        swipeLayout.visibility = View.GONE
        when (type) {
            InfoType.NO_DATA -> {
                errorImage.setImageResource(R.drawable.mbox_icon_empty)
                errorTextView.text = getString(R.string.mbox_nc_no_message)
                errorBtnAction.visibility = View.GONE
            }
            // Sets the retry button, whose click hides the error screen, shows the loader and runs
            // a fresh first-time fetch.
            InfoType.NETWORK -> {
                if (!isAdded || activity == null) return
                errorImage.setImageResource(R.drawable.mbox_icon_empty)
                errorTextView.text = getString(R.string.mbox_error_no_internet)
                errorBtnAction.text = getString(R.string.mbox_nc_refresh)
                errorBtnAction.setOnClickListener {
                    errorView.visibility = View.GONE
                    loadingView.visibility = View.VISIBLE
                    fetchMessages(FetchType.FirstTime)
                }
            }
        }
    }

    /**
     * Asks for the unseen count, treating a missing total as 0, and does nothing when it is 0. In
     * the foreground near the top it fetches the new messages directly, and farther down it offers
     * a snackbar. In the background it shows the red dot and fetches.
     */
    private fun showIncomingMessagesIfNecessary(isForeground: Boolean) {
        viewModel.loadUnseenMessagesCount(userInfo.cookie, tabConfig.categories).observe(this, Observer {
            when (it) {
                 is MboxResult.Succeed -> {
                     val response = it.response
                     unseenCount = response.resultsTotal ?: 0
                     if (unseenCount > 0) {
                         if (isForeground) {
                             if (isAboveTheFlod()) {
                                 fetchMessages(FetchType.NewComing)
                             } else {
                                 showNewMessageToast()
                             }
                         } else {
                             BroadcastEvent.ShowRedDot(position).send(requireContext())
                             fetchMessages(FetchType.NewComing)
                         }
                     }
                }
                is MboxResult.Failed -> {
                    Log.e("Mbox_NC", "error happen while update all messages to seen status")
                }
            }
        })
    }

    /**
     * Shows a snackbar with unseenCount for TOAST_MESSAGE_DURATION; its action logs a click and
     * runs a NewComing fetch, whose result scrolls to the top.
     */
    private fun showNewMessageToast() {
        if (!isAdded || activity == null) return

        Tracker.logEvent("mboxsdk_list_remind_display", spaceId,
                FlurryParams().linkName("new_message"))
        snackbarFactory.showActiveSnackbar(R.string.mbox_nc_n_new_messages.string(unseenCount),
                getString(R.string.mbox_nc_goto_top), TOAST_MESSAGE_DURATION, View.OnClickListener {
            if (!isValid()) return@OnClickListener
            Tracker.logEvent("mboxsdk_list_remind_click", spaceId,
                    FlurryParams().linkName("new_message"))
            fetchMessages(FetchType.NewComing)
        })
    }

    /**
     * Sends the newest fetched message's createdAt as the seen timestamp; no request is made when
     * it is null, and only failures are logged.
     */
    private fun updateAllToSeenStatus() {
        firstMessageCreateTime?. let{ timestamp->
            viewModel.updateSeenTimestamp(userInfo.cookie, tabConfig.categories, timestamp).observe(this, Observer {
                when (it) {
                    is MboxResult.Failed -> {
                        Log.e("Mbox_NC", "error happen while update all messages to seen status")
                    }
                    else -> Unit
                }
            })
        }
    }

    /**
     * Sends the Clicked status for the message id; the result is only logged, and the local status
     * has already been changed.
     */
    private fun updateToActedStatus(message: MboxMessage) {
        message.id?. let{ messageId->
            viewModel.updateMessageStatus(userInfo.cookie, messageId, MboxMessageStatus.Clicked).observe(this, Observer {
                when (it) {
                    is MboxResult.Succeed -> {
                        Log.e("Mbox_NC", "error happen while update message to acted status")
                    }
                    is MboxResult.Failed -> {
                        Log.e("Mbox_NC", "error happen while update message to acted status")
                    }
                }
            })
        }
    }

    /**
     * Entry point for the host; it is ignored when the fragment is not valid, and it waits
     * DELAY_1_SECNOND ms before checking the unseen count.
     */
    fun handleNewMessageEvent(isForeground: Boolean) {
        if (!isValid()) return
        handler.postDelayed({ showIncomingMessagesIfNecessary(isForeground) }, DELAY_1_SECNOND.toLong())
    }

    companion object {
        /**
         * Duration handed to showActiveSnackbar for the new-message snackbar.
         */
        private const val TOAST_MESSAGE_DURATION = 6000

        // New messages are loaded directly while the list is scrolled by less than this percentage of the screen height
        private const val ABOVE_THE_FLOD_PERCENTAGE = 12
        private const val DELAY_1_SECNOND = 1000

        /**
         * Argument keys shared by Builder.build and onCreate.
         */
        private const val KEY_POSITION = "position"
        private const val KEY_USER_INFO = "userInfo"
        private const val KEY_TAB_CONFIG = "tabConfig"
        private const val KEY_SPACE_ID_CONFIG = "spaceIdConfig"
    }
}
