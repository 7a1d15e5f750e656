package dk.oblarel.venue.models.venueapi;

import dk.oblarel.venue.models.venueapi.base.BaseItem;

/**
 * A customer that a season card is lent to.
 */
public class CustomerViewer extends BaseItem
{
    /**
     * Null until set; this class has no setter.
     */
    private String email;

    public String getEmail()
    {
        return email;
    }
}
