package com.quatador.mobile.privacy;

/**
 * Purpose of this interface is to define callback to be used
 * when GDPR status is fetched from server asynchronously.
 *
 * @see PrivacyTrapsManager#isGDPR(IPrivacyAccount, GDPRStatusCallback)
 */

public interface GDPRStatusCallback {
    /**
     * Callback method when GDPR status is fetched successfully.
     * The status of GDPR will be passed back to {@link GDPRStatusCallback} interface.
     * It's a true/false result.
     *
     * @param isGDPR return if is GDPR.
     */
    void success(boolean isGDPR);

    /**
     * Callback method to be invoked when response can't be obtained. Will return exception
     * for client to investigate further.
     *
     * @param e exception which caused failure.
     */
    void failure(Exception e);
}
