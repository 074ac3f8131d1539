/*
 * Keeps ShadowfaxApi topic subscriptions in step with the current account. When the API reports it
 * is initialized, the general topics are subscribed. If an account token is stored, that token is
 * also registered as an associate and the personal topics are subscribed under it. On an account
 * change, the old token's personal topics are unsubscribed and its associate is deleted before the
 * new token is stored and associated. Call init first, because associateAccount is the only path
 * that checks whether shadowfaxApi has been set.
 */
package com.yahoo.hkdeals.managers

import com.quatador.mobile.platform.phoenix.core.IAccount
import com.yahoo.hkdeals.shadowfax.ShadowfaxApi
import com.yahoo.hkdeals.shadowfax.ShadowfaxException
import com.yahoo.hkdeals.shadowfax.TopicSubscribeListener

object TopicSubscriptionManager {
    enum class PersonalTopics {
        DEAL_NOT_ON, REDEEM_INFO, DELIVERY_INFO , PRODUCT_INFO
    }

    enum class GeneralTopics {
        DEAL_PROMO
    }

    private lateinit var shadowfaxApi: ShadowfaxApi
    private var accountToken: String? = null
    private val TAG = TopicSubscriptionManager::class.java.simpleName

    /**
     * Topic names are the enum constant names, for example "DEAL_NOT_ON". The set is built once,
     * on first use.
     */
    private val personalTopics : HashSet<String> by lazy {
        PersonalTopics.values().map { it.toString() }.toHashSet()
    }

    private val  generalTopics : HashSet<String> by lazy {
        GeneralTopics.values().map { it.toString() }.toHashSet()
    }

    fun init(shadowfaxApi: ShadowfaxApi) {
        this.shadowfaxApi = shadowfaxApi
    }

    /**
     * The token is not used; general topics need no account, and personal ones follow only if
     * an account token is already stored.
     */
    fun onShadowfaxInitialized(token: String?) {
        subscribeTopics(generalTopics)
        associateAccount()
    }

    /**
     * Order matters here. The previous accountToken is used to tear down the old personal
     * subscriptions before it is overwritten. A null newAccount leaves the token null, so
     * associateAccount then does nothing.
     */
    val onAccountChanged: (oldAccount: IAccount?, newAccount: IAccount?) -> Unit = {
        oldAccount, newAccount ->
        accountToken?.let {
            // Logs the stored accountToken rather than oldAccount's current token, since that
            // stored token is the one being disassociated.
            oldAccount?.let { logAccountChange(it, "Old Account:", accountToken) }
            disassociateUserTopics(it)
        }

        newAccount?.let {
            logAccountChange(it, "New Account:")
        }

        accountToken = newAccount?.token

        associateAccount()
    }

    /**
     * The token defaults to the account's own token, so a caller can pass a stored value instead.
     */
    internal fun logAccountChange(account: IAccount, label: String?, token: String? = account?.token) {
        val message = "$label guid: ${account.guid}, token = $token"
    }

    internal fun associateAccount() {
        accountToken?.let { token ->
            // The API may not have been set up yet; skip association in that case
            if (this::shadowfaxApi.isInitialized) {
                shadowfaxApi.addAssociate(token)
                subscribeTopicsWithAssociate(token, personalTopics)
            }
        }
    }

    /**
     * Personal topics are unsubscribed under the associate before the associate itself is deleted.
     * This uses shadowfaxApi without checking that init has run.
     */
    private fun disassociateUserTopics(associate: String) {
        unsubscribeTopicsWithAssociate(associate, personalTopics)
        shadowfaxApi.deleteAssociate(associate)
    }

    // Subscribe shadowfax topics
    private fun subscribeTopics(topics: HashSet<String>) {
        shadowfaxApi.subscribeTopics(topics, object : TopicSubscribeListener {
            override fun onComplete(isSubscribeEvent: Boolean, isSuccessful: Boolean, e: ShadowfaxException?) {
                val message = "subscribe ${topics.joinToString()}." +
                        " result = $isSuccessful, error = $e"
            }
        })
    }

    /**
     * A null account makes this a no-op.
     */
    private fun subscribeTopicsWithAssociate(account: String?, topics: HashSet<String>) {
        account?.let {
            shadowfaxApi.subscribeTopicsWithAssociation(account, topics, object: TopicSubscribeListener {
                override fun onComplete(isSubscribeEvent: Boolean, isSuccessful: Boolean, e: ShadowfaxException?) {
                    val message = "subscribe ${topics.joinToString()} with associate: " +
                            "result = $isSuccessful, error = $e"
                }
            })
        }
    }

    @JvmStatic
    fun unsubscribeAllTopics() {
        // Personal teardown happens only when a token is stored. General topics are unsubscribed
        // in every case.
        accountToken?.let {
            disassociateUserTopics(it)
        }
        unsubscribeTopics(generalTopics)
    }

    private fun unsubscribeTopics(topics: HashSet<String>) {
        shadowfaxApi.unsubscribeTopics(topics, object: TopicSubscribeListener {
            override fun onComplete(isSubscribeEvent: Boolean, isSuccessful: Boolean, e: ShadowfaxException?) {
                val message = "unsubscribe ${topics.joinToString()}:" +
                        " result = $isSuccessful, error = $e"
            }
        })
    }

    private fun unsubscribeTopicsWithAssociate(account: String?, topics: HashSet<String>) {
        account?.let {
            shadowfaxApi.unsubscribeTopicsWithAssociation(account, topics, object: TopicSubscribeListener {
                override fun onComplete(isSubscribeEvent: Boolean, isSuccessful: Boolean, e: ShadowfaxException?) {
                    val message = "unsubscribe ${topics.joinToString()} with associate: result = $isSuccessful, error = $e"
                }
            })
        }
    }
}
