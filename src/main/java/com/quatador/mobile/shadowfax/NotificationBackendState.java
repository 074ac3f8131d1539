/*
 * Describes one notification backend. The endpoint and the last hashed registered identifiers are
 * fixed at construction. The registration id is read from ShadowfaxCache for that endpoint on
 * every call, so it reflects later cache updates.
 */
package com.quatador.mobile.shadowfax;

import android.content.Context;
import android.net.Uri;

public class NotificationBackendState {

    private Uri mEndpoint;
    private String mLastHashedRegisteredIdentifiers;
    private Context mContext;

    NotificationBackendState(Context context, Uri endpoint, String lastHashedRegisteredIdentifiers) {
        mEndpoint = endpoint;
        mLastHashedRegisteredIdentifiers = lastHashedRegisteredIdentifiers;
        mContext = context;
    }

    Uri getEndpoint() {
        return mEndpoint;
    }

    String getLastHashedRegisteredIdentifiers() {
        return mLastHashedRegisteredIdentifiers;
    }

    /**
     * Each call goes to the cache again, so a later update to the cache is seen here.
     */
    String getRegistrationId() {
        return ShadowfaxCache.getCachedRegistrationId(mContext, mEndpoint);
    }
}
