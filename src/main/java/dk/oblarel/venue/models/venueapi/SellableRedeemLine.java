/*
 * Mutable pair of an id and a quantity. It keeps its own int id instead of extending BaseItem, and
 * setters let the caller fill it field by field.
 */
package dk.oblarel.venue.models.venueapi;

/**
 * One product and quantity to redeem.
 */
public class SellableRedeemLine
{
    private int id;
    private int quantity;

    public int getId()
    {
        return id;
    }

    public void setId(int id)
    {
        this.id = id;
    }

    public int getQuantity()
    {
        return quantity;
    }

    public void setQuantity(int quantity)
    {
        this.quantity = quantity;
    }
}
