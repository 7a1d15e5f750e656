package dk.oblarel.venue.models.venueapi;

/**
 * The device's push token.
 */
public class PushToken
{
    /**
     * Null until set.
     */
    private String token;

    public void setToken(String token)
    {
        this.token = token;
    }
}
