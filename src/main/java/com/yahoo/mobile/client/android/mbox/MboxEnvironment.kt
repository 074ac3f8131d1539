/*
 * Holds the process-wide setup of the mbox library: the host environment, HTTP configuration,
 * image loader, tracking and UI delegates, and the application context stored in ContextRegistry.
 * Every setter returns the object itself, so setup can be chained, e.g.
 * setContext(ctx).setImageLoader(loader).setTrackingDelegate(delegate). imageLoader and
 * trackingDelegate throw IllegalStateException if read before their setters run.
 * httpClientConfiguration and uiDelegate may stay null, so callers must handle that case. The
 * backing fields have no synchronization.
 */
package com.yahoo.mobile.client.android.mbox

import android.content.Context

import com.yahoo.mobile.client.android.libs.planeswalker.core.ContextRegistry
import com.yahoo.mobile.client.android.mbox.listener.MboxHttpClientConfiguration
import com.yahoo.mobile.client.android.mbox.listener.MboxImageLoader
import com.yahoo.mobile.client.android.mbox.listener.MboxTrackingDelegate
import com.yahoo.mobile.client.android.mbox.listener.MboxUiDelegate
import com.yahoo.mobile.client.android.mbox.util.BroadcastEvent

import java.lang.ref.WeakReference

import kotlin.jvm.JvmStatic

object MboxEnvironment {

    /**
     * Defaults to Production; each MboxHostEnv carries its own endPoint URL.
     */
    var hostEnvironment: MboxHostEnv = MboxHostEnv.Production

    private var _httpClientConfiguration: MboxHttpClientConfiguration? = null
    private var _imageLoader: MboxImageLoader? = null
    private var _trackingDelegate: MboxTrackingDelegate? = null
    private var _uiDelegate: MboxUiDelegate? = null

    @JvmStatic
    fun getInstance() = this

    val context: Context
        get() = ContextRegistry.getApplicationContext()

    /**
     * This can be null; clients customize it via [MboxEnvironment.setHttpClientConfiguration].
     */
    val httpClientConfiguration: MboxHttpClientConfiguration?
        get() = _httpClientConfiguration

    val imageLoader: MboxImageLoader
        get() = _imageLoader
                ?: throw IllegalStateException(
                        "imageLoader is null, please setup by MboxEnvironment.setImageLoader().")

    val trackingDelegate: MboxTrackingDelegate
        get() = _trackingDelegate
                ?: throw IllegalStateException(
                        "trackingDelegate is null, please setup by " +
                                "MboxEnvironment.setTrackingDelegate().")

    val uiDelegate: MboxUiDelegate?
        get() = _uiDelegate

    /**
     * Uses the context passed in, not the registered application context.
     */
    fun sendNewMessageEvent(context: Context) {
        BroadcastEvent.NewMessage().send(context)
    }

    fun setContext(context: Context): MboxEnvironment {
        // Prefers the application context so the registry does not keep an activity alive, and
        // falls back to the given context when applicationContext is null.
        val appContext = context.applicationContext ?: context
        // The registry gets only a WeakReference, so the context remains reachable only while
        // something else also holds it.
        ContextRegistry.setApplicationContextRef(WeakReference(appContext))
        return this
    }

    fun setHttpClientConfiguration(configuration: MboxHttpClientConfiguration)
            : MboxEnvironment {
        _httpClientConfiguration = configuration
        return this
    }

    fun setImageLoader(loader: MboxImageLoader): MboxEnvironment {
        _imageLoader = loader
        return this
    }

    fun setTrackingDelegate(delegate: MboxTrackingDelegate): MboxEnvironment {
        _trackingDelegate = delegate
        return this
    }

    fun setUiDelegate(delegate: MboxUiDelegate): MboxEnvironment {
        _uiDelegate = delegate
        return this
    }

}
