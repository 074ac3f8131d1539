/*
 * Wraps the push SDK's FCM notification module for the app. initShadowfax creates the module with
 * a main-looper Handler, stores it, hands its push token to the init listener and then sends a
 * registration. Each call that goes through module() needs initShadowfax to have run first and
 * throws otherwise. Topic changes become one associate or disassociate request per topic, and the
 * account link is a single association sent with a bearer header. The analytics log methods call
 * ShadowfaxAnalytics directly and do not touch the module.
 */
package com.yahoo.hkdeals.shadowfax

import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.core.app.NotificationManagerCompat
import com.google.firebase.messaging.RemoteMessage
import com.quatador.mobile.shadowfax.Association
import com.quatador.mobile.shadowfax.IRequestCallback
import com.quatador.mobile.shadowfax.RegisterRequest
import com.quatador.mobile.shadowfax.ShadowfaxAnalytics
import com.quatador.mobile.shadowfax.ShadowfaxMetaData
import com.quatador.mobile.shadowfax.ShadowfaxNotificationModule
import com.quatador.mobile.shadowfax.fcm.FCMNotificationListenerConfig
import com.quatador.mobile.shadowfax.fcm.ShadowfaxFCM

/**
 * The app's push glue over the push SDK: the FCM notification module keeps the push token and the
 * device registration; topics are associations of type "topic", and the signed-in account is an
 * association whose value the server takes from the account's token (sent as a bearer header).
 * Results come back on the main thread.
 */
class ShadowfaxApiImpl(
    private val context: Context,
    private val initListener: ShadowfaxInitListener
) : ShadowfaxApi {

    /**
     * Null until initShadowfax runs; module() and isInitialized read it, and nothing here sets it
     * back to null.
     */
    private var notificationModule: ShadowfaxNotificationModule? = null

    override fun initShadowfax() {
        val module = ShadowfaxFCM.getInstance(context)
            .createNotificationModule(FCMNotificationListenerConfig.Builder().build(), Handler(Looper.getMainLooper()))
        notificationModule = module
        // The listener gets the module's token as soon as the module exists, before the
        // registration request goes out.
        initListener.onShadowfaxInitialized(module.pushToken, true, null)
        register()
    }

    override fun register() {
        // The notification setting is read again on each call, so calling register after the user
        // changes it sends the current state.
        val request = RegisterRequest.Builder()
            .enableAppNotification(NotificationManagerCompat.from(context).areNotificationsEnabled())
            .build()
        module().register(request, object : IRequestCallback {
            // Success needs no action; a failure is only logged, and callers never learn the
            // outcome.
            override fun onSuccess() {}

            override fun onError(requestErrorCode: Int, errorMsg: String?) {
                ShadowfaxException("register", requestErrorCode, errorMsg).log(TAG)
            }
        })
    }

    override fun getAssociations(
        callback: (associations: List<Association>) -> Unit,
        errorCallback: (errorCode: Int, errorMsg: String?) -> Unit
    ) {
        module().getAssociations(GetAssociationsCallback(callback, errorCallback))
    }

    override fun manageSubscriptions(
        accountToken: String?,
        topicsToSubscribe: HashSet<String>?,
        topicsToUnsubscribe: HashSet<String>?,
        requestCallback: IRequestCallback
    ) {
        // With a null token, the requests go without headers and so carry no account. One header
        // map is shared by every request of this call, for example "Authorization" to "Bearer abc"
        // for token "abc".
        val headers = accountToken?.let { authenticationHeaders(it) }
        // Each topic is its own request, and all of them report to the same requestCallback. Two
        // topics to subscribe and one to unsubscribe make three requests sharing one callback. A
        // null set sends nothing.
        topicsToSubscribe?.forEach { module().associate(topicAssociation(it), headers, requestCallback) }
        topicsToUnsubscribe?.forEach { module().disassociate(topicAssociation(it), headers, requestCallback) }
    }

    override fun subscribeTopics(topicSet: HashSet<String>, topicSubscribeListener: TopicSubscribeListener) {
        topicSet.forEach {
            // Each topic gets its own TopicRequestCallback, built with the topic name and true
            // here. The unsubscribe methods pass false instead.
            module().associate(topicAssociation(it), null, TopicRequestCallback(topicSubscribeListener, true, it))
        }
    }

    override fun subscribeTopicsWithAssociation(
        accountToken: String,
        topics: HashSet<String>,
        topicSubscribeListener: TopicSubscribeListener
    ) {
        topics.forEach {
            // Like subscribeTopics, but every request carries the account's bearer header, and a
            // new header map is built for each topic.
            module().associate(topicAssociation(it), authenticationHeaders(accountToken),
                TopicRequestCallback(topicSubscribeListener, true, it))
        }
    }

    override fun unsubscribeTopics(topicSet: HashSet<String>, topicSubscribeListener: TopicSubscribeListener) {
        topicSet.forEach {
            // No headers are sent, so the topic is removed without naming an account.
            module().disassociate(topicAssociation(it), null, TopicRequestCallback(topicSubscribeListener, false, it))
        }
    }

    override fun unsubscribeTopicsWithAssociation(
        accountToken: String,
        topics: HashSet<String>,
        topicSubscribeListener: TopicSubscribeListener
    ) {
        topics.forEach {
            module().disassociate(topicAssociation(it), authenticationHeaders(accountToken),
                TopicRequestCallback(topicSubscribeListener, false, it))
        }
    }

    override fun logSubscribeEvent(topic: String, optionalParams: Map<String, String>?) {
        // A null optionalParams is sent as an empty map. Subscribing logs true, and
        // logUnsubscribeEvent logs false.
        ShadowfaxAnalytics.logNotificationPermissionChanged(true, topic, optionalParams ?: emptyMap())
    }

    override fun logUnsubscribeEvent(topic: String, optionalParams: Map<String, String>?) {
        ShadowfaxAnalytics.logNotificationPermissionChanged(false, topic, optionalParams ?: emptyMap())
    }

    override fun addAssociate(accountToken: String) {
        // Failures are only logged under the tag "addAssociate"; the caller gets no result.
        module().associate(accountAssociation(), authenticationHeaders(accountToken), logOnError("addAssociate"))
    }

    override fun deleteAssociate(accountToken: String) {
        module().disassociate(accountAssociation(), authenticationHeaders(accountToken), logOnError("deleteAssociate"))
    }

    override fun logNotificationPermissionStatus() {
        // Reads the system's current notification setting for this app each time it is called.
        ShadowfaxAnalytics.logNotificationPermissionStatus(NotificationManagerCompat.from(context).areNotificationsEnabled(), emptyMap())
    }

    override fun isInitialized(): Boolean = notificationModule != null

    override fun logDiscardNotificationEvent(
        messageText: String,
        remoteMessage: RemoteMessage,
        errorType: String,
        optionalParams: MutableMap<String, String>
    ) {
        ShadowfaxAnalytics.logNotificationDiscardedEvent(messageText, ShadowfaxMetaData.from(remoteMessage), errorType, optionalParams)
    }

    override fun injectMessage(remoteMessage: RemoteMessage) {
        // Forwards a received message to the module, so it throws when initShadowfax has not run.
        module().onMessageReceived(remoteMessage)
    }

    override fun logNotificationEngagedEvent(messageText: String?, remoteMessage: RemoteMessage, messageAction: String) {
        ShadowfaxAnalytics.logNotificationEngagedEvent(messageText, ShadowfaxMetaData.from(remoteMessage), MESSAGE_FORMAT, messageAction, emptyMap())
    }

    override fun logNotificationReceivedEvent(remoteMessage: RemoteMessage?, optionalParams: Map<String, String>?) {
        // remoteMessage may be null here, and it is passed to ShadowfaxMetaData.from as given.
        ShadowfaxAnalytics.logNotificationReceivedEvent(ShadowfaxMetaData.from(remoteMessage), MESSAGE_FORMAT, optionalParams ?: emptyMap())
    }

    override fun injectPushToken(token: String) {
        // Passes a new token to the module; like the other module calls, it needs initShadowfax
        // first.
        module().onNewToken(token)
    }

    override fun logNotificationSentEvent(messageText: String, remoteMessage: RemoteMessage, optionalParams: Map<String, String>?) {
        ShadowfaxAnalytics.logUserNotificationReceivedEvent(messageText, ShadowfaxMetaData.from(remoteMessage), MESSAGE_FORMAT, optionalParams ?: emptyMap())
    }

    /**
     * checkNotNull throws IllegalStateException with this message when the module is still null.
     */
    private fun module(): ShadowfaxNotificationModule =
        checkNotNull(notificationModule) { "initShadowfax() has not run" }

    /**
     * A topic association passes false and uses the topic name as its value.
     */
    private fun topicAssociation(topic: String) = Association(false, TYPE_TOPIC, topic)

    /**
     * The account association passes true and no value.
     */
    private fun accountAssociation() = Association(true, TYPE_ACCOUNT, null)

    private fun authenticationHeaders(accountToken: String) = mapOf("Authorization" to "Bearer $accountToken")

    /**
     * Builds a fresh callback for each request that logs failures under the given request name.
     */
    private fun logOnError(requestName: String) = object : IRequestCallback {
        override fun onSuccess() {}

        override fun onError(requestErrorCode: Int, errorMsg: String?) {
            ShadowfaxException(requestName, requestErrorCode, errorMsg).log(TAG)
        }
    }

    companion object {
        private const val TAG = "ShadowfaxApiImpl"
        private const val TYPE_TOPIC = "topic"
        private const val TYPE_ACCOUNT = "guid"
        /** Messages from the app's push backend are shown as tray notifications. */
        private const val MESSAGE_FORMAT = "notification"
    }
}
