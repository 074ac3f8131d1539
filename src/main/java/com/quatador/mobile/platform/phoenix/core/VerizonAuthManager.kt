/*
 * Obtains an identity token from VerizonAuthProvider, either asynchronously on a dedicated
 * HandlerThread or synchronously on the caller's thread. The async path starts the thread and
 * posts a task that builds a provider bound to its looper, with this object as callback, then
 * starts the query. Either result callback quits the thread. Both paths overwrite the shared
 * verizonAuthProvider.
 */
package com.quatador.mobile.platform.phoenix.core

import android.app.Application
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper

@OpenForTesting
open class VerizonAuthManager(private val application: Application) : VerizonAuthProvider.ResultCallback {

    private var handlerThread: HandlerThread? = null
    private lateinit var verizonAuthProvider: VerizonAuthProvider

    open fun queryVerizonIdentityAsync() {
        val thread = HandlerThread("InitVerizonQuery")
        handlerThread = thread

        thread.start()
        // HandlerThread.getLooper blocks until the started thread has prepared its looper, so
        // start must come first.
        val threadLooper = thread.looper

        createHandlerWithLooper(threadLooper).post {
            verizonAuthProvider = createVerizonAuthProviderWithEventReceiverAndLooper(threadLooper)
            verizonAuthProvider.queryIdentityAsync()
        }
    }

    open fun queryVerizonIdentityDirect(): String? {
        var directVerizonToken: String? = null
        verizonAuthProvider = createVerizonAuthProviderWithoutEventReceiver()

        // Queries only when a provider package is present; otherwise, or unless the result is
        // SUCCESS with an identity, null is returned.
        verizonAuthProvider.providerPackage?.let {
            val result = verizonAuthProvider.queryIdentityForClient()
            if (VerizonAuthProvider.ResultCode.SUCCESS == result.code && null != result.identity) {
                directVerizonToken = result.identity.token
            }
        }

        return directVerizonToken
    }

    override fun onIdentityResult(identity: VerizonAuthProvider.IdentityData?) {
        handlerThread?.quitSafely()
    }

    override fun onErrorResult(status: VerizonAuthProvider.ResultCode?, ex: Throwable?) {
        handlerThread?.quitSafely()
    }

    open fun createVerizonAuthProviderWithoutEventReceiver() = VerizonAuthProvider(application, null)

    open fun createVerizonAuthProviderWithEventReceiverAndLooper(looper: Looper): VerizonAuthProvider {
        return VerizonAuthProvider(application, this, looper)
    }

    open fun createHandlerWithLooper(looper: Looper) = Handler(looper)
}
