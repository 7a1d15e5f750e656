/*
 * Describes the MVP roles for choosing how to pay. The presenter fills a saved-card list, with a
 * progress bar, and a creation list. The model creates orders, pays them, adds and lists saved
 * cards, and fetches the info returned by getMobilePayInfo. Every model call answers through
 * OnGetResponseCallback, some with a parsed type and some with a raw Retrofit Response.
 */
package dk.oblarel.venue.mvp.contracts;

import android.widget.LinearLayout;
import android.widget.ProgressBar;

import dk.oblarel.venue.models.rest.OnGetResponseCallback;
import dk.oblarel.venue.models.venueapi.Order;
import dk.oblarel.venue.models.venueapi.OrderTransactionId;
import dk.oblarel.venue.models.venueapi.PaymentCard;
import dk.oblarel.venue.models.venueapi.PaymentUrls;
import dk.oblarel.venue.mvp.views.fragments.base.IFragmentOps;
import dk.oblarel.venue.mvp.views.interfaces.IPresenter;
import dk.oblarel.venue.mvp.views.interfaces.IRequiredViewOps;
import dk.oblarel.venue.widget.VenueRecyclerView;

import java.util.List;

import retrofit2.Response;

public interface PaymentMethodContract {

    interface RequiredViewOps extends IRequiredViewOps {
        // No Required View Ops
    }

    interface RequiredFragmentOps extends IFragmentOps {
        // No Required Fragment Ops
    }

    /**
     * Extends BasketContract.FragmentOps rather than this contract's own FragmentOps. Neither adds
     * any method beyond IPresenter.
     */
    interface PresenterOps extends BasketContract.FragmentOps, IPresenter {
        /**
         * Receives the progress bar alongside the list and leaves its visibility to the presenter.
         */
        void onInitializePaymentCardsList(VenueRecyclerView paymentCardsRecyclerView, ProgressBar progressBar);

        void onInitializeCreationList(LinearLayout creationListLayout);

        void onButtonBarClick();
    }

    interface FragmentOps extends IPresenter {
        // No FragmentOps
    }

    interface ModelOps {

        void payOrderWithPaymentMethod(int orderId, PaymentUrls paymentUrls,
                                       OnGetResponseCallback<Response> vciInfoCallback);

        /**
         * Charges an existing order to a stored card by id and yields an OrderTransactionId,
         * whereas payOrderWithPaymentMethod yields a raw Response.
         */
        void payWithSavedCard(int orderId, int cardId,
                              OnGetResponseCallback<OrderTransactionId> transactionIdCallback);

        /**
         * Takes PaymentUrls but no order id, so adding a card does not depend on any order.
         */
        void addPaymentCard(PaymentUrls paymentUrls, OnGetResponseCallback<Response> callback);

        void createOrder(Order order, OnGetResponseCallback<OrderTransactionId> orderResponseCallback);

        /**
         * Delivers the saved cards as a List of PaymentCard.
         */
        void getPaymentCards(OnGetResponseCallback<List<PaymentCard>> cardsCallback);

        void getMobilePayInfo(OnGetResponseCallback<Response> paymentInfoCallback);
    }

    interface RequiredPresenterModelOps {
        // No RequiredPresenterModelOps Ops
    }
}
