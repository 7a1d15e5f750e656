package dk.oblarel.venue.models.venueapi.base;

/**
 * Base of the venue API's items: the id that the API gives each of them.
 */
public class BaseItem
{
    /**
     * Protected and without a setter, so only subclasses and this package write it; 0 until set.
     */
    protected int id;

    public int getId()
    {
        return id;
    }
}
