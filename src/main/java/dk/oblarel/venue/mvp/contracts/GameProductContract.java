/*
 * Defines the MVP roles for the game-product screen, where tickets are shown in a pager and season
 * cards can be lent and reclaimed. The presenter builds the pager from a ticket list and runs the
 * lend and cancel actions. The view hears of loaded tickets and of lend and reclaim results. The
 * model side declares nothing.
 */
package dk.oblarel.venue.mvp.contracts;

import androidx.fragment.app.FragmentManager;

import dk.oblarel.venue.models.datamodels.TicketElement;
import dk.oblarel.venue.mvp.views.fragments.base.IFragmentOps;
import dk.oblarel.venue.mvp.views.interfaces.IPresenter;
import dk.oblarel.venue.mvp.views.interfaces.IRequiredViewOps;
import dk.oblarel.venue.widget.VenueViewPager;

import java.util.List;

public interface GameProductContract {

    interface RequiredViewOps extends IRequiredViewOps {

        void onTicketsLoaded(List<TicketElement> tickets);

        /**
         * The outcome reaches the view only as a boolean, so no error detail is passed along.
         */
        void onReturnLendSeasonCard(boolean success);

        void onReturnReclaimSeasonCard(boolean success);

    }

    interface RequiredFragmentOps extends IFragmentOps {
        // No Required Fragment Ops
    }

    interface PresenterOps extends FragmentOps, IPresenter {

        /**
         * Takes the pager and the ticket list the view already holds and returns a VenueViewPager,
         * which the caller should use from then on.
         */
        VenueViewPager onPopulateViewPager(FragmentManager fragmentManager, VenueViewPager viewPager, List<TicketElement> tickets);

        void onConfigurationChanged(RequiredViewOps view);

        void lendSeasonCard(int ticketId, String email);

        /**
         * Identifies the lend by its own lend id plus a voucher id, not by the ticket id that
         * lendSeasonCard takes.
         */
        void cancelLendSeasonCard(int lendTicketId, int voucherId);

    }

    interface FragmentOps extends IPresenter {
        // No FragmentOps
    }

    interface ModelOps {

    }

    interface RequiredPresenterModelOps {
        // No RequiredPresenterModelOps Ops
    }
}
