/*
 * Declares the web view screen roles; only the presenter has its own members, handling
 * configuration changes and setting up the web view from the launching Intent.
 */
package dk.oblarel.venue.mvp.contracts;

import android.content.Intent;

import dk.oblarel.venue.mvp.views.fragments.base.IFragmentOps;
import dk.oblarel.venue.mvp.views.interfaces.IPresenter;
import dk.oblarel.venue.mvp.views.interfaces.IRequiredViewOps;
import dk.oblarel.venue.widget.webview.VenueWebView;

public interface WebViewContract {
    interface PresenterOps extends FragmentOps, IPresenter {
        void onConfigurationChanged(RequiredViewOps viewOps);

        /**
         * The Intent is passed along so the presenter can read whatever the launching screen put
         * into it.
         */
        void initializeWebView(VenueWebView venueWebView, Intent intent);
    }

    interface RequiredViewOps extends IRequiredViewOps {

    }

    interface RequiredPresenterModelOps {

    }

    interface FragmentOps extends IPresenter {

    }

    interface RequiredFragmentOps extends IFragmentOps {

    }

    interface ModelOps {

    }
}
