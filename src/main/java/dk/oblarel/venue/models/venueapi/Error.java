package dk.oblarel.venue.models.venueapi;

/**
 * The error body of the venue API.
 */
public class Error
{
    private String error;
    /**
     * 0 when not set.
     */
    private int statusCode;

    public String getError()
    {
        return error;
    }

    public int getStatusCode()
    {
        return statusCode;
    }
}
