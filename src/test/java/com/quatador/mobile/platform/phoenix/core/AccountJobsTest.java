/*
 * Drives the account SDK's sign-in, account switching, app lock, turning accounts off and on, and
 * the app screens that read the signed-in account, all against SignInServiceStandIn over TLS. Each
 * setUp builds a server and a client SSL context from one PKCS12 file. It then points the JVM's
 * default socket factory, trust-store properties and proxy selector at that service for hosts
 * ending in localhost, clears the SDK singletons and starts the SDK afresh. tearDown puts back the
 * previous selector and socket factory and closes the service. Most tests begin with signIn, which
 * takes AuthActivity through the authorize redirect and waits until it finishes with the user's
 * name; tests run under NApplication also reset the app's AccountManager, so it is rebuilt on this
 * test's SDK instance.
 */
package com.quatador.mobile.platform.phoenix.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.lifecycle.ProcessLifecycleOwnerInitializer;
import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import com.quatador.mobile.platform.phoenix.standin.SignInServiceStandIn;
import com.yahoo.hkdeals.NApplication;
import com.yahoo.hkdeals.account.AccountListener;
import com.yahoo.hkdeals.account.AccountStatusListener;
import com.yahoo.hkdeals.managers.AccountManager;
import com.yahoo.hkdeals.model.UrlMgr;
import com.yahoo.hkdeals.ui.home.HomeActivity;
import com.yahoo.mobile.client.android.mbox.MboxEnvironment;
import com.yahoo.mobile.client.android.monocle.MonocleEnvironment;

import localserver.LocalServer;
import okhttp3.HttpUrl;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.InputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URL;
import java.security.KeyStore;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

/**
 * The account jobs the app uses, run through the SDK against the sign-in stand-in, which the JVM
 * reaches as an HTTPS proxy for the SDK's host api.login.localhost.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class AccountJobsTest {
    /**
     * Opens the key store for both the key manager and the trust manager; the trustStorePassword
     * property below gives the same value as a string.
     */
    private static final char[] PASSWORD = "standin".toCharArray();

    private SignInServiceStandIn standIn;
    /**
     * These hold the JVM-wide defaults replaced in setUp, so that tearDown can restore them.
     */
    private ProxySelector previousProxySelector;
    private SSLSocketFactory previousSocketFactory;
    private Application app;

    @Before
    public void setUp() throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        // The key store is a classpath resource next to this class; if it is missing, getResource
        // returns null and openStream throws a NullPointerException.
        URL keyStoreUrl = getClass().getResource("signin-standin.p12");
        try (InputStream in = keyStoreUrl.openStream()) {
            keyStore.load(in, PASSWORD);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, PASSWORD);
        SSLContext serverContext = SSLContext.getInstance("TLS");
        // Only the key managers are specific here; null trust managers and a null random source
        // fall back to the JSSE defaults.
        serverContext.init(keyManagers.getKeyManagers(), null, null);
        standIn = new SignInServiceStandIn(serverContext);
        // alice is the user that signIn() uses by default; tests that need a second user add it
        // themselves.
        standIn.addUser(new SignInServiceStandIn.User("alice", "GUIDALICE", "Alice", "Chan", "alice@example.com"));

        // The client side trusts the stand-in's certificate: okhttp through the default trust
        // store, AppAuth's HttpsURLConnection through the default socket factory.
        TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // Trusting the very key store that holds the server's key means the server's certificate
        // is accepted directly.
        trustManagers.init(keyStore);
        SSLContext clientContext = SSLContext.getInstance("TLS");
        clientContext.init(null, trustManagers.getTrustManagers(), null);
        // The default socket factory is static and JVM-wide, so the old one is kept and put back
        // in tearDown.
        previousSocketFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
        HttpsURLConnection.setDefaultSSLSocketFactory(clientContext.getSocketFactory());
        // Going from URI to File works only while the resource is a plain file on disk, not an
        // entry inside a jar.
        System.setProperty("javax.net.ssl.trustStore", new File(keyStoreUrl.toURI()).getPath());
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        System.setProperty("javax.net.ssl.trustStorePassword", "standin");
        previousProxySelector = ProxySelector.getDefault();
        final Proxy proxy = standIn.proxy();
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                // Any host ending in localhost, such as api.login.localhost, goes through the
                // service's proxy; every other URI, and a URI with no host, connects directly.
                return uri.getHost() != null && uri.getHost().endsWith("localhost")
                        ? Collections.singletonList(proxy) : Collections.singletonList(Proxy.NO_PROXY);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });

        // Fresh SDK singletons for this test's application, started as NApplication starts them.
        resetSingleton(AuthManager.class, "instance");
        resetSingleton(AccountNetworkAPI.class, "instance");
        app = RuntimeEnvironment.getApplication();
        // The SDK starts only after the reset, so it starts on the new instances.
        Phoenix.init(app);
        // The stored current account is read and written back, as the app does at start.
        CurrentAccount.set(app, CurrentAccount.get(app));
    }

    @After
    public void tearDown() throws IOException {
        ProxySelector.setDefault(previousProxySelector);
        HttpsURLConnection.setDefaultSSLSocketFactory(previousSocketFactory);
        System.clearProperty("javax.net.ssl.trustStore");
        System.clearProperty("javax.net.ssl.trustStoreType");
        System.clearProperty("javax.net.ssl.trustStorePassword");
        standIn.close();
    }

    @Test
    public void signInLeavesTheCurrentAccountWithItsCookies() throws Exception {
        signIn();

        // Accounts are looked up by the alias the sign-in used.
        IAccount account = AuthManager.getInstance(app).getAccount("alice");
        assertNotNull(account);
        assertEquals("GUIDALICE", account.getGUID());
        assertEquals("alice@example.com", account.getEmail());
        assertEquals("alice", CurrentAccount.get(app));
        List<String> cookieNames = new ArrayList<>();
        for (HttpCookie cookie : account.getCookies()) {
            cookieNames.add(cookie.getName());
        }
        // Both T and Y must be among the cookie names; other cookies are allowed, and the name
        // list serves as the failure message.
        assertTrue(cookieNames.toString(), cookieNames.containsAll(java.util.Arrays.asList("T", "Y")));
        // One sign-in leaves exactly one stored account.
        assertEquals(1, AuthManager.getInstance(app).getAllAccounts().size());
    }

    @Test
    public void switcherListsTheSignedInAccount() throws Exception {
        signIn();

        Activity switcher = Robolectric.buildActivity(AccountSwitcherActivity.class,
                new AccountSwitcherActivity.IntentBuilder().build(app)).setup().get();
        RecyclerView list = switcher.findViewById(com.quatador.mobile.switcher.R.id.phoenix_account_switcher_recycler);
        // The recycler view creates its rows only on layout, so after idling the posted updates,
        // measure and a 1080x1920 layout are forced before findText walks the rows.
        shadowOf(Looper.getMainLooper()).idle();
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        assertTrue(findText(list, "alice"));
    }

    @Test
    public void appLockScreenShowsWhenTheLockIsSet() throws Exception {
        signIn();
        // The keyguard reports a secure device for the rest of this test.
        shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setIsDeviceSecure(true);

        AppLockHelper.getInstance().setAccountLocked(app, true);
        // Starting the lock screen is recorded by the shadow application rather than shown.
        AuthManager.getInstance(app).startAppLockIfRequired();

        // The recorded intent must name AppLockActivity; building the activity from it also checks
        // that the lock screen inflates.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(AppLockActivity.class.getName(), started.getComponent().getClassName());
        Activity lock = Robolectric.buildActivity(AppLockActivity.class, started).setup().get();
        TextView title = lock.findViewById(R.id.app_lock_title);
        // The title must contain "locked", compared against the text in the default locale.
        assertTrue(title.getText().toString().contains("locked"));
    }

    @Test
    public void appLockScreenShowsOnReturnAfterTheInterval() {
        // The host creates the manifest's providers (the process lifecycle's) first; Robolectric creates none.
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class);
        AuthManager.getInstance(app); // as the app's AccountManager starts it
        // A device with a screen lock and the settings app that confirms it.
        shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setIsDeviceSecure(true);
        PackageInfo settings = new PackageInfo();
        settings.packageName = "com.android.settings";
        shadowOf(app.getPackageManager()).installPackage(settings);
        ActivityController<SecurityActivity> security = Robolectric.buildActivity(SecurityActivity.class,
                new IntentBuilder.SecurityActivityIntent().build(app)).setup();
        // Clicking the switch turns on the app lock from the security screen.
        security.get().findViewById(R.id.app_security_switch).performClick();

        // The screen is stopped, two minutes of main-looper time pass, and restarting it must
        // start AppLockActivity.
        security.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        security.restart().resume();

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(AppLockActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void accountKeyPageSetsTheAccountsCookiesAndLoads() throws Exception {
        signIn();

        // The userName extra names the account whose cookies the page sets; the activity is left
        // running.
        Robolectric.buildActivity(AccountKeyActivity.class,
                new Intent(app, AccountKeyActivity.class).putExtra("userName", "alice")).setup();

        // Its cookies had no domain, so setting them threw and every later web page (sign-in,
        // register, account key) waited on the closed cookie lock for good.
        assertTrue(BaseWebViewActivity.cookieLock.block(20000));
    }

    @Test
    public void refusedSignInAddsNoAccount() throws Exception {
        // This sign-in carries no login hint; "nobody" is added to the authorize URL by hand
        // instead.
        ActivityController<AuthActivity> controller = Robolectric.buildActivity(AuthActivity.class,
                new Auth.SignIn().build(app)).setup();
        AuthActivity activity = controller.get();
        ShadowActivity shadowActivity = shadowOf(activity);
        ShadowActivity.IntentForResult webView = shadowActivity.getNextStartedActivityForResult();
        Uri redirect = Uri.parse(webView.intent.getStringExtra("url")).buildUpon()
                .appendQueryParameter("login_hint", "nobody").build();
        // The service does not know "nobody", so the redirect it returns carries
        // error=access_denied.
        Uri refused = Uri.parse(authorize(redirect.toString()));
        assertEquals("access_denied", refused.getQueryParameter("error"));

        // The refused redirect comes back as an OK web view result; the activity then shows a
        // dialog, and its button finishes the activity.
        shadowActivity.receiveResult(webView.intent, Activity.RESULT_OK, new Intent().setData(refused));
        shadowOf(Looper.getMainLooper()).idle();
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.account_custom_dialog_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(activity.isFinishing());
        // The activity finishes with result code 9001 rather than RESULT_OK, and no account is
        // stored.
        assertEquals(9001, shadowActivity.getResultCode());
        assertTrue(AuthManager.getInstance(app).getAllAccounts().isEmpty());
    }

    @Test
    public void tokenForAnotherSignInRequestIsRefused() {
        AuthManager authManager = (AuthManager) AuthManager.getInstance(app);
        // A nonce is generated first, so one is pending; the token below carries the nonce "other"
        // instead.
        authManager.generateNonce();
        java.util.Base64.Encoder encoder = java.util.Base64.getUrlEncoder().withoutPadding();
        // Built in header.payload.signature form, each part base64url without padding: the header
        // is empty JSON and the signature is just the bytes of "sig", so only the claims matter.
        String idToken = encoder.encodeToString("{}".getBytes()) + "."
                + encoder.encodeToString("{\"sub\":\"GUIDMALLORY\",\"alias\":\"mallory\",\"nonce\":\"other\"}".getBytes())
                + "." + encoder.encodeToString("sig".getBytes());

        // addAccount returns null and mallory cannot be found, so the token is turned away before
        // any account is stored.
        assertEquals(null, authManager.addAccount(idToken, "at", "rt", new java.util.HashMap<>()));
        assertEquals(null, authManager.findAccountByUsername("mallory"));
    }

    @Test
    public void reEnabledAccountGetsItsOwnCookies() throws Exception {
        standIn.addUser(new SignInServiceStandIn.User("bob", "GUIDBOB", "Bob", "Lee", "bob@example.com"));
        signIn("alice");
        signIn("bob");
        AccountSession alice = (AccountSession) AuthManager.getInstance(app).getAccount("alice");
        AccountSession bob = (AccountSession) AuthManager.getInstance(app).getAccount("bob");

        // turned off and on again as the manage-accounts screen does
        turnOff(alice);
        // Success arrives through onSuccess; onError is left empty, so a failure shows up only as
        // the 20-second wait running out.
        CountDownLatch on = new CountDownLatch(1);
        alice.enableAccount(app, new AccountEnableListener() {
            @Override
            public void onSuccess() {
                on.countDown();
            }

            @Override
            public void onError(AccountEnableError reason) {
            }
        });
        assertTrue("alice was turned on again", on.await(20, TimeUnit.SECONDS));

        assertEquals("GUIDALICE", alice.getGUID());
        assertTrue(alice.isActive());
        // alice's T cookie must exist and differ from bob's, so the account turned back on got
        // cookies of its own rather than the last signed-in user's.
        assertTrue(cookie(alice, "T") != null && !cookie(alice, "T").equals(cookie(bob, "T")));
    }

    @Test
    public void accountTurnedOnPastTheDeviceLockIsOn() throws Exception {
        signIn();
        AccountSession alice = (AccountSession) AuthManager.getInstance(app).getAccount("alice");
        turnOff(alice);
        // The device lock is turned on after the account is off, so turning it back on goes
        // through the biometric step.
        shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setIsDeviceSecure(true);

        // turned on again on the manage-accounts screen, the device lock passed
        ManageAccountsActivity manage = Robolectric.buildActivity(ManageAccountsActivity.class,
                new IntentBuilder.ManageAccountsActivityIntent().build(app)).setup().get();
        RecyclerView list = manage.findViewById(R.id.phoenix_manage_accounts_list);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        alice.setProfileFetchTime(0); // the turned-on account's profile is fetched again: wait for it too
        // findViewById returns the first toggle in the list, which is alice's, since she is the
        // only account.
        list.findViewById(R.id.account_state_toggle).performClick();
        // Success is reported straight to the screen's biometric callback, with a null result,
        // rather than through a prompt.
        manage.createBiometricCallback().onAuthenticationSucceeded(null);
        // Polls up to 200 times with 50 ms sleeps, about ten seconds, until there is an access
        // token and a new profile fetch time; the time was set to 0 above, so only a fresh fetch
        // ends the wait.
        for (int i = 0; i < 200 && !(alice.hasAccessToken() && alice.getProfileFetchTime() > 0); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue("alice was turned on again", alice.hasAccessToken() && alice.isActive());
    }

    /**
     * Revokes the account's token and waits up to 20 seconds for onComplete.
     * onUserConfirmationRequired is left empty, so a revoke that asks for confirmation never
     * completes and the assert fails.
     */
    private void turnOff(AccountSession account) throws InterruptedException {
        CountDownLatch off = new CountDownLatch(1);
        account.revokeTokenAndNotify(app, new AccountRevokeListener() {
            @Override
            public void onComplete() {
                off.countDown();
            }

            @Override
            public void onUserConfirmationRequired(Runnable callback) {
            }
        }, false);
        assertTrue(off.await(20, TimeUnit.SECONDS));
    }

    @Test
    @Config(application = NApplication.class)
    public void categoryTabShowsTheCategoriesTheAccountOpened() throws Exception {
        // NApplication built the app's account manager on the SDK instance set-up replaced.
        resetSingleton(AccountManager.class, "instance");
        LocalServer server = new LocalServer();
        server.start(0);
        // The category endpoint is a static field, pointed at the local server before the home
        // screen loads categories.
        UrlMgr.URL_CATEGORY = server.url() + "/api/m/v1/categories/";
        signIn();
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        ((RadioButton) home.get().findViewById(com.yahoo.hkdeals.R.id.home_category_rb)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        GridView all = home.get().findViewById(com.yahoo.hkdeals.R.id.comp_category_all_grid);
        // Waits up to about ten seconds for the all-categories grid to hold at least two items,
        // since positions 0 and 1 are clicked below.
        for (int i = 0; i < 200 && all.getCount() < 2; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // opens two categories' results and comes back
        for (int position = 0; position < 2; position++) {
            // Each click opens that category's results; the pause-to-resume cycle brings the home
            // screen back to the front.
            all.performItemClick(null, position, position);
            home.pause().stop().restart().start().resume();
        }
        server.stop();

        // The id token had no yid, so nothing was kept for the account.
        GridView recent = home.get().findViewById(com.yahoo.hkdeals.R.id.comp_category_recent_grid);
        // Two categories were opened, so the recent grid is shown and holds exactly two.
        assertTrue(recent.isShown());
        assertEquals(2, recent.getCount());
    }

    @Test
    @Config(application = NApplication.class)
    public void messagesDotGoesOnceTheMessagesAreSeen() throws Exception {
        resetSingleton(AccountManager.class, "instance");
        LocalServer server = new LocalServer();
        server.start(0);
        HttpUrl local = HttpUrl.get(server.url());
        // Every request the message box client sends is rewritten to plain http on the local
        // server's host and port, keeping its path and query.
        MboxEnvironment.getInstance().setHttpClientConfiguration(builder -> builder.addInterceptor(chain -> chain.proceed(chain.request()
                .newBuilder().url(chain.request().url().newBuilder().scheme("http").host(local.host()).port(local.port()).build()).build())));
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        ((RadioButton) home.get().findViewById(com.yahoo.hkdeals.R.id.home_mine_rb)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        signIn();
        // the sign-in screen hands the account back to the home screen
        home.get().onActivityResult(AccountListener.REQUEST_CODE_FOR_AUTH, Activity.RESULT_OK, new Intent().putExtra("username", "alice"));
        View dot = home.get().findViewById(com.yahoo.hkdeals.R.id.mine_action_dot_iv);
        for (int i = 0; i < 200 && dot.getVisibility() != View.VISIBLE; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals(View.VISIBLE, dot.getVisibility());

        // the message box marks the messages of its tabs seen, and the user comes back to Me
        HttpURLConnection seen = (HttpURLConnection) new URL(server.url() + "/api/noldor/v1/seenTimestamp?categories="
                + "publishhistory.hkdeals!personal,publishhistory.hkdeals!default,publishhistory.hkdeals!broadcast,publishhistory.hkdeals!target").openConnection();
        seen.setRequestMethod("PUT");
        seen.setDoOutput(true);
        seen.setRequestProperty("Content-Type", "application/json");
        seen.getOutputStream().write(("{\"timestamp\":" + System.currentTimeMillis() + "}").getBytes());
        assertEquals(200, seen.getResponseCode());
        // Stopping and restarting the home screen gives it the chance to fetch the count again.
        home.pause().stop().restart().start().resume();
        // Waits while the dot stays VISIBLE; the state expected at the end is INVISIBLE, not GONE.
        for (int i = 0; i < 200 && dot.getVisibility() == View.VISIBLE; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        server.stop();
        // The count was fetched only at sign-in: no one took the refresh the home screen posts.
        assertEquals(View.INVISIBLE, dot.getVisibility());
    }

    @Test
    @Config(application = NApplication.class)
    public void signInGivesTheSearchTheAccountsProfile() throws Exception {
        // The app's listener, on an account manager built on this test's SDK instance.
        resetSingleton(AccountManager.class, "instance");
        // The private listener is read by reflection from the running NApplication and added to
        // the freshly built AccountManager.
        Field listener = NApplication.class.getDeclaredField("accountStatusListener");
        listener.setAccessible(true);
        AccountManager.getInstance().addAccountLoginStatusListener((AccountStatusListener) listener.get(app));
        signIn();
        // After accountSSOFinished, the profile reaches the search environment asynchronously, so
        // it is polled for.
        AccountManager.getInstance().accountSSOFinished();
        for (int i = 0; i < 200 && MonocleEnvironment.INSTANCE.getUserProfile() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertNotNull(MonocleEnvironment.INSTANCE.getUserProfile());
        assertEquals("GUIDALICE", MonocleEnvironment.INSTANCE.getUserProfile().getGuid());
    }

    @Test
    public void accountInfoListsTheAccountsGroups() throws Exception {
        signIn();
        Activity switcher = Robolectric.buildActivity(AccountSwitcherActivity.class,
                new AccountSwitcherActivity.IntentBuilder().build(app)).setup().get();
        RecyclerView accounts = switcher.findViewById(com.quatador.mobile.switcher.R.id.phoenix_account_switcher_recycler);
        shadowOf(Looper.getMainLooper()).idle();
        accounts.measure(0, 0);
        accounts.layout(0, 0, 1080, 1920);
        // findViewById takes the first account_info view, which is alice's row.
        accounts.findViewById(com.quatador.mobile.switcher.R.id.account_info).performClick();

        // The info screen is built from the intent the switcher recorded as started.
        Activity info = Robolectric.buildActivity(AccountInfoActivity.class, shadowOf(switcher).getNextStartedActivity()).setup().get();
        RecyclerView groups = info.findViewById(R.id.account_info_items_list);
        // Waits up to about ten seconds for the groups list to have items before laying it out.
        for (int i = 0; i < 200 && groups.getAdapter().getItemCount() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        groups.measure(0, 0);
        groups.layout(0, 0, 1080, 1920);
        // The stand-in answered no groups: every user got "Please try again."
        assertTrue(findText(groups, "alice@example.com"));
    }

    /**
     * Returns the value of the first of the account's cookies with that name, or null if it has
     * none.
     */
    private static String cookie(IAccount account, String name) {
        for (HttpCookie cookie : account.getCookies()) {
            if (name.equals(cookie.getName())) {
                return cookie.getValue();
            }
        }
        return null;
    }

    /** Fetches the authorize page as the web view would and returns where it redirects. */
    private static String authorize(String url) throws IOException {
        // Redirects are not followed, so the Location header of the 302 is returned without being
        // visited; it carries the code or error the web view would hand back.
        HttpURLConnection page = (HttpURLConnection) new URL(url).openConnection();
        page.setInstanceFollowRedirects(false);
        assertEquals(302, page.getResponseCode());
        String location = page.getHeaderField("Location");
        page.disconnect();
        return location;
    }

    private void signIn() throws Exception {
        signIn("alice");
    }

    /**
     * Signs a user in as the app does: the sign-in intent for that user, the authorize page (fetched
     * from the stand-in the way the web view would), the redirect handed back to AuthActivity.
     */
    private void signIn(String alias) throws Exception {
        // The login hint picks which of the service's users signs in.
        Intent signIn = new Auth.SignIn().setLoginHint(alias).build(app);
        assertEquals(AuthActivity.class.getName(), signIn.getComponent().getClassName());
        ActivityController<AuthActivity> controller = Robolectric.buildActivity(AuthActivity.class, signIn).setup();
        AuthActivity activity = controller.get();
        ShadowActivity shadowActivity = shadowOf(activity);
        // AuthActivity opens the web view for a result; its url extra is the authorize page.
        ShadowActivity.IntentForResult webView = shadowActivity.getNextStartedActivityForResult();
        String authorizeUrl = webView.intent.getStringExtra("url");

        Uri redirect = Uri.parse(authorize(authorizeUrl));

        // The redirect comes back as the web view's OK result; the main looper is then idled for
        // up to 200 passes with 50 ms sleeps until the activity finishes.
        shadowActivity.receiveResult(webView.intent, Activity.RESULT_OK, new Intent().setData(redirect));
        for (int i = 0; i < 200 && !activity.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue("sign-in did not finish", activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowActivity.getResultCode());
        // Success means RESULT_OK with the alias as the username extra.
        assertEquals(alias, shadowActivity.getResultIntent().getStringExtra("username"));
    }

    /**
     * Depth-first search of the view tree for a TextView whose text equals text exactly;
     * contentEquals accepts any CharSequence, spanned text included. Returns false when nothing
     * matches.
     */
    private static boolean findText(android.view.View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (findText(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Sets a static field to null by reflection; a null target works only for static fields, and a
     * name that does not exist throws NoSuchFieldException.
     */
    private static void resetSingleton(Class<?> type, String fieldName) throws ReflectiveOperationException {
        Field field = type.getDeclaredField(fieldName);
        field.setAccessible(true);
        field.set(null, null);
    }
}
