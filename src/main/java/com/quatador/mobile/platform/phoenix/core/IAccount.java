package com.quatador.mobile.platform.phoenix.core;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.quatador.mobile.privacy.IPrivacyAccount;

import java.net.HttpCookie;
import java.util.List;

/**
 * Interface of use Account.
 */
public interface IAccount extends IPrivacyAccount {

    /**
     * Indicate if account is active or not in our system.
     *
     * @return true if active
     */
    boolean isActive();

    /**
     * Get account email
     *
     * @return email. Will be null if it's not yet present.
     */
    @Nullable
    String getEmail();

    /**
     * Get user display name
     *
     * @return display name. Will return null if it's not yet present
     */
    @Nullable
    String getDisplayName();

    /**
     * Get user nickname
     *
     * @return nickname. Will return null if it's not yet present
     */
    @Nullable
    String getNickname();

    /**
     * Get YID
     *
     * @return YID string
     */
    @Deprecated
    @Nullable
    String getYid();

    /**
     * Get user's first name
     *
     * @return first name. Will return null if it's not yet present
     */
    @Nullable
    String getFirstName();

    /**
     * Get user's last name
     *
     * @return last name. Will return null if it's not yet present
     */
    @Nullable
    String getLastName();

    /**
     * Get the URL to user's profile photo
     *
     * @return profile photo URL
     */
    @Nullable
    String getImageUri();

    /**
     * Get user name
     *
     * @return user name. Will return null if it's not yet present
     */
    @Nullable
    String getUserName();

    /**
     * Get GUID
     *
     * @return GUID. Will return null if it's not yet present
     */
    @Override
    @Nullable
    String getGUID();

    /**
     * Get registration time for an account
     *
     * @return registration time in seconds
     */
    @Nullable
    Long getRegistrationTimeInSeconds();

    /**
     * Get auth token
     *
     * @return auth token. Will return null if it's not yet present
     */
    @Nullable
    String getToken();

    /**
     * Get time when the current accessToken is going to expire.
     *
     * @return expiration time in seconds
     */
    long getCredentialsExpiryTimeInSeconds();

    /**
     * Get list of cookies
     *
     * @return list of cookies
     */
    @NonNull
    List<HttpCookie> getCookies();

    /**
     * May be null. CurrentAccount passes it together with the GUID to setGuidWitheSid when its
     * domain check holds.
     */
    @Nullable
    String getEsid();

    /**
     * May be null. It is the counterpart of getEsid, passed to setGuidWithElsid when that domain
     * check fails.
     */
    @Nullable
    String getElsid();

    /**
     * Get issuer url to get OpenId Connect authorization services.
     */
    @Nullable
    String getIssuer();

    /**
     * Get the brand of this account.
     */
    @Nullable
    String getBrand();

    /**
     * Attempt to refresh current Auth token.
     *
     * @param context  application context
     * @param callback {@link OnRefreshTokenResponse} to execute upon completion
     */
    void refreshToken(@NonNull Context context, @Nullable OnRefreshTokenResponse callback);

    /**
     * Attempt to refresh current cookies.
     *
     * @param context  application context
     * @param callback {@link OnRefreshCookiesResponse} to execute upon completion
     */
    @Deprecated
    void refreshCookies(@NonNull Context context, @Nullable OnRefreshCookiesResponse callback);

    /**
     * Get account access token with provided callback.
     * @param context application context
     * @param callback callback used to communicate the response to
     */
    void getToken(Context context, OnGetTokenResponse callback);
}
