package dk.oblarel.venue.models.venueapi;

import java.util.List;

/**
 * What the customer owns: tickets by event, season cards, products and vouchers. allEvents is not
 * sent with them; the app fills it from the event list.
 */
public class CustomerProducts
{
    private List<Event> allEvents;
    private List<CustomerEvents> events;
    private List<CustomerSeasonCards> seasons;
    private List<Product> products;
    private List<Voucher> vouchers;

    public List<Event> getAllEvents()
    {
        return allEvents;
    }

    public void setAllEvents(List<Event> allEvents)
    {
        this.allEvents = allEvents;
    }

    public List<CustomerEvents> getEvents()
    {
        return events;
    }

    public List<CustomerSeasonCards> getSeasons()
    {
        return seasons;
    }

    public List<Product> getProducts()
    {
        return products;
    }

    public List<Voucher> getVouchers()
    {
        return vouchers;
    }

    /**
     * The event with the given id, or null when the list holds none.
     */
    public Event locateEvent(int id)
    {
        // allEvents stays null until setAllEvents, so a lookup before that finds nothing.
        if (allEvents != null)
        {
            for (Event event : allEvents)
            {
                // A linear search. When ids repeat, the first match wins.
                if (event.getId() == id)
                    return event;
            }
        }
        return null;
    }
}
