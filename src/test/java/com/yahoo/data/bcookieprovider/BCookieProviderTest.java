/*
 * Checks that the default cookie provider finishes its first refresh and hands back cookies that
 * are ready to use. getCookieData is called from a single background thread, and the test waits on
 * its Future.
 */
package com.yahoo.data.bcookieprovider;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.yahoo.android.yconfig.LoopbackSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * The first refresh of the cookie provider completes, so getCookieData hands back ready cookies.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = LoopbackSettings.class)
public class BCookieProviderTest {

    @Test
    public void getCookieDataReturnsRefreshedCookies() throws Exception {
        final BCookieProvider provider = BCookieProviderFactory.getDefault(RuntimeEnvironment.getApplication());
        ExecutorService caller = Executors.newSingleThreadExecutor();
        try {
            // The provider refuses the main thread: a background caller waits for the refresh.
            Future<CookieData> data = caller.submit(provider::getCookieData);
            // The 20 s timeout bounds the wait; an exception thrown by getCookieData arrives
            // wrapped in an ExecutionException.
            CookieData cookies = data.get(20, TimeUnit.SECONDS);

            assertTrue(cookies.isReady());
            assertNotNull(cookies.bCookie);
            // The header built from the cookie store must contain a cookie named B.
            assertTrue(BCookieProviderFactory.generateCookieHeader(cookies.cookieStore, null).contains("B="));
        } finally {
            // shutdownNow interrupts the caller thread if it is still waiting after a timeout.
            caller.shutdownNow();
        }
    }
}
