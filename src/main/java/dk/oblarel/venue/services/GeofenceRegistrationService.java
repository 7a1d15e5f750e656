/*
 * Handles geofence transition events on an IntentService worker thread. It matches the first
 * triggering geofence to its GeofenceConf from the application's list, then reacts to the
 * transition type. On enter it always posts a notification and moves the Firebase topic
 * subscription to the inside topic. On exit it moves to the outside topic and posts a notification
 * only when the throttling checks allow it. Enter and exit timestamps kept in SharedPrefsHandler
 * link the two branches, and buildNotification builds both notifications from the configuration's
 * in or out message.
 */
package dk.oblarel.venue.services;

import android.app.IntentService;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;
import com.google.firebase.messaging.FirebaseMessaging;

import dk.oblarel.venue.R;
import dk.oblarel.venue.generel.VenueApplication;
import dk.oblarel.venue.handlers.SharedPrefsHandler;
import dk.oblarel.venue.models.venueapi.GeofenceConf;
import dk.oblarel.venue.models.venueapi.config.ClubConfiguration;
import dk.oblarel.venue.mvp.views.activities.SplashActivity;
import dk.oblarel.venue.services.configuration.ClubConfigurationService;

import java.util.Date;
import java.util.List;

import timber.log.Timber;

public class GeofenceRegistrationService extends IntentService {

    private static final String TAG = "GeoIntentService";
    private LocalBroadcastManager localBCManager = null;

    public GeofenceRegistrationService() {
        // Use the TAG to name the worker thread.
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        GeofencingEvent geofencingEvent = GeofencingEvent.fromIntent(intent);
        if (localBCManager == null)
            localBCManager = LocalBroadcastManager.getInstance(this);

        // An errored event is only logged by its error code and is then dropped.
        if (geofencingEvent.hasError()) {
            final String errorMessage = String.valueOf(geofencingEvent.getErrorCode());

            Timber.e(errorMessage);
            return;
        }

        int geofenceTransition = geofencingEvent.getGeofenceTransition();

        List<Geofence> triggeringGeofences = geofencingEvent.getTriggeringGeofences();


        // Only the first triggering geofence is looked up, by comparing its request id with each
        // config id as a string; if several configs match, the last one wins.
        List<GeofenceConf> geofenceConfs = VenueApplication.getInstance().getGeofenceConfList();
        GeofenceConf geo = null;
        for (GeofenceConf g : geofenceConfs) {
            if (String.valueOf(g.getId()).equals(triggeringGeofences.get(0).getRequestId()))
                geo = g;
        }

        // Without a matching config there are no topics or messages to use, so the event is
        // ignored.
        if (geo == null) {
            Timber.e("No geofence configuration for " + triggeringGeofences.get(0).getRequestId());
            return;
        }

        SharedPrefsHandler spf = new SharedPrefsHandler(this);

        // Test that the reported transition was of interest.
        if (geofenceTransition == Geofence.GEOFENCE_TRANSITION_ENTER) {

            Date lastEnter = new Date(spf.getLastEnterNotification());
            Date now = new Date(System.currentTimeMillis());
            long timeSinceEnter = System.currentTimeMillis() - lastEnter.getTime();
            // Stores the time of this enter, which the exit branch reads to suppress an exit
            // notification shortly after entering.
            spf.setLastEnterNotification(System.currentTimeMillis());

            Notification.Builder notificationBuilder = buildNotification(geo, true);
            NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);

            // Fixed id 887, so a later enter notification replaces the earlier one instead of
            // stacking.
            notificationManager.notify(887, notificationBuilder.build());

            try {
                // A topic rejected by FirebaseMessaging is only logged, and the enter handling
                // still counts as done.
                FirebaseMessaging.getInstance().subscribeToTopic(geo.getTopics().getInside());
                FirebaseMessaging.getInstance().unsubscribeFromTopic(geo.getTopics().getOutside());
            } catch (IllegalArgumentException e) {
                Timber.e(e.getMessage());
            }

        } else if (geofenceTransition == Geofence.GEOFENCE_TRANSITION_DWELL) {

        } else if (geofenceTransition == Geofence.GEOFENCE_TRANSITION_EXIT) {

            // The topic swap happens on every exit, before the throttling checks below can return.
            try {
                FirebaseMessaging.getInstance().subscribeToTopic(geo.getTopics().getOutside());
                FirebaseMessaging.getInstance().unsubscribeFromTopic(geo.getTopics().getInside());
            } catch (IllegalArgumentException e) {
                Timber.e(e.getMessage());
            }

            Date lastExit = new Date(spf.getLastExitNotification());
            // No exit notification if one was shown in the last 2 hours: an exit 90 minutes after
            // the previous exit notification stops here.
            if (lastExit.getTime() >= System.currentTimeMillis() - 7200000) // 2 hours
                return;

            Date lastEnter = new Date(spf.getLastEnterNotification());
            // Also none if the user entered less than 1 hour ago: for example, entering and
            // leaving 40 minutes later shows only the enter notification.
            if (lastEnter.getTime() >= System.currentTimeMillis() - 3600000) // 1 hours
                return;

            // The exit timestamp is only advanced when a notification is actually posted.
            spf.setLastExitNotification(System.currentTimeMillis());

            Notification.Builder notificationBuilder = buildNotification(geo, false);
            NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);

            // Id 888 differs from the enter id, so an exit notification does not replace an enter
            // one.
            notificationManager.notify(888, notificationBuilder.build());
        }
    }

    private Notification.Builder buildNotification(GeofenceConf geo, boolean isInside) {

        // Internal activity intent
        Intent startIntent = new Intent(this, SplashActivity.class);
        startIntent.setAction("android.intent.action.MAIN");
        startIntent.addCategory("android.intent.category.LAUNCHER");

        // The title and message also travel as extras, so SplashActivity can show them when the
        // notification is tapped.
        startIntent.putExtra("NOTIFICATION_TITLE", isInside ? geo.getMessages().getIn().getTitle() : geo.getMessages().getOut().getTitle());
        startIntent.putExtra("NOTIFICATION_MESSAGE", isInside ? geo.getMessages().getIn().getBody() : geo.getMessages().getOut().getBody());

        // The request code comes from the current time truncated to int, so notifications created
        // at different milliseconds get distinct pending intents.
        PendingIntent pendingIntent = PendingIntent.getActivity(this,
                (int) System.currentTimeMillis(), startIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        ClubConfiguration config = ClubConfigurationService.Companion.getSelectedClub(getApplicationContext());

        // Falls back to light grey when no club is selected.
        int color = config == null
                ? ContextCompat.getColor(getApplicationContext(), R.color.colorLightGrey)
                : config.getPrimaryColorAsColor();

        // From Android O a notification needs a channel, so the "CHANNEL" id is passed; older
        // versions use the constructor without a channel.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ?
                new Notification.Builder(this, "CHANNEL")
                        .setSmallIcon(R.drawable.ic_notification)
                        .setContentTitle(isInside ? geo.getMessages().getIn().getTitle() : geo.getMessages().getOut().getTitle())
                        .setContentText(isInside ? geo.getMessages().getIn().getBody() : geo.getMessages().getOut().getBody())
                        .setAutoCancel(true)
                        .setOnlyAlertOnce(true)
                        .setContentIntent(pendingIntent)
                        .setColor(color) :

                new Notification.Builder(this)
                        .setSmallIcon(R.drawable.ic_notification)
                        .setContentTitle(isInside ? geo.getMessages().getIn().getTitle() : geo.getMessages().getOut().getTitle())
                        .setContentText(isInside ? geo.getMessages().getIn().getBody() : geo.getMessages().getOut().getBody())
                        .setAutoCancel(true)
                        .setOnlyAlertOnce(true)
                        .setContentIntent(pendingIntent)
                        .setColor(color);
    }
}
