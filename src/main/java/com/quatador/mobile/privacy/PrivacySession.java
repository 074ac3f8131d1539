package com.quatador.mobile.privacy;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Date;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * Holds the request and response types of a privacy session.
 *
 * <p>This class should not be instantiated.</p>
 */
public class PrivacySession {
    /**
     * The class only holds nested types. The constructor throws, so any attempt to instantiate it
     * fails at once, including from tests.
     */
    @VisibleForTesting PrivacySession() {
        throw new UnsupportedOperationException();
    }

    /**
     * Invokes callbacks upon executing of request.
     */
    public interface Callback {
        /**
         * Consumes a {@link Response} object upon a successful request.
         *
         * @param response The corresponding response.
         */
        void success(Response response);

        /**
         * Consumes an {@link Exception} when the request fails.
         *
         * @param exception Consumes the corresponding exception of the request failure.
         */
        void failure(Exception exception);
    }

    /**
     * Encapsulates details of a privacy session request.
     */
    public static class Request implements RequestConstants {
        /**
         * This is the only way to get a builder. A null context makes the builder throw
         * NullPointerException.
         */
        @NonNull
        public static Builder builder(@NonNull Context context) {
            return new Builder(context);
        }

        final Context context;

        public final Callback callback;

        final String deviceVerifier;

        public final String host;

        final String nonce;
        public final IPrivacyAccount privacyAccount;
        public final String applicationSource;
        public final String lang;
        public final String loginHint;

        final String brand;
        /**
         * Each build gets its own random nonce and the SHA-256 verifier derived from it. Of the
         * two, only the verifier is put into the URLs built in this file.
         */
        private Request(Builder builder) {
            this.context = builder.context;
            // The application source is always the context's package name. The deprecated builder
            // setter has no effect on it.
            this.applicationSource = context.getPackageName();
            this.callback = builder.callback;
            this.loginHint = builder.loginHint;
            this.nonce = SessionNonceGenerator.generate();
            this.deviceVerifier = Sha256Encoder.sha256Base64(this.nonce);
            // Host and lang are read once, at build time. Later resource or default-locale changes
            // do not reach an already built request.
            this.host = DeviceInfo.getNamespace(context);
            this.lang = DeviceInfo.getLocaleTag();
            this.privacyAccount = builder.privacyAccount;
            this.brand = builder.brand;
        }

        /**
         * Allows client to construct {@link Request} objects.
         */
        public static final class Builder {

            private Callback callback;
            private Context context;
            private IPrivacyAccount privacyAccount;
            private String loginHint;
            private String brand;

            /**
             * This constructor is private and throws, so a builder can only exist with a context.
             */
            private Builder() {
                throw new UnsupportedOperationException("Cannot create instance");
            }

            private Builder(@NonNull Context context) {
                if (context == null) {
                    throw new NullPointerException("Context cannot be null");
                }
                this.context = context;
            }

            /**
             * The argument is ignored. The application source comes from the context instead.
             */
            @Deprecated
            public Builder applicationSource(@NonNull String src) {
                return this;
            }

            /**
             * Appends <i>brand</i> to the query of the GUCE URLs constructed using this request.
             * An empty value leaves the brand out.
             *
             * @param brand The relevant brand of the associated privacy account.
             * @return The instance on which this method is called as a chained parameter.
             */
            public Builder brand(@NonNull String brand) {
                this.brand = brand;
                return this;
            }

            /**
             * Constructs a {@link Request} from the values supplied to this builder.
             *
             * @return The newly constructed {@link Request}.
             */
            @NonNull
            public Request build() {
                // Nothing is checked here. Callback, account, login hint and brand may each be
                // null in the built request.
                return new Request(this);
            }

            /**
             * Supplies a {@link Callback} instance to handle the async response of the request.
             *
             * @param callback A {@link Callback} instance handling the response.
             * @return The instance on which this method is called as a chained invocation.
             */
            public Builder callback(@NonNull Callback callback) {
                this.callback = callback;
                return this;
            }

            /**
             * Represents user identity. Specify this to provide additional context when using
             * non-authenticated flows.
             *
             * @param loginHint The user identity.
             * @return The instance on which this method is called as a chained parameter.
             */
            public Builder loginHint(@NonNull String loginHint) {
                this.loginHint = loginHint;
                return this;
            }

            /**
             * Supplies a user account to use when performing the requested function.
             *
             * @param privacyAccount An user identifier associated with the request.
             * @return The instance on which this method is called as a chained parameter.
             */
            public Builder privacyAccount(@NonNull IPrivacyAccount privacyAccount) {
                this.privacyAccount = privacyAccount;
                return this;
            }
        }
    }

    /**
     * Holds the URIs and session details returned for a privacy session request.
     */
    public static class Response implements ResponseConstants {
        /**
         * Expiry, description, session id and short URI stay null unless legal link data was
         * passed to the factory method.
         */
        private Date sessionExpiry;
        private String localizedDescription;

        public final Uri uri;
        private String sessionId;
        private Uri shortUri;

        Response(Uri.Builder builder) {
            this.uri = builder.build();
        }

        /**
         * The manage-selling page is used only when the do-not-sell link should show and CCPA
         * consent is required. Otherwise the redirect URI is used. Throws JSONException if
         * device_session_id is missing.
         */
        static Response createManageSellResponse(JSONObject response, LegalLinksResponse legalData, Request request) throws JSONException {
            Uri.Builder builder;
            PrivacyTrapsManager ptm = PrivacyTrapsManager.getInstance(request.context);
            final String sessionId = response.getString(PARAMETER_SESSION_ID);
            if (ptm.shouldShowDoNotSellLink(request.privacyAccount) && (PrivacyManager.isCcpaConsentRequired(request.context, request.privacyAccount))) {
                builder = buildManageSellingUri(request);
            } else {
                builder = buildRedirectUri(request);
            }
            // Session parameters go after the page-specific ones. The query order is therefore
            // locale and brand first, then session id, verifier, lang and login hint.
            appendSessionParams(builder, sessionId, request);

            final Response result = new Response(builder);

            // Without legal data, only uri is set and every other getter returns null.
            if (legalData != null) {
                result.shortUri = Uri.parse(legalData.getManageSellInfoLink());
                result.sessionId = sessionId;
                result.sessionExpiry = parseExpiryDate(response);
                result.localizedDescription = legalData.getManageSellInfoDescription();
            }
            return result;
        }

        /**
         * Uses the GUCE dashboard when CCPA consent is required, otherwise the namespace
         * dashboard. Both get the same session parameters.
         */
        static Response createDashboardResponse(JSONObject response, LegalLinksResponse legalData, Request request) throws JSONException {
            Uri.Builder builder;
            final String sessionId = response.getString(PARAMETER_SESSION_ID);
            if (PrivacyManager.isCcpaConsentRequired(request.context, request.privacyAccount)) {
                builder = buildGuceDashboardUri(request);
            } else {
                builder = buildDashboardUri(request);
            }
            appendSessionParams(builder, sessionId, request);

            final Response result = new Response(builder);
            if (legalData != null) {
                result.shortUri = Uri.parse(legalData.getPrivacyDashboardLink());
                result.sessionId = sessionId;
                result.sessionExpiry = parseExpiryDate(response);
                result.localizedDescription = legalData.getPrivacyDashboardDescription();
            }
            return result;
        }

        /**
         * request.host becomes the first label of the authority. No path or query is added before
         * the session parameters.
         */
        static Uri.Builder buildDashboardUri(Request request) {
            return new Uri.Builder()
                    .scheme("https")
                    .authority(String.format("%s.mydashboard.quatador.com", request.host));
        }

        /**
         * The locale has the "lang-COUNTRY" form, e.g. "en-US". appendSessionParams adds the same
         * value again under "lang".
         */
        static Uri.Builder buildGuceDashboardUri(Request request) {
            final Uri.Builder builder = new Uri.Builder()
                    .scheme("https")
                    .authority(String.format("guce.%s.com", request.host))
                    .appendPath("privacy-dashboard")
                    .appendQueryParameter(PARAMETER_LOCALE, request.lang);
            // A null or empty brand leaves the parameter out.
            if (!TextUtils.isEmpty(request.brand)) {
                builder.appendQueryParameter(PARAMETER_BRAND, request.brand);
            }
            return builder;
        }

        public String getLocalizedDescription() {
            return localizedDescription;
        }

        public Date getSessionExpiryTime() {
            return sessionExpiry;
        }

        public String getSessionId() {
            return sessionId;
        }

        public Uri getShortUri() {
            return shortUri;
        }

        /**
         * Same shape as the GUCE dashboard URI; only the path differs.
         */
        private static Uri.Builder buildManageSellingUri(Request request) {
            Uri.Builder builder = new Uri.Builder()
                    .scheme("https")
                    .authority(String.format("guce.%s.com", request.host))
                    .appendPath("manage-selling-my-info")
                    .appendQueryParameter(PARAMETER_LOCALE, request.lang);
            if (!TextUtils.isEmpty(request.brand)) {
                builder.appendQueryParameter(PARAMETER_BRAND, request.brand);
            }
            return builder;
        }

        /**
         * Session id and verifier are always appended. The literal "lang" equals PARAMETER_LANG. A
         * null or empty login hint is left out.
         */
        static Uri.Builder appendSessionParams(Uri.Builder builder, String sessionId, Request request) {
            builder.appendQueryParameter(PARAMETER_SESSION_ID, sessionId)
                    .appendQueryParameter(PARAMETER_VERIFIER, request.deviceVerifier)
                    .appendQueryParameter("lang", request.lang);
            if (!(request.loginHint == null || request.loginHint.length() == 0)) {
                builder.appendQueryParameter(PARAMETER_LOGIN_HINT, request.loginHint);
            }
            return builder;
        }

        private static Date parseExpiryDate(JSONObject response) {
            // optLong gives 0 when expires_in is missing or not numeric, which yields the current time.
            long expirationInSecs = response.optLong(PARAMETER_EXPIRATION);
            // The value is taken as a lifetime in seconds from now. Example: 86400 becomes
            // one day after the current time.
            long expirationTimestamp = System.currentTimeMillis() + expirationInSecs * 1000;
            return new Date(expirationTimestamp);
        }

        /**
         * Carries only app=sellPersonalInformation before the session parameters, with no locale
         * or brand.
         */
        private static Uri.Builder buildRedirectUri(Request request) {
            return new Uri.Builder()
                    .scheme("https")
                    .authority(String.format("%s.mydashboard.quatador.com", request.host))
                    .appendPath("guc-redirect")
                    .appendQueryParameter(PARAMETER_APP, PARAMETER_APP_VALUE);
        }
    }

    static class Sha256Encoder {

        /**
         * Encodes <i>input</i> into a SHA-256 encoded equivalent. This method
         * also applies
         * <a href="https://en.wikipedia.org/wiki/Base64#URL_applications">Url-safe</a>
         * encoding.
         *
         * @param input The input string to encode.
         * @return The SHA-256, Base64 url-safe encoded output string.
         */
        @NonNull
        static String sha256Base64(String input) {
            final MessageDigest instance = getMessageDigest("SHA-256");
            // The default charset is used. For the ASCII-only nonce, common charsets give the same
            // bytes.
            instance.update(input.getBytes(Charset.defaultCharset()));
            // The 32-byte digest encodes to 43 URL-safe characters with no padding or line breaks,
            // so it can go into a query parameter as is.
            return Base64.encodeToString(instance.digest(), Base64.NO_PADDING | Base64.NO_WRAP | Base64.URL_SAFE);
        }

        static MessageDigest getMessageDigest(String algorithm) {
            MessageDigest instance = null;
            try {
                instance = MessageDigest.getInstance(algorithm);
            } catch (NoSuchAlgorithmException ignore) {
            }
            return instance;
        }
    }

    static class SessionNonceGenerator {
        /**
         * The verifier is derived from this nonce, so the nonce needs a cryptographic random
         * source.
         */
        private static final Random random = new SecureRandom();
        private static final char[] alphabet;
        static {
            alphabet = ("ABCDEFGHIJKLMNOPQRSTUVWXYZ" // Upper case
                    + "abcdefghijklmnopqrstuvwxyz" // Lower case
                    + "0123456789").toCharArray();
        }

        @NonNull
        static String generate() {
            // 32 picks from 62 symbols give about 190 bits of randomness.
            int length = 32;
            char[] chars = new char[length];
            for (int i = 0; chars.length > i; i++) {
                // nextInt(bound) is uniform over 0..61, so every symbol is equally likely.
                chars[i] = alphabet[random.nextInt(alphabet.length)];
            }
            return new String(chars);
        }
    }
}
