package dk.oblarel.venue.models.venueapi;

import dk.oblarel.venue.models.venueapi.base.BaseItem;

/**
 * A geofence around a venue: its place and radius, the push topics for inside and outside, and the
 * notices shown on entering and leaving.
 */
public class GeofenceConf extends BaseItem
{
    /**
     * Both default to 0.0, which cannot be told apart from a real point at 0,0.
     */
    private double latitude;
    private double longitude;
    private float radius;
    /**
     * Both may be null.
     */
    private GeofenceTopics topics;
    private GeofenceMessages messages;

    public double getLatitude()
    {
        return latitude;
    }

    public double getLongitude()
    {
        return longitude;
    }

    public float getRadius()
    {
        return radius;
    }

    public GeofenceTopics getTopics()
    {
        return topics;
    }

    public GeofenceMessages getMessages()
    {
        return messages;
    }
}
