/*
 * Collects SellableRedeemLine entries in a list that starts empty, so addSellableRedeemLine can
 * append right away; setProducts replaces the whole list, and later adds go to the new one.
 */
package dk.oblarel.venue.models.venueapi;

import java.util.ArrayList;
import java.util.List;

public class RedeemProducts{
    private List<SellableRedeemLine> products = new ArrayList<>();

    public List<SellableRedeemLine> getProducts() {
        return products;
    }

    public void setProducts(List<SellableRedeemLine> products) {
        this.products = products;
    }

    public void addSellableRedeemLine(SellableRedeemLine sellableRedeemLines)
    {
        products.add(sellableRedeemLines);
    }
}
