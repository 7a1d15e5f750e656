package dk.oblarel.venue.models.venueapi;

import java.io.Serializable;

/**
 * The login token (a JWT) of a customer.
 */
public class Token implements Serializable
{
    /**
     * Serializable so the token can travel as an intent extra, as the new profile's login returns
     * it.
     */
    private String token;
    private int customerId;

    public String getToken()
    {
        return token;
    }

    public int getCustomerId()
    {
        return customerId;
    }
}
