/*
 * Read-only season card with its seat details, QR code and lending data, exposed through getters
 * only. Seat details exist both as single strings and as a Seats list.
 */
package dk.oblarel.venue.models.venueapi;

import dk.oblarel.venue.models.venueapi.base.BaseItem;
import java.util.List;

/**
 * A season card with its seats; a lent card lists the customers it is viewable by.
 */
public class SeasonCard extends BaseItem
{
    private String name;
    private Customer owner;
    private List<Seats> seats;
    private String entrance;
    private String section;
    private String row;
    private String seat;
    private String qrcode;
    /**
     * A list of viewers, while viewableFrom holds a single CustomerViewer.
     */
    private List<CustomerViewer> viewableBy;
    private CustomerViewer viewableFrom;
    /**
     * A boxed Boolean that is null when the value is absent. Unboxing getCanBeLent() straight into
     * a boolean would then throw a NullPointerException.
     */
    private Boolean canBeLent;

    public String getName()
    {
        return name;
    }

    public Customer getOwner()
    {
        return owner;
    }

    public List<Seats> getSeats()
    {
        return seats;
    }

    public String getEntrance()
    {
        return entrance;
    }

    public String getSection()
    {
        return section;
    }

    public String getRow()
    {
        return row;
    }

    public String getSeat()
    {
        return seat;
    }

    public String getQrcode()
    {
        return qrcode;
    }

    public List<CustomerViewer> getViewableBy()
    {
        return viewableBy;
    }

    public CustomerViewer getViewableFrom()
    {
        return viewableFrom;
    }

    public Boolean getCanBeLent()
    {
        return canBeLent;
    }
}
