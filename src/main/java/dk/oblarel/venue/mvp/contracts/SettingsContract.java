/*
 * Declares the MVP roles for the settings screen. The presenter builds a pager with a title bar
 * and reads the stored customer. Fragments report item clicks and saves of SettingViewItem rows.
 * The model loads the Customer from storage through OnLoadedListener, whose errors use the app's
 * venueapi Error.
 */
package dk.oblarel.venue.mvp.contracts;

import android.content.Context;

import androidx.fragment.app.FragmentManager;

import dk.oblarel.venue.models.venueapi.Customer;
import dk.oblarel.venue.models.viewItems.SettingViewItem;
import dk.oblarel.venue.mvp.views.fragments.base.IFragmentOps;
import dk.oblarel.venue.mvp.views.interfaces.IPresenter;
import dk.oblarel.venue.mvp.views.interfaces.IRequiredViewOps;
import dk.oblarel.venue.widget.VenueTextView;
import dk.oblarel.venue.widget.VenueViewPager;

public interface SettingsContract {

    interface RequiredViewOps extends IRequiredViewOps {

    }

    interface RequiredFragmentOps extends IFragmentOps {
        // No Required Fragment Ops
    }

    interface PresenterOps extends FragmentOps, IPresenter {

        void onConfigurationChanged(RequiredViewOps view);

        /**
         * Also takes the title bar, so the presenter can set its text.
         */
        VenueViewPager onPopulateViewPager(FragmentManager childFragmentManager, VenueViewPager viewPager, Context context, VenueTextView titleBar);

        /**
         * The presenter version takes no arguments, while the model version needs a listener, so
         * the presenter supplies one and handles the result.
         */
        void getCustomerFromStorage();
    }

    interface FragmentOps extends IPresenter {
        void onClickItem(SettingViewItem item);

        /**
         * Receives the edited SettingViewItem itself, whose value or selected flag carries the new
         * setting.
         */
        void onSaveSetting(SettingViewItem item);
    }

    interface ModelOps {
        void getCustomerFromStorage(SettingsContract.OnLoadedListener<Customer> listener);
    }

    interface RequiredPresenterModelOps {
        // No RequiredPresenterModelOps Ops
    }

    /**
     * Has the same shape as OnLoadedListener below, but the model method uses OnLoadedListener.
     */
    interface OnDataLoaded<T> {
        void onSuccess(T t);

        void onError(dk.oblarel.venue.models.venueapi.Error error);
    }

    /**
     * The fully qualified venueapi Error keeps this type distinct from java.lang.Error, which is
     * what the bare name would mean here.
     */
    interface OnLoadedListener<T> {
        void onSuccess(T t);

        void onError(dk.oblarel.venue.models.venueapi.Error error);
    }

}
