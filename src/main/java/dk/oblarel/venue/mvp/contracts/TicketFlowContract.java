/*
 * Declares the ticket purchase flow roles. One presenter serves both the hosting view and the
 * pager's fragments: it fills the view pager, loads seat plans per section, tickets by id and the
 * basket, and records ticket type selections. The hosting view is told when a ticket becomes
 * defined or undefined, and fragments receive the loaded ticket and basket. All loads report
 * through typed subinterfaces of one generic success or error callback.
 */
package dk.oblarel.venue.mvp.contracts;

import android.view.View;

import androidx.fragment.app.FragmentManager;

import dk.oblarel.venue.models.appmodels.Basket;
import dk.oblarel.venue.models.appmodels.Onclick;
import dk.oblarel.venue.models.datamodels.SectionPlan;
import dk.oblarel.venue.models.datamodels.Ticket;
import dk.oblarel.venue.models.datamodels.TicketType;
import dk.oblarel.venue.mvp.views.fragments.base.IFragmentOps;
import dk.oblarel.venue.mvp.views.interfaces.IPresenter;
import dk.oblarel.venue.mvp.views.interfaces.IRequiredViewOps;
import dk.oblarel.venue.widget.VenueViewPager;

import java.util.List;

public interface TicketFlowContract {
    /**
     * Extending FragmentOps lets the fragments inside the pager call the same presenter instance
     * as the hosting view.
     */
    interface PresenterOps extends FragmentOps, IPresenter {
        void onConfigurationChanged(RequiredViewOps view);

        void onVenueButtonBarInit(View navigationBarView, VenueViewPager viewPager);

        /**
         * Returns the pager it was given once its fragments are attached, so the caller can keep
         * using it.
         */
        VenueViewPager onPopulateViewPager(FragmentManager childFragmentManager, VenueViewPager viewPager);

        void onAddToBasket();

        void onStartPayment();
    }

    /**
     * Lets the hosting view switch its controls depending on whether a complete ticket choice
     * exists.
     */
    interface RequiredViewOps extends IRequiredViewOps {
        void onTicketDefined();

        void onTicketUndefined();
    }

    interface RequiredPresenterModelOps {

    }

    interface FragmentOps extends IPresenter {
        void onSectionChanged(int sectionId, OnSectionChangedListener listener);

        void onLoadTicket(int ticketId, OnTicketLoadedListener listener);

        void onAmountAndTicketSelected(List<TicketType> ticketTypeList);

        void onAmountAndTicketTypeSelected(List<TicketType> ticketTypeList);

        void onLoadBasket(OnBasketLoadedListener listener);

        /**
         * Redeclared so the fragment-facing role lists the click handler that IPresenter already
         * provides.
         */
        @Override
        void onClickItem(Onclick onClick);
    }

    interface RequiredFragmentOps extends IFragmentOps {
        void onTicketLoaded(Ticket ticket);

        void onBasketLoaded(Basket basket);
    }

    /**
     * Seat plans are keyed by section id; each result goes to the matching typed listener.
     */
    interface ModelOps {
        void onLoadSeats(int sectionId, OnSectionChangedListener listener);

        void onLoadTicket(int ticketId, OnTicketLoadedListener listener);
    }

    interface OnDataLoaded<T> {
        void onSuccess(T t);

        void onError(Throwable e);
    }

    /**
     * The three empty subinterfaces fix the type parameter, giving each load its own named
     * callback type.
     */
    interface OnSectionChangedListener extends OnDataLoaded<SectionPlan> {
    }

    interface OnTicketLoadedListener extends OnDataLoaded<Ticket> {
    }

    interface OnBasketLoadedListener extends OnDataLoaded<Basket> {
    }
}
