/*
 * Declares the MVP roles for the basket screen. The view and fragment hooks are empty, the
 * presenter is handed the widgets to fill, and the model places and pays orders. The presenter
 * receives the product list, fee, total price and payment-button views from the view layer and
 * binds them. Both model calls report back through OnGetResponseCallback rather than by returning
 * a value.
 */
package dk.oblarel.venue.mvp.contracts;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import dk.oblarel.venue.models.rest.OnGetResponseCallback;
import dk.oblarel.venue.models.venueapi.Order;
import dk.oblarel.venue.models.venueapi.OrderTransactionId;
import dk.oblarel.venue.models.venueapi.PaymentUrls;
import dk.oblarel.venue.mvp.views.fragments.base.IFragmentOps;
import dk.oblarel.venue.mvp.views.interfaces.IPresenter;
import dk.oblarel.venue.mvp.views.interfaces.IRequiredViewOps;
import dk.oblarel.venue.widget.VenueTextView;

import retrofit2.Response;

public interface BasketContract {

    interface RequiredViewOps extends IRequiredViewOps {
        // No Required View Ops
    }

    interface RequiredFragmentOps extends IFragmentOps {
        // No Required Fragment Ops
    }

    /**
     * The view layer passes its widgets in through the onInitialize methods, so the presenter
     * binds data to them directly.
     */
    interface PresenterOps extends FragmentOps, IPresenter {

        void onInitializeProductListView(RecyclerView listView);

        /**
         * Takes a background view along with the text view, so the fee display can change both of
         * them.
         */
        void onInitializeTotalFeeView(VenueTextView textView, View backgroundView);

        void onInitializeTotalPrizeView(VenueTextView textView);

        void onInitializeToPaymentButton(ViewGroup layout);
    }

    interface FragmentOps extends IPresenter {
        // No FragmentOps
    }

    interface ModelOps {
        /**
         * The callback carries the raw Retrofit Response, so the caller reads the status and body
         * itself instead of getting a parsed model.
         */
        void payOrderWithPaymentMethod(int paymentMethodId, PaymentUrls paymentUrls,
                                       OnGetResponseCallback<Response> callback);

        /**
         * Yields an OrderTransactionId on success, unlike the payment call, which yields a raw
         * Response.
         */
        void createOrder(Order order, OnGetResponseCallback<OrderTransactionId> callback);
    }

    interface RequiredPresenterModelOps {
        // No RequiredPresenterModelOps Ops
    }
}
