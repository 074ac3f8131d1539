package com.yahoo.android.yconfig;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;

import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import com.yahoo.hkdeals.NApplication;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.yahoo.hkdeals.ApplicationContextProvider;
import com.yahoo.hkdeals.app.AppStructure;
import com.yahoo.mobile.client.android.libs.feedback.FeedbackManager;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;

import localserver.ConfigServer;
import localserver.LocalServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * The application of tests that point the SDKs' server settings (string resources) at servers on
 * this machine: a string set here replaces the resource's value.
 */
public class LoopbackSettings extends Application {

    private static final Map<Integer, String> settings = new HashMap<>();
    private Resources resources;

    private static ConfigServer configServer;
    private static String configEndpoint;

    /**
     * A TLS context serving a certificate for 127.0.0.1 and trusting it; the key store is made
     * once in the file given.
     */
    public static SSLContext loopbackSslContext(File keyStoreFile, String password) throws Exception {
        if (!keyStoreFile.exists()) {
            Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                    "-alias", "stand-in", "-keyalg", "RSA", "-keysize", "2048", "-validity", "2",
                    "-dname", "CN=127.0.0.1", "-ext", "SAN=IP:127.0.0.1", "-storetype", "PKCS12",
                    "-keystore", keyStoreFile.getPath(), "-storepass", password, "-keypass", password)
                    .inheritIO().start();
            if (keytool.waitFor() != 0) {
                throw new IOException("keytool failed for " + keyStoreFile);
            }
        }
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStoreFile)) {
            keyStore.load(in, password.toCharArray());
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, password.toCharArray());
        TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trustManagers.init(keyStore);
        SSLContext sslContext = SSLContext.getInstance("TLS");
        sslContext.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);
        return sslContext;
    }

    /**
     * As NApplication.onCreate does for the shop screens: the context provider first (requests read
     * the account through it), then the preferences and the image loader.
     */
    public static void startShopServices(Application app) throws Exception {
        // The host creates the manifest's providers (the process lifecycle's) first; Robolectric creates none.
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class);
        Method setContext = ApplicationContextProvider.class.getDeclaredMethod("setContext", Context.class);
        setContext.setAccessible(true);
        setContext.invoke(null, app);
        AppStructure.init(app);
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(app));
    }

    /** The same, with feedback reports sent to the local server given, as AppStart points them. */
    public static void startShopServices(Application app, LocalServer server) throws Exception {
        startShopServices(app);
        FeedbackManager.getInstance().setFeedbackHost(server.url() + "/");
    }

    public static void set(int stringResId, String value) {
        settings.put(stringResId, value);
    }

    /**
     * Points the config SDK at one traffic splitter stand-in for the whole test run: the SDK keeps
     * its instance and the endpoint it resolved for the life of the process.
     */
    public static synchronized void useConfigStandIn() throws IOException {
        if (configServer == null) {
            configServer = new ConfigServer();
            configEndpoint = "http://127.0.0.1:" + configServer.start(0) + "/config";
        }
        set(R.string.CUSTOMIZE_ENDPOINT_URL, configEndpoint);
    }

    /**
     * The entry Play services' own manifest gives a merged manifest: without it every Play services
     * availability check throws, and the first one's answer is kept for the process.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        ApplicationInfo application = Shadows.shadowOf(getPackageManager())
                .getInternalMutablePackageInfo(getPackageName()).applicationInfo;
        if (application.metaData == null) {
            application.metaData = new Bundle();
        }
        application.metaData.putInt("com.google.android.gms.version", 12451000);
    }

    @Override
    public Resources getResources() {
        if (resources == null) {
            resources = withSettings(super.getResources());
        }
        return resources;
    }

    private static Resources withSettings(Resources base) {
        return new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
            @Override
            public String getString(int id) {
                String value = settings.get(id);
                return value != null ? value : super.getString(id);
            }
        };
    }

    /**
     * The app's own start, the manifest's NApplication, with the strings set here: set them before
     * the application is created, as its start reads them.
     */
    public static class Start extends NApplication {
        private Resources resources;

        @Override
        public Resources getResources() {
            if (resources == null) {
                resources = withSettings(super.getResources());
            }
            return resources;
        }
    }
}
