/*
 * Keeps one shared Basket behind a lazily created singleton, so every screen reads and changes the
 * same basket contents. Add, remove and update calls are passed on to Basket, while size and clear
 * act directly on its product list. Replacing the basket with setBasket changes what every later
 * call sees. openBasketView starts BasketActivity from whatever activity the caller passes in.
 */
package dk.oblarel.venue.handlers;

import android.content.Intent;

import dk.oblarel.venue.models.appmodels.Basket;
import dk.oblarel.venue.models.datamodels.Product;
import dk.oblarel.venue.models.venueapi.Sellable;
import dk.oblarel.venue.mvp.views.activities.BasketActivity;
import dk.oblarel.venue.mvp.views.activities.base.BaseActivity;

public class BasketHandler
{

    private static BasketHandler instance;
    private Basket mBasket = new Basket();

    /**
     * Creates the instance on the first call; later calls return the same object and therefore the
     * same basket.
     */
    public static BasketHandler getInstance()
    {
        if (instance == null)
        {
            instance = new BasketHandler();
        }

        return instance;
    }

    public <T extends BaseActivity> void openBasketView(T appCompatActivity)
    {
        Intent intent = new Intent(appCompatActivity, BasketActivity.class);
        appCompatActivity.startActivity(intent);
    }


    public Basket getBasket()
    {
        return mBasket;
    }

    public void setBasket(Basket basket)
    {
        mBasket = basket;
    }


    public int size()
    {
        return mBasket.getProductList().size();
    }

    /**
     * Empties the current basket's product list in place rather than replacing the Basket object.
     */
    public void clear()
    {
        mBasket.getProductList().clear();
    }


    public void addToBasket(final Sellable sellable)
    {
        mBasket.addToBasket(sellable);
    }

    /**
     * The found and not-found outcomes both go to empty listeners, so the caller gets no signal
     * whether the product was in the basket.
     */
    public void removeFromBasket(final Product product)
    {
        mBasket.removeFromBasket(product, new Basket.OnProductRemovedListener()
        {
            @Override
            public void onRemoved(Sellable removedSellable)
            {

            }

            @Override
            public void onNotFound()
            {

            }
        });
    }

    /**
     * As with removal, the caller is not told whether the product was found and updated.
     */
    public void updateProductInBasket(final Product product)
    {
        mBasket.updateProductInBasket(product, new Basket.OnProductUpdatedListener()
        {
            @Override
            public void onUpdated(Sellable updatedSellable)
            {

            }

            @Override
            public void onNotFound()
            {

            }
        });
    }
}
