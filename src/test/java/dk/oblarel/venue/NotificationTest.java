/*
 * Feeds the app the events it gets from outside, each in the form the platform delivers it. A push
 * message is fed to the messaging service, and a geofence event to the geofence service as an
 * intent. A connectivity change is a shadowed network plus a broadcast. Each test then waits on
 * what the user would see: a notification looked up in the shadowed NotificationManager, the
 * dashboard that a tapped notification opens, or an error text on the dashboard. The push test
 * also uses the inherited venue server to store the message, so the inbox can load it.
 */
package dk.oblarel.venue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.location.Geofence;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;

import dk.oblarel.venue.generel.VenueApplication;
import dk.oblarel.venue.handlers.MessagesHandler;
import dk.oblarel.venue.models.venueapi.Message;
import dk.oblarel.venue.mvp.views.activities.MainActivity;
import dk.oblarel.venue.services.GeofenceRegistrationService;
import dk.oblarel.venue.services.MyFirebaseMessagingService;
import venue.App;
import venue.AtLoginTest;

/** What reaches the app from outside: push messages, geofence events, connectivity changes. */
@RunWith(RobolectricTestRunner.class)
public class NotificationTest extends AtLoginTest {

    /**
     * Both fields are read when the test instance is built; Robolectric has set up the application
     * by then.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * All three tests read posted notifications from this manager's shadow.
     */
    private final NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

    @Test
    public void aPushMessageIsNotifiedAndTappingItShowsItOnTheDashboardAndInTheInbox() throws Exception {
        app.logIn("anna@example.com", "secret1");
        MainActivity main = app.await(MainActivity.class);
        // the inbox keeps messages sent after the app's first start, which the server stamps to the second
        Thread.sleep(1100);
        server.sendMessage(101, "Kick-off moved", "The game starts at 16:00.");
        // a notification message as FCM delivers it
        Bundle push = new Bundle();
        push.putString("gcm.n.e", "1");
        push.putString("gcm.n.title", "Kick-off moved");
        push.putString("gcm.n.body", "The game starts at 16:00.");
        // the service that the manifest names for messaging events, as FCM finds it
        ResolveInfo messaging = context.getPackageManager().resolveService(
                new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(context.getPackageName()), 0);
        // The direct onMessageReceived call below would pass even if FCM could not reach the
        // service, so the manifest's mapping is checked first.
        assertEquals(MyFirebaseMessagingService.class.getName(), messaging.serviceInfo.name);
        // setupService takes the service through its creation, then the message is handed to it as
        // FCM would.
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(push));

        // The shadow looks notifications up by id with no tag, so the push must be posted under id
        // 0.
        Notification notification = shadowOf(notifications).getNotification(0);
        assertEquals("Kick-off moved", notification.extras.getString(Notification.EXTRA_TITLE));
        // From Android 8 on, a notification whose channel does not exist is not shown, so the
        // channel it names must have been created.
        assertNotNull(notifications.getNotificationChannel(notification.getChannelId()));
        notification.contentIntent.send();
        // Waiting for a MainActivity other than main shows that the tap started a new dashboard
        // instead of reusing the open one.
        app.until(() -> app.current() != main && app.current() instanceof MainActivity);
        Activity shown = app.current();
        // The message body shows in a dialog, so the latest dialog's whole view tree is searched
        // for it.
        assertTrue(App.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("The game starts at 16:00."));
        List<String> inbox = new ArrayList<>();
        // The inbox loads in the background, so its titles are gathered on each poll until any
        // arrive; the sent title must then be among them.
        app.until(() -> {
            for (Message message : MessagesHandler.getInstance(shown).getMessages().getMessages()) {
                inbox.add(message.getTitle());
            }
            return !inbox.isEmpty();
        });
        // The gathered titles are the failure message, so a miss shows what the inbox held.
        assertTrue(inbox.toString(), inbox.contains("Kick-off moved"));
    }

    @Test
    public void enteringTheClubsGeofenceIsNotified() throws Exception {
        // the login screen has loaded the club's geofences
        app.until(() -> !VenueApplication.getInstance().getGeofenceConfList().isEmpty());
        // The request id is what a receiving service reads to tell which fence fired.
        Geofence fence = new Geofence.Builder().setRequestId("5").setCircularRegion(55.6761, 12.5683, 300)
                .setExpirationDuration(Geofence.NEVER_EXPIRE).setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER).build();
        // The event intent carries each fence as the bytes of a marshalled parcel, so the fence is
        // written into one and its bytes are added to the list.
        Parcel parcel = Parcel.obtain();
        ((Parcelable) fence).writeToParcel(parcel, 0);
        ArrayList<byte[]> fences = new ArrayList<>();
        fences.add(parcel.marshall());
        // the event as the location service hands it to the service's pending intent
        Intent event = new Intent(context, GeofenceRegistrationService.class)
                .putExtra("com.google.android.location.intent.extra.transition", Geofence.GEOFENCE_TRANSITION_ENTER)
                .putExtra("com.google.android.location.intent.extra.geofence_list", fences);
        // startCommand(0, 1) delivers the intent with no flags and start id 1, as on a first
        // start.
        Robolectric.buildService(GeofenceRegistrationService.class, event).create().startCommand(0, 1);

        // The notice may be posted after startCommand returns, so id 887 is polled for before it
        // is read.
        app.until(() -> shadowOf(notifications).getNotification(887) != null);
        assertEquals("Welcome to Quay Stadium", shadowOf(notifications).getNotification(887).extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void aLostConnectionShowsTheNetworkErrorOnTheDashboard() throws Exception {
        app.logIn("anna@example.com", "secret1");
        MainActivity main = app.await(MainActivity.class);
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The shadow now reports a disconnected Wi-Fi network; the broadcast after it announces
        // the change to the app's receivers.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The dashboard must then show the general network error text.
        app.text(main.getString(R.string.general_error_network));
    }
}
