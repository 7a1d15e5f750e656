package dk.oblarel.venue.models.venueapi;

/**
 * The push topics for inside and outside a geofence.
 */
public class GeofenceTopics
{
    /**
     * Either may be null. Nothing here falls back from one to the other.
     */
    private String inside;
    private String outside;

    public String getInside()
    {
        return inside;
    }

    public String getOutside()
    {
        return outside;
    }
}
