/*
 * Static helpers for Firebase push messaging. They subscribe or unsubscribe the global topic and
 * the selected club's topic, and they post a push message as a local notification. The
 * notification opens SplashActivity with the title and body as extras. Its color comes from the
 * selected club's configuration, and its sound and vibration come from the user's preferences in
 * default SharedPreferences.
 */
package dk.oblarel.venue.services;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.preference.PreferenceManager;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.google.firebase.messaging.FirebaseMessaging;

import dk.oblarel.venue.R;
import dk.oblarel.venue.models.venueapi.config.ClubConfiguration;
import dk.oblarel.venue.mvp.views.activities.SplashActivity;
import dk.oblarel.venue.services.configuration.ClubConfigurationService;

import timber.log.Timber;

public abstract class PushNotificationHelper {


    /**
     * Always subscribes to the global topic, and also to the club topic when it is non-empty. Any
     * exception, including a failed club lookup, is logged and stops the rest.
     */
    public static void subscribe(Context context) {
        try {
            String topicAll = context.getString(R.string.firebase_push_topic_global);
            String topicClub = ClubConfigurationService.Companion.getSelectedClub(context).getPushTopic();

            // An empty push topic means the selected club has no topic of its own.
            boolean hasClubTopic = topicClub.length() > 0;

            Timber.d("Subscribe to topic: " + topicAll + (hasClubTopic ? " & " + topicClub : ""));
            FirebaseMessaging.getInstance().subscribeToTopic(topicAll);
            if (hasClubTopic)
                FirebaseMessaging.getInstance().subscribeToTopic(topicClub);
        } catch (Exception e) {
            Timber.e(e);
        }
    }

    /**
     * Mirrors subscribe, removing the same two topics under the same rules.
     */
    public static void unsubscribe(Context context) {
        try {
            String topicAll = context.getString(R.string.firebase_push_topic_global);
            String topicClub = ClubConfigurationService.Companion.getSelectedClub(context).getPushTopic();

            boolean hasClubTopic = topicClub.length() > 0;

            Timber.d("Unsubscribe to topic: " + topicAll + (hasClubTopic ? " & " + topicClub : ""));
            FirebaseMessaging.getInstance().unsubscribeFromTopic(topicAll);
            if (hasClubTopic)
                FirebaseMessaging.getInstance().unsubscribeFromTopic(topicClub);
        } catch (Exception e) {
            Timber.e(e);
        }
    }

    public static void createNotification(Context context, String title, String notificationBody) {
        Intent startIntent = new Intent(context, SplashActivity.class);
        startIntent.setAction("android.intent.action.MAIN");
        startIntent.addCategory("android.intent.category.LAUNCHER");

        // Pass notification extra(s) to the internal activity intent
        startIntent.putExtra("NOTIFICATION_TITLE", title);
        startIntent.putExtra("NOTIFICATION_MESSAGE", notificationBody);

        // CLEAR_TOP with SINGLE_TOP hands the intent to an existing SplashActivity at the top of
        // the task instead of stacking a new instance.
        int flags = Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP;
        startIntent.addFlags(flags);

        // Wrap the internal activity intent in a pending intent for the external intent to wake the internal one
        PendingIntent pendingIntent = PendingIntent.getActivity(
                context,
                (int) (System.currentTimeMillis() & 0xfffffff),
                startIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        ClubConfiguration config = ClubConfigurationService.Companion.getSelectedClub(context);

        int color = ContextCompat.getColor(context, R.color.colorLightGrey);

        // Keeps the light grey default when there is no config or its color string cannot be
        // parsed.
        try {
            color = Color.parseColor(config.getPrimaryColor());
        } catch (Exception e) {
            Timber.w("Unable to set notification color - using default");
        }

        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(context, "CHANNEL")
                        .setSmallIcon(getSmallIcon(context))
                        .setContentTitle(title)
                        .setContentText(notificationBody)
                        .setAutoCancel(true)
                        .setColor(color)
                        .setSound(getSound(context))
                        .setVibrate(getVibration(context))
                        .setContentIntent(pendingIntent);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Id 0 is reused, so each push notification replaces the previous one.
        notificationManager.notify(0, notificationBuilder.build());
    }

    private static int getSmallIcon(Context context) {
        int icon = R.drawable.ic_notification;
        return icon;
    }

    private static Uri getSound(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

        // Sound is on when the preference was never set; a null Uri means the notification plays
        // no sound.
        boolean isSoundsEnabled = sharedPreferences.getBoolean(context.getString(R.string.shared_allow_sounds), true);
        return isSoundsEnabled ? RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION) : null;
    }

    private static long[] getVibration(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

        // In Android's pattern format this waits 500 ms and then vibrates for 300 ms; null
        // disables vibration.
        long[] vibrate = {500, 300};
        boolean isVibrationsEnabled = sharedPreferences.getBoolean(context.getString(R.string.shared_allow_vibrations), true);
        return isVibrationsEnabled ? vibrate : null;
    }
}
