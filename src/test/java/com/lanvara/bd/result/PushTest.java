/*
 * Robolectric tests feed MyFirebaseMessagingService remote messages that are built from bundles.
 * They check the notification the service posts, where a tap on it leads, and the topic request it
 * queues for a new token. setUp initialises Firebase through its init provider before the service
 * is created, and tearDown clears the FirebaseApp instances so each test starts with none. Data
 * messages carry a JSON payload under the data key, and notification messages carry a title and
 * body under the gcm.n keys.
 */
package com.lanvara.bd.result;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.RemoteMessage;
import com.google.firebase.provider.FirebaseInitProvider;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private MyFirebaseMessagingService service;

    @Before
    public void setUp() {
        // Firebase must be initialised before the service is created, as the manifest's provider
        // would do on a device.
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.lanvara.bd.result.firebaseinitprovider");
        service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
    }

    @After
    public void tearDown() {
        FirebaseApp.clearInstancesForTest();
    }

    private static RemoteMessage dataMessage(JSONObject payload) throws Exception {
        Bundle bundle = new Bundle();
        // The payload is nested as JSON text inside JSON text under data, so it reaches the
        // service doubly encoded.
        bundle.putString("data", new JSONObject().put("payload", payload.toString()).toString());
        return new RemoteMessage(bundle);
    }

    private static RemoteMessage notificationMessage(String title, String body) {
        Bundle bundle = new Bundle();
        // RemoteMessage reads its notification title and body from the gcm.n keys of the bundle.
        bundle.putString("gcm.n.e", "1");
        bundle.putString("gcm.n.title", title);
        bundle.putString("gcm.n.body", body);
        return new RemoteMessage(bundle);
    }

    private static Notification posted() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Fetches the notification posted under id 20181112.
        return shadowOf(manager).getNotification(20181112);
    }

    private static Intent tapped(Notification notification) {
        // The intent saved in the notification's PendingIntent, which is what a tap would start.
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    @Test
    public void dataMessageNotifiesAndOpensDialog() throws Exception {
        service.onMessageReceived(dataMessage(new JSONObject().put("package", "com.lanvara.bd.result")
                .put("message", "SSC results are out").put("title", "Results").put("type", "message")));
        Notification notification = posted();
        // The notification is posted on ALL_RESULT_APP_CHANNEL, with the app's small icon and the
        // colour 0xFF3366CC, and it is cancelled when tapped.
        assertEquals("ALL_RESULT_APP_CHANNEL", notification.getChannelId());
        assertEquals("Results", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(R.drawable.ic_action_notification, notification.getSmallIcon().getResId());
        assertEquals(0xFF3366CC, notification.color);
        assertTrue((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        // The service has created exactly one channel.
        assertEquals(1, shadowOf(manager).getNotificationChannels().size());

        Intent tap = tapped(notification);
        assertEquals(StartActivity.class.getName(), tap.getComponent().getClassName());
        // Starting StartActivity with the tap intent shows the message in an AlertDialog, which is
        // read from android.R.id.message.
        Robolectric.buildActivity(StartActivity.class, tap).setup();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("SSC results are out", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void linkMessageOpensStorePage() throws Exception {
        // A store app takes market links.
        ComponentName store = new ComponentName("com.android.vending", "com.android.vending.Store");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("market");
        // The store activity is registered with a market filter, so that a market: intent resolves
        // in this test.
        shadowOf(service.getPackageManager()).addActivityIfNotPresent(store);
        shadowOf(service.getPackageManager()).addIntentFilterForActivity(store, filter);
        service.onMessageReceived(dataMessage(new JSONObject().put("package", "com.example.other")
                .put("message", "Try this").put("title", "New app").put("type", "LINK")));
        // The tap opens the store page for the payload's package, not for this app.
        assertEquals("market://details?id=com.example.other", tapped(posted()).getDataString());
    }

    @Test
    public void payloadMissingKeyKeepsWhatWasRead() throws Exception {
        // This payload has no title. The tap still opens StartActivity with the message read and
        // an empty title, even though type is link.
        service.onMessageReceived(dataMessage(new JSONObject().put("package", "com.example.other")
                .put("message", "No title here").put("type", "link")));
        Intent tap = tapped(posted());
        assertEquals(StartActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("No title here", tap.getStringExtra("message"));
        assertEquals("", tap.getStringExtra("title"));
    }

    @Test
    public void notificationMessageUsesTitleAndBody() {
        service.onMessageReceived(notificationMessage("Board results", "HSC results are out"));
        Notification notification = posted();
        assertEquals("Board results", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("HSC results are out", notification.extras.getString(Notification.EXTRA_TEXT));
        // The body is also used as the expanded big text.
        assertEquals("HSC results are out", notification.extras.getString(Notification.EXTRA_BIG_TEXT));

        // An empty title is replaced by BD Result.
        service.onMessageReceived(notificationMessage("", "Untitled"));
        assertEquals("BD Result", posted().extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void newTokenSubscribesAgain() {
        service.onNewToken("token");
        // Firebase queues the request to subscribe; no server answers it here.
        assertEquals(",S!ALL_RESULT_APP", RuntimeEnvironment.getApplication()
                .getSharedPreferences("com.google.android.gms.appid", Context.MODE_PRIVATE).getString("topic_operation_queue", ""));
    }
}
