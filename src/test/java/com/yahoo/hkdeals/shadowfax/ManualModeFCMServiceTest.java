/*
 * Builds a RemoteMessage from a Bundle holding an "rmeta" key and a "data" JSON string, passes it
 * straight to a created ManualModeFCMService, and reads the result from the shadow
 * NotificationManager. The first test expects one notification whose title has its HTML tags
 * removed and whose text is the alert. The second sets the "default" channel to IMPORTANCE_NONE,
 * then expects no notification and a FlurryAgent log line recording the discard.
 */
package com.yahoo.hkdeals.shadowfax;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * A push with Rivendell's "rmeta" key is shown by the app itself as a notification with the message's title.
 */
@RunWith(RobolectricTestRunner.class)
public class ManualModeFCMServiceTest {

    @Test
    public void rivendellPushIsShownAsNotification() {
        Bundle bundle = new Bundle();
        bundle.putString("google.message_id", "m1");
        bundle.putString("rmeta", "{}");
        // The title carries <b> markup, and the check on the content title expects only the plain
        // words.
        bundle.putString("data", "{\"title\":\"Sale <b>today</b>\",\"alert\":\"Half price\",\"action\":\"offer\",\"target\":\"123\"}");

        // Calling onMessageReceived directly delivers the push without any messaging backend.
        Robolectric.buildService(ManualModeFCMService.class).create().get().onMessageReceived(new RemoteMessage(bundle));

        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(manager).size());
        Notification shown = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Sale today", shadowOf(shown).getContentTitle().toString());
        assertEquals("Half price", shadowOf(shown).getContentText().toString());
    }

    @Test
    public void rivendellPushOnADisabledChannelIsLoggedAsDiscarded() throws Exception {
        Bundle bundle = new Bundle();
        bundle.putString("google.message_id", "m2");
        bundle.putString("rmeta", "{}");
        bundle.putString("data", "{\"title\":\"Sale\",\"alert\":\"Half price\"}");
        ManualModeFCMService service = Robolectric.buildService(ManualModeFCMService.class).create().get();
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Depends on create() having registered a channel with id "default"; IMPORTANCE_NONE
        // blocks that channel.
        manager.getNotificationChannel("default").setImportance(NotificationManager.IMPORTANCE_NONE);

        service.onMessageReceived(new RemoteMessage(bundle));

        boolean discarded = false;
        // Up to 100 rounds of running the main looper and sleeping 50 ms, about 5 s, because the
        // discard may be logged from posted or background work. The loop ends once an entry names
        // both the event and the message text.
        for (int i = 0; i < 100 && !discarded; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FlurryAgent")) {
                discarded |= item.msg.contains("notification_discarded") && item.msg.contains("msg_txt=Sale");
            }
        }
        assertEquals(0, shadowOf(manager).size());
        // The whole FlurryAgent log becomes the failure message, so a miss shows what was logged.
        assertTrue(ShadowLog.getLogsForTag("FlurryAgent").toString(), discarded);
    }
}
