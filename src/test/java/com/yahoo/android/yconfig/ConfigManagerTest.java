/*
 * Fetches the app config through the config SDK from the local ConfigServer and checks one value
 * that was read back. Setup calls useConfigStandIn, so the SDK's endpoint string points at the
 * single config server shared by the test run. The test then configures the ConfigManager
 * singleton, registers a listener, calls setup and polls for onLoadExperiments before reading a
 * boolean key.
 */
package com.yahoo.android.yconfig;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A config value fetched from the traffic splitter stand-in through ConfigManager, set up the way
 * TelemetryUtils.initTelemetry does, and read back from the app's config.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = LoopbackSettings.class)
public class ConfigManagerTest {

    @Before
    public void pointAtStandIn() throws Exception {
        LoopbackSettings.useConfigStandIn();
    }

    @Test
    public void fetchedValueIsReadBack() throws Exception {
        ConfigManager configManager = ConfigManager.getInstance(RuntimeEnvironment.getApplication());
        configManager.setEnvironment(Environment.PRODUCTION);
        configManager.setMinimumFetchInterval(0);
        configManager.setIsDebug(true);
        // An AtomicBoolean lets the polling loop see the flag whichever thread the listener runs
        // on.
        final AtomicBoolean loaded = new AtomicBoolean();
        configManager.registerListener(new ConfigManagerEventListener() {
            @Override
            public void onSetupFinished() {
            }

            @Override
            public void onError(ConfigManagerError error) {
            }

            @Override
            public void onLoadExperiments() {
                loaded.set(true);
            }
        });
        configManager.setup();

        // Each round idles the main looper so that work posted to it runs. The loop ends when the
        // flag is set or after 15 s, and the assert below then reports a fetch that did not
        // finish.
        long deadline = System.currentTimeMillis() + 15000;
        while (!loaded.get() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("the config was fetched", loaded.get());
        // the stand-in's config sets this to false; unset it would read as the default, true
        assertFalse(configManager.getAppConfig().getLatestBoolean("oath_privacy_consent_background_refresh_enable", true));
    }
}
