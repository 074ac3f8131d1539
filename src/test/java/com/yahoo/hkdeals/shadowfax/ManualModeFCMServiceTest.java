package com.yahoo.hkdeals.shadowfax;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
        bundle.putString("data", "{\"title\":\"Sale <b>today</b>\",\"alert\":\"Half price\",\"action\":\"offer\",\"target\":\"123\"}");

        Robolectric.buildService(ManualModeFCMService.class).create().get().onMessageReceived(new RemoteMessage(bundle));

        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(manager).size());
        Notification shown = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Sale today", shadowOf(shown).getContentTitle().toString());
        assertEquals("Half price", shadowOf(shown).getContentText().toString());
    }
}
