/*
 * Builds OkHttp client builders that, on devices older than Lollipop, get a socket factory that
 * turns on TLS 1.1 and newer, backed by the platform's default X509 trust manager. newBuilder
 * creates a fresh builder and hands it to applyLegacyTlsSupport, which changes that same builder.
 * getDefaultTrustManager supplies the trust manager used for both the SSLContext and the builder.
 * On Lollipop and later, or when the TLS setup throws, the builder keeps OkHttp's default TLS
 * settings.
 */
package com.yahoo.mobile.client.android.libs.tlscompact;

import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.yahoo.mobile.client.share.util.Util;

import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;

public class TLSOkHttpClientWrapper {

    @NonNull
    private static OkHttpClient.Builder applyLegacyTlsSupport(@NonNull final OkHttpClient.Builder builder) {
        // Lollipop and newer devices return the builder unchanged, so the custom socket factory is
        // only installed on older API levels.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return builder;
        }

        try {
            final X509TrustManager x509TrustManager = getDefaultTrustManager();
            SSLContext sc = SSLContext.getInstance("TLS");
            if (x509TrustManager != null) {
                // Initialising the context with the same trust manager that goes to the builder
                // keeps the factory's trust checks consistent with the trust manager OkHttp is
                // given.
                sc.init(null, new TrustManager[] { x509TrustManager }, null);
            } else {
                // With null trust managers the SSLContext falls back to the installed providers'
                // default trust managers.
                sc.init(null, null, null);
            }
            SSLSocketFactory defaultSSLSocketFactory = sc.getSocketFactory();
            builder.sslSocketFactory(new TLSSocketFactory(defaultSSLSocketFactory), x509TrustManager);
        } catch (GeneralSecurityException e) {
            // OkHttp TLS configuration failed. Will use the default.
            e.printStackTrace();
        }

        return builder;
    }

    @NonNull
    public static OkHttpClient.Builder newBuilder() {
        final OkHttpClient.Builder builder = new OkHttpClient().newBuilder();
        // The return value is not needed because applyLegacyTlsSupport changes this builder in
        // place.
        applyLegacyTlsSupport(builder);
        return builder;
    }

    /**
     * Finds the default trust manager.
     *
     * @return the default X509 trust manager, or null if there is not exactly one
     */
    @Nullable
    private static X509TrustManager getDefaultTrustManager() {
        try {
            final TrustManagerFactory trustManagerFactory = TrustManagerFactory
                    .getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory load the system's default trusted certificates.
            trustManagerFactory.init((KeyStore) null);
            final TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();
            // Only a single trust manager that is an X509TrustManager is accepted; zero, several,
            // or another type all give null.
            if (Util.isEmpty(trustManagers) || trustManagers.length != 1
                    || !(trustManagers[0] instanceof X509TrustManager)) {
                return null;
            }
            return (X509TrustManager) trustManagers[0];
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
            return null;
        }
    }
}
