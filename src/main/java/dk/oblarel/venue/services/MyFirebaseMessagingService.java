package dk.oblarel.venue.services;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.RemoteMessage;

import timber.log.Timber;

/**
 * The app's messaging service: the messages, and (from MyFirebaseInstanceIDService) the new
 * tokens; only one service receives the messaging events.
 */
public class MyFirebaseMessagingService extends MyFirebaseInstanceIDService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Timber.d("From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Timber.d("Message data payload: " + remoteMessage.getData());
        }
        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Timber.d("Message Notification Title: " + remoteMessage.getNotification().getTitle());
            Timber.d("Message Notification Body: " + remoteMessage.getNotification().getBody());

            // Lets listeners refresh messages before the local notification is posted.
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("MENU_MESSAGES_UPDATED"));

            PushNotificationHelper.createNotification(this, remoteMessage.getNotification().getTitle(), remoteMessage.getNotification().getBody());
            sendMessageBroadcast(this, remoteMessage);
        }
    }

    /**
     * Called only when getNotification() is non-null. The broadcast carries the title only, not
     * the body.
     */
    private void sendMessageBroadcast(Context context, RemoteMessage remoteMessage) {

        Intent intent = new Intent("MESSAGE_NEW");
        intent.putExtra("MESSAGE_TITLE", remoteMessage.getNotification().getTitle());

        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
