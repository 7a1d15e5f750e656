package dk.oblarel.venue.models.datamodels;

import dk.oblarel.venue.models.datamodels.base.BaseItem;

/**
 * A type of ticket with its price.
 */
public class TicketType extends BaseItem
{
    private String name;
    /**
     * A plain double; no currency or rounding is applied here.
     */
    private double price;

    public String getName()
    {
        return name;
    }

    public double getPrice()
    {
        return price;
    }
}
