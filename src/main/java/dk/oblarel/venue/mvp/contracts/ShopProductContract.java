/*
 * Declares the roles of the shop product screen as nested interfaces. The presenter receives
 * spinner, button bar, amount and add-to-basket events, and hands the view a loaded Sellable and
 * later amount changes. The model loads a Sellable by id and reports back through a generic
 * listener whose failure carries an API Error rather than a Throwable.
 */
package dk.oblarel.venue.mvp.contracts;

import dk.oblarel.venue.models.venueapi.Sellable;
import dk.oblarel.venue.mvp.views.fragments.base.IFragmentOps;
import dk.oblarel.venue.mvp.views.interfaces.IPresenter;
import dk.oblarel.venue.mvp.views.interfaces.IRequiredViewOps;
import dk.oblarel.venue.widget.VenueSpinner;
import dk.oblarel.venue.widget.VenueTextView;

public interface ShopProductContract {
    interface PresenterOps extends FragmentOps, IPresenter {
        void onVenueSpinnerInit(VenueSpinner venueSpinner);

        void onVenueButtonBarInit(VenueTextView venueTextView);

        void onAmountChanged(int amount);

        void onAddToBasket();

        void onConfigurationChanged(RequiredViewOps view);
    }

    interface RequiredViewOps extends IRequiredViewOps {
        void onProductLoaded(Sellable sellable);

        void onAmountChanged(Sellable sellable, int amount);

    }

    interface RequiredPresenterModelOps {

    }

    interface FragmentOps extends IPresenter {

    }

    interface RequiredFragmentOps extends IFragmentOps {

    }

    interface ModelOps {
        /**
         * The Sellable is not returned; it arrives through the listener's onSuccess, or onError
         * reports a failure.
         */
        void onLoadSellable(int ticketId, OnLoadedListener<Sellable> listener);

    }

    /**
     * Failures are typed as the API's own Error model, unlike the Throwable-based listeners of
     * other contracts.
     */
    interface OnLoadedListener<T> {
        void onSuccess(T t);

        void onError(dk.oblarel.venue.models.venueapi.Error error);
    }

}
