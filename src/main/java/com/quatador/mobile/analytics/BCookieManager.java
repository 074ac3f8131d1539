package com.quatador.mobile.analytics;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.yahoo.data.bcookieprovider.BCookieProvider;
import com.yahoo.data.bcookieprovider.CookieData;
import com.yahoo.mobile.client.share.util.ThreadPoolExecutorSingleton;

/**
 * Manages fetching of B cookie on current thread or on executor thread
 */
class BCookieManager {

    private static CookieData cookieData;
    private static BCookieProvider cookieProvider;

    interface CookieCallback {
        void onResult(@Nullable String bCookie, YSNSnoopyError error);
    }

    /**
     * Reads only the cached value. It stays null until start has loaded cookie data that holds a b
     * cookie.
     */
    @Nullable
    static String getBCookieValue() {
        return readBCookieValue();
    }

    private static int getCookieResultCode() {
        // fetchBCookie calls this only after a cached value was found, which requires cookieData
        // to be set. So there it always yields 0 and a null error.
        return cookieData != null ? 0 : 4;
    }

    static void fetchBCookie(CookieCallback callback) {
        if (callback != null) {
            String bCookieValue = readBCookieValue();
            if (bCookieValue == null) {
                // With no cached value, this refreshes through the last provider given to start.
                // If start was never called, cookieProvider is null and start throws
                // IllegalStateException.
                start(cookieProvider, callback);
            } else {
                callback.onResult(bCookieValue, errorFromCode(getCookieResultCode()));
            }
        }
    }

    private static String readBCookieValue() {
        // Reads the field once into a local, so a concurrent setCookieData cannot swap it between
        // the null check and the read.
        CookieData data = cookieData;
        String v = null;
        if (data != null && data.bCookie != null) {
            v = data.bCookie.getValue();
        }
        return v;
    }

    private static synchronized void setCookieData(CookieData data) {
        BCookieManager.cookieData = data;
    }

    // COOKIE: start b-cookie and generate one if it doesn't exist

    /**
     * Starts {@link BCookieManager} and fetches bCookie in the background, callback executes on an executor thread
     *
     * @param bCookieProvider the provider used to read and refresh the b cookie
     */
    static void start(@NonNull final BCookieProvider bCookieProvider, final CookieCallback callback) {

        if (bCookieProvider == null) {
            throw new IllegalStateException("BCookieProvider cannot be null. Cannot start Snoopy sdk");
        }

        cookieProvider = bCookieProvider;

        // Read current b Cookie
        setCookieData(cookieProvider.getCachedCookieData());

        // Refresh or create new b Cookie and notify the callback on an executor thread
        cookieProvider.refresh(new BCookieProvider.CompletionCallback() {
            @Override
            public void onCompleted(final int resultCode, final BCookieProvider provider) {
                Runnable notifyCallbackRunnable = new Runnable() {
                    @Override
                    public void run() {
                        String bCookieValue = null;
                        // On a failed refresh, the data from getCachedCookieData stays cached, but
                        // the callback still receives a null value with the mapped error.
                        if (resultCode == 0) {
                            setCookieData(provider.getCookieData());
                            bCookieValue = readBCookieValue();
                        }

                        if (callback != null) {
                            callback.onResult(bCookieValue, errorFromCode(resultCode));
                        }
                    }
                };
                // The callback is handed to the shared executor rather than run inside the
                // provider's completion callback.
                ThreadPoolExecutorSingleton.getInstance().execute(notifyCallbackRunnable);
            }
        });
    }

    private static YSNSnoopyError errorFromCode(int code) {
        switch (code) {
            case 0:
                return null;
            case 3:
            case 4:
                return YSNSnoopyError.SNOOPY_ERR_BC_INVALID_FORMAT;
            case 5:
                return YSNSnoopyError.SNOOPY_ERR_BC_MATCH_NOTFOUND;
            // Any code not listed above, including negative ones, maps to the unknown error.
            default:
                return YSNSnoopyError.SNOOPY_ERR_UNKNOWN_YI13N_ERROR;
        }
    }

}
