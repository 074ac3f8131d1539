package com.flurry.android.oath;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.flurry.sdk.bs;
import com.flurry.sdk.bt;
import com.flurry.sdk.ck;
import com.flurry.sdk.cu;
import com.flurry.sdk.cv;
import com.flurry.sdk.cw;
import com.flurry.sdk.db;
import com.flurry.sdk.ed;
import com.flurry.sdk.eg;
import com.flurry.sdk.em;

public final class OathAgent {
    private static final String TAG = OathAgent.class.getSimpleName();

    // Delivers the GUID on the main thread once the id provider has finished.
    private static final cv<bt> idProviderListener = new cv() {
        @Override
        public final void a(cu event) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public final void run() {
                    onIdProviderFinished();
                }
            });
        }
    };

    /*package*/ static void onIdProviderFinished() {
        deliverGuid();
    }

    public interface GUIDFetchListener {
        void onGUIDFetched(String guid);
    }

    private static GUIDFetchListener guidFetchListener;

    /**
     * Synchronized so a main-thread delivery and a direct delivery from registerGUIDFetchListener
     * cannot run at once and both call the listener.
     */
    private static synchronized void deliverGuid() {
        byte[] guid = bs.a().e();

        // Returns before clearing the listener, so it stays registered and a later event can still
        // deliver.
        if (guid == null) {
            db.e(TAG, "Can't get GUID from Flurry");
            return;
        }

        if (guidFetchListener != null) {
            String guidFormatted = em.a(guid);
            db.a(3, TAG, "GUID: " + guidFormatted);
            guidFetchListener.onGUIDFetched(guidFormatted);
        }
        // Cleared even when no listener was set, so each registration receives the GUID at most
        // once.
        guidFetchListener = null;
        cw dispatcher = cw.a();
        dispatcher.a(idProviderListener);
    }

    private static boolean checkPreconditions() {
        // Unmet preconditions return false rather than throw, so the public methods here silently
        // do nothing, unlike FlurryBackgroundAgent.
        if (!em.a(16)) {
            db.b(TAG, "Device SDK Version older than 16");
            return false;
        }

        if (ck.a() == null) {
            db.b(TAG, "Flurry SDK must be initialized before starting a session");
            return false;
        }

        return true;
    }

    /**
     * Registers a listener that receives the GUID once the id provider has finished.
     * If the GUID is already available, it is delivered right away.
     *
     * @param listener interface for the GUIDfetchListener
     */
    public static void registerGUIDFetchListener(GUIDFetchListener listener) {
        if (!checkPreconditions()) {
            return;
        }

        // Only one listener is held; registering again replaces an earlier one that has not yet
        // been called.
        guidFetchListener = listener;
        cw.a().a("com.flurry.android.sdk.IdProviderFinishedEvent", idProviderListener);
        // When the GUID is ready now, the listener runs synchronously on the caller's thread, not
        // on the main thread.
        if (bs.a().c()) {
            db.a(3, TAG, "GUID is available now");
            deliverGuid();
        }
    }

    /**
     * @param enabled true to enable Pulse; when false, analytics is explicitly enabled.
     */
    public static void setPulseEnabled(boolean enabled) {
        if (!checkPreconditions()) {
            return;
        }
        eg.a().a("ProtonEnabled", Boolean.valueOf(enabled));
        // Only false writes analyticsEnabled; true leaves its current value unchanged.
        if (!enabled) {
            eg.a().a("analyticsEnabled", Boolean.TRUE);
        }
    }

    /**
     * Starts a session immediately.
     *
     * @param context  Activity or application context.
     * @param ownerTag The tag of the owner of this session.
     */
    public static void startSessionImmediately(Context context, String ownerTag) {
        if (!checkPreconditions()) {
            return;
        }
        ed.a().a(context, ownerTag);
    }

}
