package dk.oblarel.venue.models.venueapi;

/**
 * The notice shown when the device enters or leaves a geofence.
 */
public class GeofenceMessage
{
    /**
     * Either may be null.
     */
    private String title;
    private String body;

    public String getTitle()
    {
        return title;
    }

    public String getBody()
    {
        return body;
    }
}
