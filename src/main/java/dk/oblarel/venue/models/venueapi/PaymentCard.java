/*
 * Saved card with its brand and number as strings and its id from BaseItem, exposed through
 * getters only.
 */
package dk.oblarel.venue.models.venueapi;

import dk.oblarel.venue.models.venueapi.base.BaseItem;

/**
 * A saved payment card.
 */
public class PaymentCard extends BaseItem
{
    private String brand;
    private String number;

    public String getBrand()
    {
        return brand;
    }

    public String getNumber()
    {
        return number;
    }
}
