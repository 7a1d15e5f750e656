/*
 * Read-only ticket with its seat location, QR and barcode strings, any added products and dining
 * details, exposed through getters only.
 */
package dk.oblarel.venue.models.venueapi;

import dk.oblarel.venue.models.venueapi.base.BaseItem;
import java.util.List;

/**
 * One ticket of a customer's event.
 */
public class Ticket extends BaseItem
{
    private String name;
    private String entrance;
    private String section;
    private String row;
    private String seat;
    private String qrcode;
    private String barcode;
    /**
     * Returned as is, so it is null rather than empty when it was never populated.
     */
    private List<AddedProduct> addedProducts;
    /**
     * Null when no dining details were populated; getDining does no defaulting.
     */
    private Dining dining;

    public String getName()
    {
        return name;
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

    public String getBarcode()
    {
        return barcode;
    }

    public List<AddedProduct> getAddedProducts()
    {
        return addedProducts;
    }

    public Dining getDining()
    {
        return dining;
    }
}
