package com.quatador.mobile.privacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.yahoo.android.yconfig.LoopbackSettings;
import com.yahoo.hkdeals.AnnouncementActivity;
import com.yahoo.hkdeals.managers.AccountManager;
import com.yahoo.hkdeals.ui.home.HomeActivity;

import localserver.ConsentServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;

import java.io.File;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

/**
 * A consent record fetched through the privacy SDK from the consent stand-in: the first request has no guc, so the
 * SDK checks for a trap, stores the guc it is given and asks again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = LoopbackSettings.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class PrivacyTrapsManagerTest {

    private static final String PASSWORD = "stand-in";

    private ConsentServer server;
    private SSLSocketFactory previousFactory;
    private Locale previousLocale;

    @Before
    public void pointAtStandIn() throws Exception {
        // A certificate for 127.0.0.1 that the stand-in serves and the client trusts.
        SSLContext sslContext = LoopbackSettings.loopbackSslContext(new File("target/consent-stand-in.p12"), PASSWORD);
        previousFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
        HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());

        server = new ConsentServer(sslContext);
        LoopbackSettings.set(R.string.privacy_traps_host, "127.0.0.1:" + server.start(0));

        // The manager is a process-wide singleton: another test's application may own it.
        Field instance = PrivacyTrapsManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @After
    public void stopStandIn() {
        server.stop();
        HttpsURLConnection.setDefaultSSLSocketFactory(previousFactory);
        Locale.setDefault(previousLocale);
    }

    @Test
    public void consentRecordFetchedFromConsentServer() throws Exception {
        previousLocale = Locale.getDefault();
        Locale.setDefault(Locale.FRANCE);
        Context context = RuntimeEnvironment.getApplication();
        IPrivacyTrapsManager traps = PrivacyTrapsManager.with(context);
        final CountDownLatch changed = new CountDownLatch(1);
        traps.registerConsentListener(changed::countDown, null);

        traps.fetchConsentRecord(null, true);

        assertTrue(changed.await(20, TimeUnit.SECONDS));
        JsonObject kept = server.recordOf(PrivacyStorage.getGucCookie(context, null));
        Map<String, String> record = traps.getConsentRecord();
        assertEquals(kept.size(), record.size());
        for (Map.Entry<String, JsonElement> entry : kept.entrySet()) {
            assertEquals(entry.getValue().getAsString(), record.get(entry.getKey()));
        }
        assertEquals("FR", record.get("jurisdiction"));
        assertTrue(traps.isGDPR());
        // France is a GDPR country and no consent was given yet: the check handed out the consent page.
        assertTrue(traps.getCachedTrap(null).toString().contains("/consent?guc="));
    }

    @Test
    public void gdprCheckInFranceAnswersAndHandsOutTheConsentPage() throws Exception {
        previousLocale = Locale.getDefault();
        Locale.setDefault(Locale.FRANCE);
        Context context = RuntimeEnvironment.getApplication();
        final CountDownLatch answered = new CountDownLatch(1);
        final boolean[] gdpr = new boolean[1];
        PrivacyTrapsManager.with(context).isGDPR(null, new GDPRStatusCallback() {
            @Override
            public void success(boolean isGDPR) {
                gdpr[0] = isGDPR;
                answered.countDown();
            }

            @Override
            public void failure(Exception e) {
            }
        });

        assertTrue("the GDPR check answered", answered.await(20, TimeUnit.SECONDS));
        assertTrue(gdpr[0]);
        // consenting on the page the app was handed keeps the choice for this device
        Uri page = PrivacyTrapsManager.with(context).getCachedTrap(null);
        assertEquals(200, ((HttpsURLConnection) new URL(page + "&coreEuConsent=optedIn").openConnection()).getResponseCode());
        assertEquals("optedIn", server.recordOf(PrivacyStorage.getGucCookie(context, null)).get("coreEuConsent").getAsString());
    }

    @Test
    @Config(application = LoopbackSettings.Start.class)
    public void homeScreenInFranceOpensTheAnnouncementOnceTheRecordIsKept() throws Exception {
        previousLocale = Locale.getDefault();
        Locale.setDefault(Locale.FRANCE);
        // The first ask (as the consent check at the first resume) keeps the consent record.
        assertTrue(AccountManager.getInstance().isGDPR().timeout(20, TimeUnit.SECONDS).blockingFirst());

        // The home screen asks again: with a record kept, the SDK called back no more and nothing opened.
        Robolectric.buildActivity(HomeActivity.class).setup();
        boolean announced = false;
        for (int i = 0; i < 200 && !announced; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
            for (Intent started; (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                announced |= AnnouncementActivity.class.getName().equals(started.getComponent().getClassName());
            }
        }
        assertTrue(announced);
    }
}
