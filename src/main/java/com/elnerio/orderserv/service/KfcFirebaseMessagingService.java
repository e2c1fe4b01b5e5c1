package com.elnerio.orderserv.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.braze.push.BrazeFirebaseMessagingService;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.elnerio.orderserv.MainActivity;
import com.elnerio.orderserv.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * {@link android.app.Service Service} to handle Firebase messages. This is normally run in the
 * background and will only be started when a notification is received.
 */
public class KfcFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "FirebaseMessaging";

    /**
     * Receive data from firebase cloud messaging and display in system notification.
     *
     * @param remoteMessage  Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage)
    {
        super.onMessageReceived(remoteMessage);

        try {

            // Check if message contains a data payload.
            Log.d(TAG, remoteMessage.toString());
            // Braze pushes go to its SDK first, which shows them itself. Building a notification
            // here as well would show the same push twice.
            if (BrazeFirebaseMessagingService.handleBrazeRemoteMessage(this, remoteMessage))
            {
                // This is a push notification from Braze push campaign. Braze SDK will handle the push message.
            }
            else
            {
                String title = "", msg = "";
                Bitmap defaultBitmap = null;

                // Title, body and image come from the data keys "title", "body" and "img_url". A
                // missing key gives null, and a message with no data keeps both texts empty.
                if (remoteMessage.getData().size() > 0)
                {
                    String imageUri = remoteMessage.getData().get("img_url");
                    if (imageUri != null && !imageUri.equals(""))
                    {
                        // Downloads the image synchronously. A bad image decodes to null, and an
                        // image that can't be fetched is left out: either way there is no picture.
                        try (InputStream imageStream = FirebasePerfUrlConnection.openStream(new URL(imageUri))) {
                            defaultBitmap = BitmapFactory.decodeStream(imageStream);
                        } catch (IOException e) {
                            Log.d(TAG, e.toString());
                        }
                    }

                    title = remoteMessage.getData().get("title");
                    msg = remoteMessage.getData().get("body");
                }

                Intent intent = new Intent(this, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // Request code 0 with FLAG_ONE_SHOT means the tap intent can fire only once.
                PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent, PendingIntent.FLAG_ONE_SHOT);

                Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, getString(R.string.default_notification_channel_id));
                notificationBuilder.setSmallIcon(R.drawable.app_icon)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent)
                        .setContentTitle(title)
                        .setContentText(msg);

                // A notification payload's title and body replace the data values, but the
                // big-picture summary below still uses the data body.
                if (remoteMessage.getNotification() != null)
                {
                    notificationBuilder.setContentTitle(remoteMessage.getNotification().getTitle());
                    notificationBuilder.setContentText(remoteMessage.getNotification().getBody());
                }

                if (defaultBitmap != null)
                {
                    notificationBuilder.setLargeIcon(defaultBitmap);
                }

                NotificationCompat.BigPictureStyle objBigPictureStyle = new NotificationCompat.BigPictureStyle();
                objBigPictureStyle.setSummaryText(msg);

                if (defaultBitmap != null) {
                    objBigPictureStyle.bigPicture(defaultBitmap);
                    notificationBuilder.setStyle(objBigPictureStyle);
                }

                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                // The fixed id 0 makes each new notification replace the previous one instead of
                // stacking.
                notificationManager.notify(0, notificationBuilder.build());
            }

        } catch (Exception exception) {
            Log.d(TAG, exception.toString());
        }

    }


    @Override
    public void onNewToken(String token)
    {
        // The new token goes only to the parent, and nothing is stored here.
        super.onNewToken(token);

    }

}
