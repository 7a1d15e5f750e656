package dk.oblarel.venue.models.venueapi;

import java.io.Serializable;

/**
 * A product added to a ticket.
 */
public class AddedProduct implements Serializable
{
    private String name;

    public String getName()
    {
        return name;
    }
}
