/*
 * Declares the push operations the notification code depends on: setup and registration, topic
 * subscription with or without an account token, adding and removing account associations, and
 * logging of subscribe, permission and notification lifecycle events. It also covers injecting
 * received messages and push tokens. Asynchronous results come back through the lambdas,
 * IRequestCallback or TopicSubscribeListener passed in.
 */
package com.yahoo.hkdeals.shadowfax

import com.google.firebase.messaging.RemoteMessage
import com.quatador.mobile.shadowfax.Association
import com.quatador.mobile.shadowfax.IRequestCallback

interface ShadowfaxApi {
    fun initShadowfax()
    fun register()
    /**
     * Exactly one of the two lambdas is expected to report the outcome; errorMsg may be null.
     */
    fun getAssociations(
        callback: (associations: List<Association>) -> Unit,
        errorCallback: (errorCode: Int, errorMsg: String?) -> Unit
    )
    /**
     * Either topic set may be null, and the account token is nullable too.
     */
    fun manageSubscriptions(
        accountToken: String?,
        topicsToSubscribe: HashSet<String>?,
        topicsToUnsubscribe: HashSet<String>?,
        requestCallback: IRequestCallback
    )
    fun subscribeTopics(topicSet: HashSet<String>, topicSubscribeListener: TopicSubscribeListener)
    fun subscribeTopicsWithAssociation(
        accountToken: String,
        topics: HashSet<String>,
        topicSubscribeListener: TopicSubscribeListener
    )
    fun unsubscribeTopics(
        topicSet: HashSet<String>,
        topicSubscribeListener: TopicSubscribeListener
    )
    fun unsubscribeTopicsWithAssociation(
        accountToken: String,
        topics: HashSet<String>,
        topicSubscribeListener: TopicSubscribeListener
    )
    fun logSubscribeEvent(topic: String, optionalParams: Map<String, String>?)
    fun logUnsubscribeEvent(topic: String, optionalParams: Map<String, String>?)
    fun addAssociate(accountToken: String)
    fun deleteAssociate(accountToken: String)
    fun logNotificationPermissionStatus()
    fun isInitialized(): Boolean
    fun logDiscardNotificationEvent(messageText: String, remoteMessage: RemoteMessage, errorType: String, optionalParams: MutableMap<String, String>)
    fun injectMessage(remoteMessage: RemoteMessage)
    fun logNotificationEngagedEvent(messageText: String?, remoteMessage: RemoteMessage, messageAction: String)
    /**
     * optionalParams defaults to null, so callers can pass only the message.
     */
    fun logNotificationReceivedEvent(remoteMessage: RemoteMessage?, optionalParams: Map<String, String>? = null)
    fun injectPushToken(token: String)
    fun logNotificationSentEvent(messageText: String, remoteMessage: RemoteMessage, optionalParams: Map<String, String>?)
}
