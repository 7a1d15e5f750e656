/*
 * Sellable item with a name, a unit price including VAT, VAT, currency, app data and a quantity;
 * the price and VAT getters scale the stored unit values by that quantity.
 */
package dk.oblarel.venue.models.venueapi;

import dk.oblarel.venue.models.venueapi.base.BaseItem;

public class Sellable extends BaseItem {
    private String name;

    private double priceInclVat;
    private double vat;
    /**
     * Quantity multiplier; it starts at 1, so a new item reports its unit price and VAT unchanged.
     */
    private int amount=1;
    private int deleteId;
    private SellableData appData;
    private String currencyCode;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * The setter stores a unit price but the getter returns the line total: 12.5 with amount 4
     * gives 50.0, so passing this result back into the setter multiplies twice. getVat scales the
     * same way.
     */
    public double getPriceInclVat() {
        return priceInclVat*amount;
    }

    public void setPriceInclVat(double priceInclVat) {
        this.priceInclVat = priceInclVat;
    }

    public double getVat() {
        return vat*amount;
    }

    public void setVat(double vat) {
        this.vat = vat;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public int getDeleteId() {
        return deleteId;
    }

    public void setDeleteId(int deleteId) {
        this.deleteId = deleteId;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    public SellableData getAppData() {
        return appData;
    }

    public void setAppData(SellableData appData) {
        this.appData = appData;
    }
}
