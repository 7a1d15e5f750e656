package dk.oblarel.venue.models.venueapi;

import dk.oblarel.venue.models.venueapi.base.BaseItem;
import java.util.List;

/**
 * The customer's tickets for one event (the id is the event's).
 */
public class CustomerEvents extends BaseItem
{
    /**
     * May be null as well as empty.
     */
    private List<Ticket> tickets;

    public List<Ticket> getTickets()
    {
        return tickets;
    }
}
