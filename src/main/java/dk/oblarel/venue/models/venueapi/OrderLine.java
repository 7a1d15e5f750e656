/*
 * One order line: a sellable id and its quantity, both primitive ints that stay 0 until set.
 */
package dk.oblarel.venue.models.venueapi;

public class OrderLine{
    private int sellableId;
    private int quantity;

    public int getSellableId() {
        return sellableId;
    }

    public void setSellableId(int sellableId) {
        this.sellableId = sellableId;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }
}
