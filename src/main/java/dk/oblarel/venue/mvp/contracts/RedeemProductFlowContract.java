/*
 * Defines the MVP roles for redeeming a product. The model loads a Product by id and redeems a
 * RedeemProducts bundle, and the view is told when the product has loaded. The presenter handles
 * ordering, redeeming, amount changes and the setup of a spinner and a button bar. Model results
 * arrive through OnLoadedListener, as a typed value or a Throwable.
 */
package dk.oblarel.venue.mvp.contracts;

import android.view.View;

import dk.oblarel.venue.models.venueapi.Product;
import dk.oblarel.venue.models.venueapi.RedeemProducts;
import dk.oblarel.venue.mvp.views.fragments.base.IFragmentOps;
import dk.oblarel.venue.mvp.views.interfaces.IPresenter;
import dk.oblarel.venue.mvp.views.interfaces.IRequiredViewOps;
import dk.oblarel.venue.widget.VenueSpinner;

public interface RedeemProductFlowContract {

    interface RequiredViewOps extends IRequiredViewOps {

        void onProductLoaded(Product product);
    }

    interface RequiredFragmentOps extends IFragmentOps {
        // No Required Fragment Ops
    }

    interface PresenterOps extends FragmentOps, IPresenter {

        void onConfigurationChanged(RequiredViewOps view);

        void onOrder();

        void onRedeem();

        /**
         * Takes the amount as a plain int, and nothing in the signature bounds it.
         */
        void onAmountChanged(int amount);

        /**
         * Receives the spinner together with the position to preselect.
         */
        void onVenueSpinnerInit(VenueSpinner spinner, int selectedPosition);

        void onVenueButtonBarInit(View buttonBar);
    }

    interface FragmentOps extends IPresenter {
        // No FragmentOps
    }

    interface ModelOps {
        /**
         * @param productId the product id
         * @param listener  the listener
         */
        void onLoadProduct(int productId, OnLoadedListener<Product> listener);

        /**
         * On redeem products.
         *
         * @param redeemProducts the products to be redeemed
         * @param listener       the listener
         */
        void onRedeemProduct(RedeemProducts redeemProducts, OnLoadedListener<Boolean> listener);
    }

    /**
     * Declared separately from the listeners of other contracts that have the same shape. Here the
     * error is a Throwable, not a venueapi Error.
     */
    interface OnLoadedListener<T> {
        void onSuccess(T t);

        void onError(Throwable throwable);
    }

    interface RequiredPresenterModelOps {
        // No RequiredPresenterModelOps Ops
    }
}
