package dk.oblarel.venue.models.appmodels;

import dk.oblarel.venue.models.datamodels.Product;
import dk.oblarel.venue.models.datamodels.base.BaseItem;
import dk.oblarel.venue.models.venueapi.Sellable;

import java.util.ArrayList;
import java.util.List;

/**
 * Basket is a module for adding and removing products
 * from a shopping basket
 */
public class Basket extends BaseItem {
    /**
     * productList is a list of all products saved to our shopping basket
     */
    private List<Sellable> productList = new ArrayList<>();
    /**
     * deletionList is a list of products marked for deletion
     */
    private List<Sellable> deletionList = new ArrayList<>();


    /**
     * Default constructor
     */
    public Basket() {
    }

    /**
     * Gets the entire product list in the basket, this list can be read
     * and modified directly
     *
     * @return List of Sellables
     */
    public List<Sellable> getProductList() {
        // This returns the live list, so any change to it directly alters totals and lookups.
        return productList;
    }

    /**
     * Sets a new list of Sellables, the list is saved directly
     * in this Basket
     *
     * @param list List of Sellables to save
     */
    public void setProductList(List<Sellable> list) {
        this.productList = list;
    }

    /**
     * Gets all Sellables marked for deletion.
     *
     * @return List of Sellables
     */
    public List<Sellable> getDeletionList() {
        return deletionList;
    }

    /**
     * Sets a deletion list, this list is saved in this Basket
     * @param list
     */
    public void setDeletionList(List<Sellable> list) {
        this.deletionList = list;
    }



    /**
     * Adds up getPriceInclVat() over every product in the basket. An empty basket gives 0. If an
     * exception is thrown partway through, the total summed so far is returned.
     */
    public double getTotalPrice() {
        double totalPrice = 0;
        try {
            for (Sellable product : productList) {
                totalPrice += product.getPriceInclVat();
            }
        } catch (Exception ex) {
        }
        return totalPrice;
    }

    /**
     * Adds up getVat() over every product in the basket, with the same rules as getTotalPrice: 0
     * when empty, and the partial sum if an exception is thrown.
     */
    public double getTotalFee() {
        double totalFee = 0;
        try {
            for (Sellable product : productList) {
                totalFee += product.getVat();
            }
        } catch (Exception ex) {
        }
        return totalFee;
    }


    /**
     * Adds new product to existing basket
     *
     * @param newProduct
     */
    public void addToBasket(Sellable newProduct) {
        // Products are matched by id. A match gets newProduct's amount added in place, and
        // newProduct itself is not stored. The loop does not stop at the first match, so every
        // entry with that id is incremented.
        boolean productExist = false;

        for (Sellable product : productList) {
            if (product.getId() == newProduct.getId()) {
                productExist = true;
                product.setAmount(product.getAmount() + newProduct.getAmount());
            }
        }

        if (!productExist) {
            productList.add(newProduct);
        }
    }

    public void updateProductInBasket(Product productToUpdate,
                                      final OnProductUpdatedListener callback) {

        // The callback receives the entry already stored under productToUpdate's id, or onNotFound
        // when there is none.
        findProductAndIndex(productToUpdate.getId(), new OnProductListener() {
            @Override
            public void onFound(Sellable sellable, int index) {
                productList.set(index, sellable);
                callback.onUpdated(sellable);
            }

            @Override
            public void onNotFound() {
                callback.onNotFound();
            }
        });
    }

    public synchronized void removeFromBasket(Product productToRemove,
                                              OnProductRemovedListener listener) {
        removeFromBasket(productToRemove.getId(), listener);
    }

    /**
     * The matching entry is only reported to the callback; productList itself is not modified
     * here.
     */
    public synchronized void removeFromBasket(long id, final OnProductRemovedListener callback) {
        findProductAndIndex(id, new OnProductListener() {
            @Override
            public void onFound(Sellable sellable, int index) {
                Sellable sellableToRemove = productList.get(index);
                callback.onRemoved(sellableToRemove);
            }

            @Override
            public void onNotFound() {
                callback.onNotFound();
            }
        });
    }

    /**
     * This is a linear scan that reports only the first entry with the id, together with its
     * position. onNotFound fires exactly once when nothing matches, including on an empty list.
     * Both callbacks run while the Basket lock is held.
     */
    private synchronized void findProductAndIndex(long id, OnProductListener listener) {
        boolean found = false;
        int index = 0;
        for (Sellable product : productList) {
            if (product.getId() == id) {
                found = true;
                listener.onFound(product, index);
                break;
            }
            index++;
        }
        if (!found) {
            listener.onNotFound();
        }
    }


    /**
     * A package-private base, so every lookup listener shares the same onNotFound.
     */
    interface OnProductNotFoundListener {
        void onNotFound();
    }

    public interface OnProductListener extends OnProductNotFoundListener {
        void onFound(Sellable sellable, int index);
    }

    public interface OnProductUpdatedListener extends OnProductNotFoundListener {
        void onUpdated(Sellable sellable);
    }

    public interface OnProductRemovedListener extends OnProductNotFoundListener {
        void onRemoved(Sellable sellable);
    }

}
