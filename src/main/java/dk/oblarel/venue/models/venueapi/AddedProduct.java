package dk.oblarel.venue.models.venueapi;

/**
 * A product added to a ticket.
 */
public class AddedProduct
{
    /**
     * Null until set; this class has no setter.
     */
    private String name;

    public String getName()
    {
        return name;
    }
}
