package dk.oblarel.venue.generel;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;

import dk.oblarel.venue.R;

import dk.oblarel.venue.models.venueapi.GeofenceConf;
import dk.oblarel.venue.services.ConnectivityReceiver;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

/**
 * The app's Application: the context that presenters and helpers reach through getInstance(), and
 * the geofences of the selected club. It makes the notification channel of the club's messages
 * ("CHANNEL") and listens for connectivity changes while the app runs.
 */
public class VenueApplication extends Application
{
    private static VenueApplication mInstance;

    /**
     * Starts as an empty list, so a read before any set gets no geofences rather than null.
     */
    private List<GeofenceConf> mGeofenceConfList = new ArrayList<>();

    public static VenueApplication getInstance()
    {
        return mInstance;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        // Set first so that getInstance() works from here on. Before onCreate it returns null.
        mInstance = this;
        Timber.plant(new Timber.DebugTree());
        // Notification channels exist only from API 26, so older versions skip this step.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            getSystemService(NotificationManager.class).createNotificationChannel(
                    new NotificationChannel("CHANNEL", getString(R.string.label_notifications_push), NotificationManager.IMPORTANCE_DEFAULT));
        }
        // Registered at runtime because CONNECTIVITY_ACTION is not delivered to manifest receivers
        // on newer Android. It stays registered for the life of the process.
        registerReceiver(new ConnectivityReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public List<GeofenceConf> getGeofenceConfList()
    {
        return mGeofenceConfList;
    }

    public void setGeofenceConfList(List<GeofenceConf> geofenceConfList)
    {
        // Keeps the given list itself, not a copy.
        mGeofenceConfList = geofenceConfList;
    }
}
