/*
 * Holds the identity provider's OAuth settings (host, authorize and token paths, client id,
 * redirect URI and scopes). fromContext fills them from app resources and the default shared
 * preferences, with buildIdpHost deriving the host. The getters build https URIs from the host and
 * fixed paths. The object can be written to a Parcel and read back in the same field order.
 * Auth.validateConfig rejects an empty host, client id or redirect URI taken from here.
 */
package com.quatador.mobile.platform.phoenix.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.yahoo.mobile.client.share.util.Util;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

class AuthConfig implements Parcelable {

    static {
        TimeUnit.DAYS.toMillis(7L);
    }

    private String host;
    private String authorizePath;
    private String tokenPath;
    private String clientId;
    private String redirectUri;
    /**
     * Read from the R.array.scopes resource through Arrays.asList, so the list has a fixed size.
     */
    private List<String> scopes;

    AuthConfig(String host, String authorizePath, String tokenPath, String clientId,
               String redirectUri, List<String> scopes) {
        this.host = host;
        this.authorizePath = authorizePath;
        this.tokenPath = tokenPath;
        this.clientId = clientId;
        this.redirectUri = redirectUri;
        this.scopes = scopes;
    }

    static AuthConfig fromContext(final Context context) {
        String identityProviderHost = buildIdpHost(context);
        String authorizePath = "/oauth2/request_auth";
        String tokenPath = "/oauth2/get_token";

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        // The preference key is the client_id resource value itself, and a stored value there
        // overrides it; when that preference is empty, the resource value is used as the client
        // id.
        String clientId = settings.getString(context.getString(R.string.client_id), "");
        if (Util.isEmpty(clientId)) {
            clientId = context.getString(R.string.client_id);
        }

        String redirect = context.getString(R.string.redirect_uri);
        List<String> scopes = Arrays.asList(context.getResources().getStringArray(R.array.scopes));

        return new AuthConfig(identityProviderHost, authorizePath, tokenPath, clientId, redirect, scopes);
    }

    /**
     * The host is built as prefix + ".login." + top-level domain. The prefix comes from
     * preferences (default "api"), and the domain comes from preferences or else from the
     * resource. Example: no prefix preference and domain "example.com" gives
     * "api.login.example.com". If the domain resource is missing, "" is returned at once.
     */
    static String buildIdpHost(final Context context) {
        String topLevelDomain = "";
        String prefixKey = "Prefix key not exists";
        String value = "";
        try {
            topLevelDomain = context.getString(R.string.oath_idp_top_level_domain);
        } catch (IndexOutOfBoundsException | Resources.NotFoundException error) {
            PhoenixAnalytics.getInstance().logErrorMessage("p_res_error",
                    "oath_idp_top_level_domain not found with id: "
                            + R.string.oath_idp_top_level_domain);
            return value;
        }

        try {
            prefixKey = context.getString(R.string.phx_oath_idp_server_prefix_key);
        } catch (IndexOutOfBoundsException | Resources.NotFoundException error) {
            // When the prefix key resource is missing, prefixKey keeps its placeholder text as the
            // preference key, and the lookup below usually falls back to "api".
            PhoenixAnalytics.getInstance().logErrorMessage("p_res_error",
                    "phx_oath_idp_server_prefix_key not found with id: "
                            + R.string.phx_oath_idp_server_prefix_key);
        }

        // The top-level domain resource value is used as the preference key under which an
        // override domain may be stored.
        String shareTopLevelDomain = PreferenceManager.getDefaultSharedPreferences(context).getString(topLevelDomain, "");
        String prefix = PreferenceManager.getDefaultSharedPreferences(context).getString(prefixKey, "api");
        if (TextUtils.isEmpty(shareTopLevelDomain)) {
            shareTopLevelDomain = context.getString(R.string.oath_idp_top_level_domain);
        }
        if (!Util.isEmpty(shareTopLevelDomain)) {
            // The prefix is substituted first, leaving "api.login.%s" for the domain to be placed
            // in the next step.
            String hostformat = String.format("%s.%s", prefix, "login.%s");
            value = String.format(Locale.US, hostformat, shareTopLevelDomain);
        }
        return value;
    }

    static String buildLoginDomain(final Context context) {
        // Uses the same domain lookup as buildIdpHost but adds no prefix; for example
        // "example.com" gives "login.example.com", and an empty domain gives "".
        String topLevelDomain = PreferenceManager.getDefaultSharedPreferences(context).getString(context.getString(R.string.oath_idp_top_level_domain), "");
        if (TextUtils.isEmpty(topLevelDomain)) {
            topLevelDomain = context.getString(R.string.oath_idp_top_level_domain);
        }
        if (!Util.isEmpty(topLevelDomain)) {
            return String.format("login.%s", topLevelDomain);
        }
        return "";
    }

    public String getHost() {
        return host;
    }

    public String getClientId() {
        return clientId;
    }

    public List<String> getScopes() {
        return scopes;
    }

    /**
     * The stored string is parsed again on each call.
     */
    public Uri getRedirectUri() {
        return Uri.parse(redirectUri);
    }

    public Uri getTokenUri() {
        Uri.Builder uriBuilder = new Uri.Builder()
                .scheme("https")
                .authority(host)
                .path(tokenPath);
        return uriBuilder.build();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // The write order must match the read order in the Parcel constructor.
        dest.writeString(host);
        dest.writeString(authorizePath);
        dest.writeString(tokenPath);
        dest.writeString(clientId);
        dest.writeString(redirectUri);
        dest.writeStringList(scopes);
    }

    public Uri getAuthorizationUri(final Context context) {
        Uri.Builder uriBuilder = new Uri.Builder()
                .scheme("https")
                .authority(host)
                .path(authorizePath);

        // The authorization URI also passes through BaseUriBuilder.buildThemedUri, so unlike the
        // token and revoke URIs it depends on the Context.
        return new BaseUriBuilder(uriBuilder)
                .buildThemedUri(context)
                .build();
    }

    public Uri getRevokeUri() {
        Uri.Builder uriBuilder = new Uri.Builder()
                .scheme("https")
                .authority(host)
                .path("/oauth2/revoke");
        return uriBuilder.build();
    }

    /**
     * Fields are read in the same order that writeToParcel wrote them.
     */
    protected AuthConfig(final Parcel in) {
        host = in.readString();
        authorizePath = in.readString();
        tokenPath = in.readString();
        clientId = in.readString();
        redirectUri = in.readString();
        scopes = in.createStringArrayList();
    }

    public static final Creator<AuthConfig> CREATOR = new Creator<AuthConfig>() {
        @Override
        public AuthConfig createFromParcel(final Parcel source) {
            return new AuthConfig(source);
        }

        @Override
        public AuthConfig[] newArray(final int size) {
            return new AuthConfig[size];
        }
    };

    public interface RetrieveConfigurationListener {

        void onFetchConfigurationCompleted(
                @Nullable AuthConfig inAuthConfig,
                @Nullable Exception ex);
    }
}
