/*
 * Bridges the account library's GDPR callback into an RxJava emitter. A success emits the flag
 * once and completes; a failure passes the exception to onError.
 */
package com.yahoo.hkdeals.managers;

import com.quatador.mobile.platform.phoenix.core.AccountGDPRStatusCallback;

import io.reactivex.ObservableEmitter;

class GdprStatusCallbackAdapter implements AccountGDPRStatusCallback {
    final ObservableEmitter emitter;

    GdprStatusCallbackAdapter(AccountManager manager, ObservableEmitter Emitter) {
        this.emitter = Emitter;
    }

    @Override
    public void success(boolean isGDPR) {
        emitter.onNext(isGDPR);
        emitter.onComplete();
    }

    @Override
    public void failure(final Exception e) {
        String tag = AccountManager.TAG;
        emitter.onError(e);
    }
}
