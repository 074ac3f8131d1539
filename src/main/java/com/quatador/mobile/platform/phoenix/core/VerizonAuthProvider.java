/*
 * Reads a device identity token from an SSO engine's content provider, either synchronously or on
 * a background thread with callbacks posted to a looper. getIdentity first requires one of the
 * listed LTE system features. queryIdentity then resolves an authority owned by a listed package
 * (or any package when allowUnofficial is set) and reads the first cursor row. If the first query
 * finds no row, it registers a ContentObserver and schedules a timeout message. ResultHandler then
 * either re-queries when the observer fires, cancelling the timeout, or reports TIMEOUT and
 * removes the observer. deliverResult sends each outcome to whichever callback the last query call
 * selected.
 */
package com.quatador.mobile.platform.phoenix.core;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import com.zaltavo.verizon.ssoengine.SSOContentProviderConstants;

import java.lang.ref.WeakReference;
import java.util.Locale;

@SuppressWarnings({"WeakerAccess", "unused"})
public class VerizonAuthProvider {

    @VisibleForTesting
    final Context context;
    @VisibleForTesting
    final Object lock = new Object();
    @VisibleForTesting
    final ResultCallback wrappedCallback;
    @VisibleForTesting
    final ResultCallback clientCallback;
    @VisibleForTesting
    final ResultHandler handler;
    // Set by each query entry point and read by deliverResult, including later deliveries made
    // from the handler.
    @VisibleForTesting
    ResultCallback callback;
    @VisibleForTesting
    ContentObserver observer;
    @VisibleForTesting
    long timeoutMillis = 5000;
    @VisibleForTesting
    boolean allowUnofficial = false;

    @SuppressWarnings("unused")
    VerizonAuthProvider(@NonNull Context context, ResultCallback receiver) {
        this(context, receiver, null);
    }

    /* package */ String getProviderPackage() {
        return findOfficialPackage();
    }

    VerizonAuthProvider(@NonNull Context context, ResultCallback receiver, Looper looper) {
        // Keeps the application context, which outlives any activity context passed in.
        this.context = context.getApplicationContext();

        new BlockingCallback();

        this.clientCallback = receiver;
        this.wrappedCallback = receiver == null ? null : new PostingCallback(receiver);
        // With no looper given, the main looper runs the timeouts, re-queries and posted
        // callbacks.
        this.handler = new ResultHandler(looper == null ? context.getMainLooper() :
                looper, this);
    }

    /* package */ void queryIdentityAsync() {
        // Async results can only be reported through a receiver, so a provider built without one
        // cannot run this method.
        if (wrappedCallback == null) {
            throw new IllegalStateException("cannot perform async query with null callback" +
                    " receiver (constructor)");
        }

        callback = wrappedCallback;
        // Runs the provider query off the caller's thread. The wrapped callback then posts the
        // result back to the handler's looper.
        new Thread(() -> {
            AuthResult result = getIdentity();
            if (result.getCode() != ResultCode.WAITING_ON_OBSERVER) {
                // for the waiting case the result is delivered once the content observer fires
                deliverResult(result);
            }
        }).start();
    }

    /* package */ AuthResult queryIdentityForClient() {
        // Uses the receiver directly, unwrapped. The return value may be WAITING_ON_OBSERVER, in
        // which case the final result arrives through clientCallback on the handler thread. With a
        // null receiver that later result is dropped.
        callback = clientCallback;
        return getIdentity();
    }

    @VisibleForTesting
    AuthResult getIdentity() {
        // Without a matching feature the provider is never queried.
        if (!hasLteFeature()) {
            return new AuthResult(ResultCode.DEVICE_NOT_CAPABLE, null, null);
        }
        // true marks the first attempt, which may wait for the observer.
        return queryIdentity(true);
    }

    @VisibleForTesting
    boolean hasLteFeature() {
        PackageManager pm = context.getPackageManager();
        for (String feature : SSOContentProviderConstants.LTE_FEATURES) {
            if (pm.hasSystemFeature(feature)) {
                return true;
            }
        }
        return false;
    }

    @VisibleForTesting
    AuthResult queryIdentity(boolean first) {
        // null when no authority resolves to an acceptable package.
        Uri uri = findAuthorityUri();
        if (uri == null) {
            return new AuthResult(ResultCode.ENGINE_NOT_INSTALLED, null, null);
        }
        Cursor cursor;
        try {
            // A SecurityException is reported with its own code. Other query failures become
            // FAILURE.
            cursor = context.getContentResolver().query(uri, null, null, null, null);
        } catch (SecurityException se) {
            return new AuthResult(ResultCode.SECURITY_EXCEPTION, null, se);
        } catch (IllegalStateException | IllegalArgumentException e) {
            return new AuthResult(ResultCode.FAILURE, null, e);
        }
        // A null cursor is treated the same as a provider that is not installed.
        if (cursor == null) {
            return new AuthResult(ResultCode.ENGINE_NOT_INSTALLED, null, null);
        }
        // see if anything is available
        if (!cursor.moveToFirst()) {
            cursor.close();
            // Only a first attempt with a positive timeout waits. The re-query after a change
            // passes false, so a still-empty cursor fails instead of registering again.
            if (first && timeoutMillis > 0) {
                // first time registers listener and schedules timeout message, second time
                // through we skip the observer code
                registerObserver(uri);
                scheduleTimeout();
                return new AuthResult(ResultCode.WAITING_ON_OBSERVER, null, null);
            }
            return new AuthResult(ResultCode.FAILURE, null, null);
        }
        // we have result, package it up
        IdentityData data = readIdentity(cursor);
        cursor.close();
        // A row with a missing column or a null token makes readIdentity return null, which
        // becomes FAILURE.
        return data != null ? new AuthResult(ResultCode.SUCCESS, data, null) :
                new AuthResult(ResultCode.FAILURE, null, null);
    }

    @VisibleForTesting
    IdentityData readIdentity(Cursor c) throws IllegalArgumentException {
        IdentityData data = null;
        try {
            // base64 the token
            String rawToken = c.getString(c.getColumnIndexOrThrow("token"));
            if (rawToken == null) {
                throw new IllegalArgumentException("token value was null");
            }
            // Base64 without line breaks, using the platform default charset for the bytes. For
            // example, "abc" becomes "YWJj".
            String base64Token = Base64.encodeToString(rawToken.getBytes(), Base64.NO_WRAP);
            data = new IdentityData(
                    c.getString(c.getColumnIndexOrThrow("imei")),
                    c.getString(c.getColumnIndexOrThrow("imsi")),
                    c.getString(c.getColumnIndexOrThrow("mdn")),
                    c.getString(c.getColumnIndexOrThrow("signature")),
                    c.getLong(c.getColumnIndexOrThrow("signatureCreate")),
                    c.getLong(c.getColumnIndexOrThrow("signatureExpire")),
                    c.getLong(c.getColumnIndexOrThrow("tid")),
                    base64Token);
        } catch (IllegalArgumentException e) {
            // missing column or null token, no identity
        }
        // null unless every column was present and the token was non-null.
        return data;
    }

    @VisibleForTesting
    void deliverResult(AuthResult result) {
        // Reading the field once means one delivery goes to a single receiver, even if a new query
        // reassigns callback meanwhile.
        ResultCallback receiver = callback;
        if (receiver == null) {
            // no receiver to deliver to
            return;
        }
        if (result == null) {
            result = new AuthResult(ResultCode.FAILURE, null, null);
        }
        // Every code other than SUCCESS, including WAITING_ON_OBSERVER, goes to onErrorResult.
        if (result.getCode() == ResultCode.SUCCESS) {
            receiver.onIdentityResult(result.getIdentity());
        } else {
            receiver.onErrorResult(result.getCode(), result.getError());
        }
    }

    @VisibleForTesting
    void scheduleTimeout() {
        Message message = handler.obtainMessage(ResultHandler.TIMEOUT);
        // TIMEOUT is handled on the handler's looper after timeoutMillis.
        handler.sendMessageDelayed(message, timeoutMillis);
    }

    @VisibleForTesting
    void cancelTimeout() {
        // Removes any queued TIMEOUT message so it cannot also deliver a result.
        handler.removeMessages(ResultHandler.TIMEOUT);
    }

    @VisibleForTesting
    synchronized void registerObserver(Uri ssoUri) {
        // Removing the previous observer first keeps at most one observer registered.
        // Synchronization matters because the query thread and the handler both call these
        // methods.
        unregisterObserver();
        observer = new ChangeObserver(handler);
        // false means only changes to this exact URI are reported, not changes to URIs below it.
        context.getContentResolver().registerContentObserver(ssoUri, false, observer);
    }

    @VisibleForTesting
    synchronized void unregisterObserver() {
        if (observer == null) {
            return;
        }
        try {
            // A failed unregister is ignored, and the field is cleared either way.
            context.getContentResolver().unregisterContentObserver(observer);
        } catch (IllegalStateException e) {
            // ignored
        }
        observer = null;
    }

    @VisibleForTesting
    String findOfficialPackage() {
        PackageManager pm = context.getPackageManager();
        // Authorities are tried in order. The first one owned by an official package wins; with
        // allowUnofficial, the first one that resolves at all wins.
        for (String authority : SSOContentProviderConstants.AUTHORITIES) {
            ProviderInfo info = pm.resolveContentProvider(authority, 0);
            if (info != null) {
                for (String pkg : SSOContentProviderConstants.OFFICIAL_PACKAGES) {
                    if (pkg.equals(info.packageName)) {
                        return info.packageName;
                    }
                }
                if (allowUnofficial) {
                    return info.packageName;
                }
            }
        }
        return null;
    }

    @VisibleForTesting
    Uri findAuthorityUri() {
        PackageManager pm = context.getPackageManager();
        for (String authority : SSOContentProviderConstants.AUTHORITIES) {
            ProviderInfo info = pm.resolveContentProvider(authority, 0);
            if (info != null) {
                for (String pkg : SSOContentProviderConstants.OFFICIAL_PACKAGES) {
                    if (pkg.equals(info.packageName)) {
                        return buildSilentUri(authority);
                    }
                }
                if (allowUnofficial) {
                    return buildSilentUri(authority);
                }
            }
        }
        return null;
    }

    @VisibleForTesting
    Uri buildSilentUri(String authority) {
        return authority == null ? null :
                Uri.parse(String.format(Locale.ENGLISH,
                        "content://%s/%s%s", authority,
                        "identity",
                        "/silent"));
    }

    public enum ResultCode {
        /** identity retrieved successfully */
        SUCCESS,
        /** any exceptional condition, e.g. empty cursor or missing columns */
        FAILURE,
        /** initial call was successful and provider observation started */
        WAITING_ON_OBSERVER,
        /**
         * Observed provider call timed out
         *
         * @see #WAITING_ON_OBSERVER
         */
        TIMEOUT,
        /** LTE features not supported on device */
        DEVICE_NOT_CAPABLE,
        /** query: Verizon authority not resolving */
        ENGINE_NOT_INSTALLED,
        ROGUE_ENGINE_INSTALLED,
        /** SecurityException received on cursor query */
        SECURITY_EXCEPTION
    }

    // Receives a single outcome per query: an identity on success, or a code and an optional cause
    // otherwise.
    interface ResultCallback {
        void onIdentityResult(IdentityData data);

        void onErrorResult(ResultCode code, Throwable error);
    }

    public static class IdentityData {
        /**
         * Base64 form of the provider's raw token.
         */
        final String token;

        IdentityData(String imei, String imsi, String mdn, String signature,
                     long signatureCreate,
                     long signatureExpire, long tid, String token) {
            // only the token is kept
            this.token = token;
        }
    }

    // Couples a result code with either the identity (on success) or the exception that caused a
    // failure.
    static class AuthResult {
        private final IdentityData identity;
        private final Throwable error;
        private final ResultCode code;

        Throwable getError() {
            return error;
        }

        IdentityData getIdentity() {
            return identity;
        }

        ResultCode getCode() {
            return code;
        }

        private AuthResult(ResultCode code, IdentityData identity, Throwable error) {
            this.code = code;
            this.identity = identity;
            this.error = error;
        }
    }

    /* package */ class ChangeObserver extends ContentObserver {
        private final Handler handler;

        /* package */ ChangeObserver(Handler handler) {
            // Passing the handler makes onChange run on the handler's looper.
            super(handler);
            this.handler = handler;
        }

        @Override
        public void onChange(boolean selfChange) {
            // clear out observer right away
            unregisterObserver();

            // Queues RESULT so that the re-query runs in handleMessage rather than in the observer
            // callback.
            if (handler != null) {
                Message message = handler.obtainMessage(ResultHandler.RESULT);
                handler.sendMessage(message);
            }
        }
    }

    @VisibleForTesting
    static class ResultHandler extends Handler {
        private static final int RESULT = 1;
        private static final int TIMEOUT = 2;

        /**
         * A weak reference stops queued or delayed messages from keeping the provider alive. If
         * the provider has been collected, messages are ignored.
         */
        private final WeakReference<VerizonAuthProvider> providerRef;

        ResultHandler(Looper looper, VerizonAuthProvider provider) {
            super(looper);
            providerRef = new WeakReference<>(provider);
        }

        @Override
        public void handleMessage(Message msg) {
            final VerizonAuthProvider provider = providerRef.get();
            if (provider == null) {
                return;
            }
            if (msg.what == RESULT) {
                // The timeout is cancelled before re-querying so that the two outcomes cannot both
                // be delivered.
                provider.cancelTimeout();
                // false means an empty cursor now reports FAILURE instead of waiting again.
                provider.deliverResult(provider.queryIdentity(false));
            }
            if (msg.what == TIMEOUT) {
                // Removing the observer stops a late change from triggering a second delivery
                // after the timeout.
                provider.unregisterObserver();
                provider.deliverResult(new AuthResult(ResultCode.TIMEOUT, null, null));
            }
        }
    }

    @VisibleForTesting
    class BlockingCallback implements ResultCallback {
        @VisibleForTesting
        void complete(ResultCode code, IdentityData data, Throwable error) {
            synchronized (lock) {
                AuthResult result = new AuthResult(code, data, error);
                lock.notifyAll();
            }
        }

        @Override
        public void onIdentityResult(IdentityData data) {
            complete(ResultCode.SUCCESS, data, null);
        }

        @Override
        public void onErrorResult(ResultCode code, Throwable error) {
            complete(code, null, error);
        }
    }

    @VisibleForTesting
    class PostingCallback implements ResultCallback {
        private final ResultCallback delegate;

        PostingCallback(ResultCallback delegate) {
            if (delegate == null) {
                // The constructor creates this wrapper only for a non-null receiver, and a null
                // delegate is rejected here.
                throw new IllegalArgumentException("client receiver cannot be null");
            }
            this.delegate = delegate;
        }

        @Override
        public void onIdentityResult(IdentityData data) {
            handler.post(() -> delegate.onIdentityResult(data));
        }

        @Override
        public void onErrorResult(ResultCode code, Throwable error) {
            handler.post(() -> delegate.onErrorResult(code, error));
        }
    }
}
