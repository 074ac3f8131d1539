/*
 * An actor that holds an account's guid, esid and elsid and mirrors them to the disk cache. Each
 * setter queues its work with runAsync, and store then turns null into "", writes all three to the
 * disk cache and reports status 0 to the callback. forceRefresh goes the other way: it asks the
 * disk cache for the stored values and applies them on the actor's queue before answering. The
 * setters keep at most one of esid and elsid non-empty, while removeGuid stores whatever esid and
 * elsid it is given.
 */
package com.yahoo.data.bcookieprovider.com.yahoo.data.bcookieprovider.impl;

import android.content.Context;

import com.yahoo.actorkit.Actor;
import com.yahoo.actorkit.QueueBase;
import com.yahoo.data.bcookieprovider.internal.InternalCallback;

/**
 * The signed-in account's guid with its esid or elsid, kept in the disk cache.
 */
public class AccountIdentifiers extends Actor {

    private final DiskCache diskCache;
    /**
     * These fields never hold null, because every write passes through valueOf.
     */
    private String guid = "";
    private String esid = "";
    private String elsid = "";

    public AccountIdentifiers(QueueBase queue, DiskCache diskCache, Context context) {
        super("AccountIdentifiers Actor", queue);
        this.diskCache = diskCache;
    }

    /**
     * Reads the identifiers back from the disk cache.
     */
    protected void forceRefresh(final InternalCallback.AccountIdentifiersForceRefreshCallback callback) {
        diskCache.getCachedAccountIdentifiers(new InternalCallback.DiskCacheAccountIdentifiersRetrivalCallback() {
            @Override
            public void onCompleted(final int statusCode, final String cachedGuid, final String cachedEsid,
                                    final String cachedElsid) {
                // The cached values are applied through runAsync, so they are written on the
                // actor's queue like the setters' writes.
                runAsync(new Runnable() {
                    @Override
                    public void run() {
                        guid = valueOf(cachedGuid);
                        esid = valueOf(cachedEsid);
                        elsid = valueOf(cachedElsid);
                        if (callback != null) {
                            // The callback gets the values after null is turned into "", with the
                            // disk cache's own status code.
                            callback.onCompleted(statusCode, guid, esid, elsid);
                        }
                    }
                });
            }
        });
    }

    protected void setGuidWithElsid(final String newGuid, final String newElsid,
                                    final InternalCallback.InternalAccountIdentifiersSetCallback callback) {
        runAsync(new Runnable() {
            @Override
            public void run() {
                // Setting an elsid clears esid: setGuidWithElsid("g", "e") stores guid "g", esid
                // "" and elsid "e".
                store(newGuid, "", newElsid, callback);
            }
        });
    }

    protected void setGuidWitheSid(final String newGuid, final String newEsid,
                                   final InternalCallback.InternalAccountIdentifiersSetCallback callback) {
        runAsync(new Runnable() {
            @Override
            public void run() {
                // The reverse of setGuidWithElsid, where elsid is cleared and esid is kept.
                store(newGuid, newEsid, "", callback);
            }
        });
    }

    /**
     * Forgets the guid, keeping the given esid and elsid.
     */
    protected void removeGuid(final String oldGuid, final String keptEsid, final String keptElsid,
                              final InternalCallback.InternalAccountIdentifiersSetCallback callback) {
        runAsync(new Runnable() {
            @Override
            public void run() {
                // The guid becomes "" whatever it held before, and both sids are stored as given.
                store("", keptEsid, keptElsid, callback);
            }
        });
    }

    private void store(String newGuid, String newEsid, String newElsid,
                       InternalCallback.InternalAccountIdentifiersSetCallback callback) {
        guid = valueOf(newGuid);
        esid = valueOf(newEsid);
        elsid = valueOf(newElsid);
        // The disk cache gets the values after null is turned into "", so a later forceRefresh
        // reads "" for an identifier that was null.
        diskCache.cacheAccountIdentifers(guid, esid, elsid);
        if (callback != null) {
            // Every store reports status 0.
            callback.onCompleted(0, guid, esid, elsid);
        }
    }

    private static String valueOf(String identifier) {
        return identifier == null ? "" : identifier;
    }
}
