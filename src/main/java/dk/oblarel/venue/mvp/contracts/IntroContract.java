/*
 * Sets out the MVP roles for the intro screen, where the presenter fills a pager through a child
 * fragment manager and links a button bar to it. Every view, fragment and model hook here is
 * empty, so the presenter's three methods are the whole working surface.
 */
package dk.oblarel.venue.mvp.contracts;

import android.view.View;

import androidx.fragment.app.FragmentManager;

import dk.oblarel.venue.mvp.views.fragments.base.IFragmentOps;
import dk.oblarel.venue.mvp.views.interfaces.IPresenter;
import dk.oblarel.venue.mvp.views.interfaces.IRequiredViewOps;
import dk.oblarel.venue.widget.VenueViewPager;

public interface IntroContract {

    interface RequiredViewOps extends IRequiredViewOps {
        // No Required View Ops
    }

    interface RequiredFragmentOps extends IFragmentOps {
        // No Required Fragment Ops
    }

    interface PresenterOps extends FragmentOps, IPresenter {

        VenueViewPager onPopulateViewPager(FragmentManager childFragmentManager, VenueViewPager viewPager);

        /**
         * Gives the presenter the view reference to use after a configuration change, when Android
         * replaces the old view instance.
         */
        void onConfigurationChanged(RequiredViewOps view);

        /**
         * Receives both the button bar and the pager in one call, which lets the presenter link
         * the two.
         */
        void onVenueButtonBarInit(View buttonBar, VenueViewPager viewPager);
    }

    interface FragmentOps extends IPresenter {
        // No FragmentOps
    }

    interface ModelOps {
        // No Model ops
    }

    interface RequiredPresenterModelOps {
        // No RequiredPresenterModelOps Ops
    }
}
