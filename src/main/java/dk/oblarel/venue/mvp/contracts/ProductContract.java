package dk.oblarel.venue.mvp.contracts;

import dk.oblarel.venue.mvp.views.fragments.base.IFragmentOps;
import dk.oblarel.venue.mvp.views.interfaces.IPresenter;
import dk.oblarel.venue.mvp.views.interfaces.IRequiredViewOps;

/**
 * Contract for the product screen. Only configuration changes are routed to the presenter.
 */
public interface ProductContract {

    interface RequiredViewOps extends IRequiredViewOps {
        // No Required View ops
    }

    interface RequiredFragmentOps extends IFragmentOps {
        // No Required Fragment Ops
    }

    interface PresenterOps extends FragmentOps, IPresenter {
        /**
         * Hands the presenter the view that exists after a configuration change.
         */
        void onConfigurationChanged(RequiredViewOps view);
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
