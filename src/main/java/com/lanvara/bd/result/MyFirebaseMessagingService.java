/*
 * Turns incoming Firebase Cloud Messaging messages into a system notification and keeps the app
 * subscribed to the ALL_RESULT_APP topic. onMessageReceived reads a nested JSON data payload for
 * package, message, title and type, then lets a notification payload supply the title and body. A
 * 'link' type points the notification's tap at a store page, and any other type opens
 * StartActivity. Every notification is posted with the same id on the same channel, so a newer one
 * replaces the one already shown.
 */
package com.lanvara.bd.result;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Shared by the builder and the channel created on Android 8 and later; the two must match.
     */
    private String channelId = "ALL_RESULT_APP_CHANNEL";

    /**
     * Plays the default notification sound directly, apart from the notification itself; any
     * exception is printed and ignored so a failed sound does not stop the notification from
     * posting.
     */
    public void playNotificationSound() {
        try {
            Uri notification = RingtoneManager
                .getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            Ringtone r = RingtoneManager.getRingtone(this, notification);
            r.play();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // All start empty so the type comparison and the extras below still work when a payload is
        // missing or its parsing fails.
        String notificationTitle = "", notificationBody = "", payloadMessage = "", payloadType = "", payloadPackage = "";
        ConnectivityChecker cn = new ConnectivityChecker();
        cn.isConnected(this);
        Intent intent = new Intent(this, StartActivity.class);

        // Check if message contains a data payload.
        if (!remoteMessage.getData().isEmpty()) {
            try {
                // The 'data' value is JSON whose 'payload' field is itself a JSON string, hence
                // the two parses.
                String payload = remoteMessage.getData().get("data");
                JSONObject data = new JSONObject(payload);
                JSONObject payLoad = new JSONObject(data.getString("payload"));
                payloadPackage = payLoad.getString("package");
                payloadMessage = payLoad.getString("message");
                notificationTitle = payLoad.getString("title");
                payloadType = payLoad.getString("type");
                // The sound plays only if all four fields were read; a failed read jumps to the
                // catch, leaving the fields after it empty.
                playNotificationSound();
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
            // Extras are added even after a parse failure, carrying whatever fields were read by
            // then.
            intent.putExtra("message", payloadMessage);
            intent.putExtra("title", notificationTitle);
        }
        //Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            // A notification payload's title replaces one from the data payload, and an empty one
            // falls back to the app name; the body comes only from here, so a data-only message
            // shows no body text.
            notificationTitle = remoteMessage.getNotification().getTitle();
            if (TextUtils.isEmpty(notificationTitle)) {
                notificationTitle = getString(R.string.app_name);
            }
            notificationBody = remoteMessage.getNotification().getBody();
        }
        // Type "link", compared case-insensitively, opens the store page for payloadPackage, on
        // the web when no store app is installed. Any other type opens StartActivity in a fresh
        // task.
        if (payloadType.equalsIgnoreCase("link")) {
            try {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + payloadPackage));
                if (intent.resolveActivity(getPackageManager()) == null) throw new ActivityNotFoundException();
            } catch (ActivityNotFoundException anfe) {
                intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + payloadPackage));
            }
        } else {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }

        // With request code 0 and FLAG_UPDATE_CURRENT, an equal pending intent that already exists
        // is reused with its extras replaced by this intent's.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, channelId)
            .setSmallIcon(R.drawable.ic_action_notification)
            .setContentTitle(notificationTitle)
            .setContentText(notificationBody)
            .setAutoCancel(true)
            .setColor(Color.rgb(0x33, 0x66, 0xCC))
            .setContentIntent(pendingIntent)
            .setStyle(new NotificationCompat.BigTextStyle().bigText(notificationBody))
            .setPriority(NotificationCompat.PRIORITY_DEFAULT);
        // From Android 8 on, a notification is shown only on a channel that exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            getSystemService(NotificationManager.class).createNotificationChannel(new NotificationChannel(channelId, getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
        // The fixed id makes each new notification replace the previous one rather than stack
        // beside it.
        notificationManager.notify(20181112, notificationBuilder.build());
    }

    @Override
    public void onNewToken(String token) {
        // The topic subscription is repeated on every new token; messages sent to that topic then
        // arrive at onMessageReceived.
        super.onNewToken(token);
        FirebaseMessaging.getInstance().subscribeToTopic("ALL_RESULT_APP");
    }
}
