package dk.oblarel.venue.generel;

import android.app.Application;

import dk.oblarel.venue.models.venueapi.GeofenceConf;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

/**
 * The app's Application: the context that presenters and helpers reach through getInstance(), and
 * the geofences of the selected club.
 */
public class VenueApplication extends Application
{
    private static VenueApplication mInstance;

    private List<GeofenceConf> mGeofenceConfList = new ArrayList<>();

    public static VenueApplication getInstance()
    {
        return mInstance;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        mInstance = this;
        Timber.plant(new Timber.DebugTree());
    }

    public List<GeofenceConf> getGeofenceConfList()
    {
        return mGeofenceConfList;
    }
}
