/*
 * Shows the message center for a logged-in account with a non-empty guid. It pushes a tab-host
 * fragment with a personal tab (personal and default categories) and a broadcast tab (broadcast
 * and target categories), both under the same history key. Clicking a message turns its gcm data
 * payload into a NotificationModel and starts the intent that model builds. If login, account or
 * guid checks fail, onCreate returns early and the content area stays empty.
 */
package com.yahoo.hkdeals.ui.home

import android.os.Bundle

import com.google.gson.JsonObject
import com.yahoo.hkdeals.ApplicationContextProvider
import com.yahoo.hkdeals.NActivity
import com.yahoo.hkdeals.R
import com.yahoo.hkdeals.managers.AccountManager
import com.yahoo.hkdeals.managers.MboxManager
import com.yahoo.hkdeals.model.notification.NotificationModel
import com.yahoo.hkdeals.model.notification.newIntent
import com.yahoo.hkdeals.notification.toNotificationModel
import com.yahoo.mobile.client.android.mbox.fragement.MboxTabHostFragment
import com.yahoo.mobile.client.android.mbox.listener.MboxMessageClickListener
import com.yahoo.mobile.client.android.mbox.model.MboxMessage
import com.yahoo.mobile.client.android.mbox.model.MboxSpaceIdConfig
import com.yahoo.mobile.client.android.mbox.model.MboxTabConfig
import com.yahoo.mobile.client.android.mbox.model.MboxTabHostConfig
import com.yahoo.mobile.client.android.mbox.tracking.MboxSpaceType

import org.json.JSONObject

class MboxActivity : NActivity() {

    // When a message is clicked, open the activity described by its notification payload.
    private val messageClickListener = object : MboxMessageClickListener {
        // Goes through the JSON string because toNotificationModel works on org.json's JSONObject
        // while the message holds a Gson JsonObject; a null result means nothing is opened.
        private fun parseNotificationModel(jsonObject: JsonObject): NotificationModel? {
            return JSONObject(jsonObject.toString()).toNotificationModel()
        }

        override fun onMessageClicked(message: MboxMessage) {
            val context = ApplicationContextProvider.getContext()
            // Without an application context no intent can be built, so the click is ignored.
            if (context == null) {
                return
            }

            // If data, gcm or its data is missing at any level, the click does nothing.
            message.data?.gcm?.data?.let { jsonObject ->
                parseNotificationModel(jsonObject)?.let { notificationModel ->
                    startActivity(notificationModel.newIntent(context).apply {
                        // Keeps this activity on the back stack so the user can return to the
                        // message list.
                        putExtra("IS_CLEAR_ACTIVITY_STACK", false)
                    })
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_message)
        setTitle(R.string.title_message)
        setPushFragmentLayout(R.id.content)
        supportActionBar?.hide()

        // Signed-out users get only the titled, empty layout.
        if (!AccountManager.getInstance().isLogin) {
            return
        }

        val account = AccountManager.getInstance().activeAccount ?: return
        val guid = account.guid

        if (!guid.isNullOrEmpty()) {
            val fragment = MboxTabHostFragment.newInstance(buildTabHostConfig())
            fragment.setOnMessageClickListener(messageClickListener)
            // The tag identifies the pushed fragment in this activity's fragment handling.
            pushFragment(fragment, "notification center")
        }
    }

    override fun initComp() {}
    override fun initListener() {}
    override fun initData() {}

    /**
     * checkNotNull throws IllegalStateException with "user not login" if MboxManager has no user
     * info. onCreate only calls this after the login and guid checks pass.
     */
    private fun buildTabHostConfig(): MboxTabHostConfig {
        val personalTabTitle: String = getString(R.string.notification_tab_personal)
        val broadcastTabTitle: String = getString(R.string.notification_tab_event)
        return MboxTabHostConfig.Builder().addTab(
            MboxTabConfig.Builder().setTitle(personalTabTitle).setScreenName(personalTabTitle)
                .setCategory(
                    "publishhistory.hkdeals", setOf("personal", "default")
                ).build()
        ).addTab(
            MboxTabConfig.Builder().setTitle(broadcastTabTitle).setScreenName(broadcastTabTitle)
                .setCategory(
                    "publishhistory.hkdeals", setOf("broadcast", "target")
                ).build()
        )
            .setSpaceIdConfig(
                MboxSpaceIdConfig.Builder().setSpaceId(
                    MboxSpaceType.MessageList,
                    954010264L
                ).build()
            ).setUserInfo(
                checkNotNull(MboxManager.getMboxUserInfo()) { "user not login" }
            ).build()
    }
}
