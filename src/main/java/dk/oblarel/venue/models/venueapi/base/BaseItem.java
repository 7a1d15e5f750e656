package dk.oblarel.venue.models.venueapi.base;

import java.io.Serializable;

/**
 * Base of the venue API's items: the id that the API gives each of them.
 */
public class BaseItem implements Serializable
{
    protected int id;

    public int getId()
    {
        return id;
    }
}
