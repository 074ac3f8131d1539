package com.quatador.mobile.privacy;

import android.net.Uri;
import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.ref.WeakReference;
import java.util.Map;

/**
 * Contract between the host app and the privacy library. Nullable account parameters are allowed;
 * for isGDPR a null account falls back to the current account set through setCurrentAccount. The
 * host must call setCurrentAccount again whenever the active account changes. Each successful
 * registerConsentListener needs a matching unregisterConsentListener of the same listener type.
 * The deprecated pair takes an IConsentListener with an optional handler, and the newer pair takes
 * an AccountConsentListener. fetchTrap always goes to the traps API and never returns the cached
 * trap. The non-deprecated onDismissTrap requires an xParams map.
 */
public interface IPrivacyTrapsManager {

    /**
     * Provide the abstraction of current account in library level.
     * Host app or client need to be responsible to update this
     * current account abstraction layer when current account has changed.
     *
     * @param privacyAccount privacy abstraction layer.
     */
    void setCurrentAccount(@Nullable IPrivacyAccount privacyAccount);

    /**
     * Returns the trap cached for the account. The result may be null, so callers must handle the
     * case where there is nothing to show.
     */
    @Nullable
    Uri getCachedTrap(@Nullable IPrivacyAccount privacyAccount);

    /**
     * Method to delete cached trap.
     *
     * @param trapUri trap uri which need to be cleared
     */
    @Deprecated
    void clearTrap(@NonNull Uri trapUri);

    /**
     * Delete privacy related info like TOU acceptance for guid.
     *
     * @param guid guid of user for which privacy info needs to be deleted
     */
    void clearPrivacyDataForGuid(@NonNull String guid);

    /**
     * Do a full fetch and replace of Trap from the traps API. Using cached trap (if exists)
     * is never acceptable, so use this method when you have reason to believe the cached trap
     * has been invalidated.
     *
     * @param privacyAccount privacy account abstraction layer
     * @param xParams        extra optional parameters.
     * @param callback       callback which gets invoked when fetch completes and passes in web trap
     *                       for user to act on.
     */
    void fetchTrap(@Nullable IPrivacyAccount privacyAccount, @Nullable Map<String, String> xParams,
                   @NonNull TrapsCallback callback);

    /**
     * Notify the library that the user has finished interacting with the
     * trap that was given to you.
     *
     * @param privacyAccount privacy account abstraction layer
     * @param xParams extra parameters to be passed to trap API.
     */
    void onDismissTrap(@Nullable IPrivacyAccount privacyAccount, @NonNull Map<String, String> xParams);


    /**
     * Notify the library that the user has dismissed the trap.
     *
     * @param privacyAccount privacy account abstraction layer
     */
    @Deprecated
    void onDismissTrap(@Nullable IPrivacyAccount privacyAccount);

    /**
     * Utility method for quickly accessing the device's consent record.
     *
     * @return the consent record if it exists and has not expired, else null.
     */
    @Deprecated
    Map<String, String> getConsentRecord();

    /**
     * Utility method for quickly accessing the device's consent record for given guid.
     *
     * @return the consent record if it exists and has not expired, else null.
     */
    ConsentRecord getConsentRecordByGuid(@Nullable String guid);

    /**
     * Convenience method for returning the consent record for the current account.
     *
     * @return the consent record if it exists and has not expired, else null.
     */
    ConsentRecord getCurrentConsentRecord();

    /**
     * Does this user come from GDPR country.
     *
     * @return true if GDPR jurisdiction consent apply to this user
     */
    @Deprecated
    boolean isGDPR();

    /**
     * Does this user come from GDPR country.
     *
     * @param account optional account whose GDPR status has to be fetched. If passing null will use current account of privacy library.
     *
     * @param callback       callback which gets invoked when fetch completes and passes in
     *                       gdpr status either true or false.

     * @return true if GDPR jurisdiction consent apply to this user
     */
    boolean isGDPR(@Nullable IPrivacyAccount account, @Nullable GDPRStatusCallback callback);

    /**
     * Let traps library know about latest google play services id.
     * @param account needed to save this GPAds Id for the given guid.
     */
    void onGpAdsIdChanged(@Nullable IPrivacyAccount account);

    /**
     * @return true if the current device's GPAds ID and the cached device's GPAds ID are different
     *
     */
    boolean isGpAdsIdChanged();

    /**
     * Allows client to get notified whenever new consent gets detected of given account.
     *
     * @param listener      listener which wants to be notified on consent change.
     * @param callbackQueue handler which wants consent callback to be posted on.
     */
    @Deprecated
    void registerConsentListener(@NonNull IConsentListener listener, @Nullable WeakReference<Handler> callbackQueue);

    /**
     * Allows client to get notified whenever new consent gets detected of given account.
     *
     * @param listener      listener which wants to be notified on consent change.
     */
    void registerConsentListener(@NonNull AccountConsentListener listener);

    /**
     * Allows client detach from consent broadcasting. This needs to be called for all successful
     * call to register.
     *
     * @param listener listener which wants to get removed from consent callbacks.
     */
    @Deprecated
    void unregisterConsentListener(@NonNull IConsentListener listener);

    /**
     * Allows client detach from consent broadcasting. This needs to be called for all successful
     * call to register.
     *
     * @param listener listener which wants to get removed from consent callbacks.
     */
    void unregisterConsentListener(@NonNull AccountConsentListener listener);

    /**
     * Be able to fetch consent record when necessary before it is used.
     *
     * @param privacyAccount privacy account abstraction layer.
     */
    void fetchConsentRecord(@Nullable IPrivacyAccount privacyAccount, boolean shouldNotifyClient);

    /**
     * Choose whether traps requests go to the staging server.
     *
     * @param shouldUseStagingServer choose to use it
     */
    void setUseStagingServerForTraps(boolean shouldUseStagingServer);

    /**
     * @param privacyAccount account to check if we want to show DoNotSellLink
     * @return boolean if DoNotSellLink should be shown
     */
    boolean shouldShowDoNotSellLink(@Nullable IPrivacyAccount privacyAccount);
}
