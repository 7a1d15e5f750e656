/*
 * Stores each new Firebase Messaging token under the PUSH_TOKEN setting and re-subscribes to the
 * push topics through PushNotificationHelper.
 */
package dk.oblarel.venue.services;

import com.google.firebase.messaging.FirebaseMessagingService;

import dk.oblarel.venue.handlers.SettingsHandler;

import timber.log.Timber;

public class MyFirebaseInstanceIDService extends FirebaseMessagingService {

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);

        Timber.d("Refreshed token: %s", token);
        sendRegistrationToServer(token);
    }

    private void sendRegistrationToServer(String token) {
        SettingsHandler.setStringConfig(this, "PUSH_TOKEN", token);
        // Subscribing again ensures the refreshed token is registered for the topics.
        PushNotificationHelper.subscribe(this);
    }
}
