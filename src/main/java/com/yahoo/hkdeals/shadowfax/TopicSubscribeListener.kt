/*
 * Callback for a topic subscribe or unsubscribe result, with its failure if any.
 */
package com.yahoo.hkdeals.shadowfax

interface TopicSubscribeListener {
    fun onComplete(isSubscribe: Boolean, isSuccess: Boolean, exception: ShadowfaxException?)
}
