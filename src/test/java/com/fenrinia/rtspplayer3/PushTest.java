/*
 * Starts each Firebase service with Robolectric.setupService and calls its callback directly, then
 * checks what it produced. A pushed message is expected to become exactly one notification on the
 * app's default channel, read back through the shadow NotificationManager; a token refresh is
 * expected to leave a non-empty token in FirebaseInstanceId.
 */
package com.fenrinia.rtspplayer3;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static com.fenrinia.rtspplayer3.Support.context;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Push messages and token refreshes reach the app's two Firebase services. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    @Test
    public void pushMessagePostsANotificationWithItsTitleAndBody() {
        Map<String, String> data = new HashMap<>();
        data.put("title", "Parking impact");
        data.put("body", "CAM-7 recorded an event");
        // The RemoteMessage carries a topic and a data map; the notification's title and text are
        // expected to come from the data keys "title" and "body".
        Robolectric.setupService(FireBaseMessagingService.class).onMessageReceived(new RemoteMessage("/topics/CAM-7", data));

        List<Notification> posted = shadowOf((NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        // Exactly one notification is posted for the message.
        assertEquals(1, posted.size());
        assertEquals("Parking impact", posted.get(0).extras.getString(Notification.EXTRA_TITLE));
        assertEquals("CAM-7 recorded an event", posted.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The channel id is the one from the default_notification_channel_id resource.
        assertEquals(context().getString(R.string.default_notification_channel_id), posted.get(0).getChannelId());
    }

    @Test
    public void tokenRefreshReadsTheDeviceToken() {
        Robolectric.setupService(FirebaseInstanceIDService.class).onTokenRefresh();
        // getToken must give a non-empty string after the refresh.
        assertFalse(FirebaseInstanceId.getInstance().getToken().isEmpty());
    }
}
