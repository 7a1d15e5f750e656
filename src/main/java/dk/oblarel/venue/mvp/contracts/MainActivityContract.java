/*
 * Lays out the MVP roles for the main activity: a navigation drawer, a tabbed pager, user display
 * and push-message handling. The presenter sets up the drawer and the pager and reloads tabs by
 * position. Fragments reach the presenter through FragmentOps to load messages and to toggle views
 * on scroll. The model fetches the customer, products, home elements, sellables, vouchers and
 * messages. Its results return through OnLoadedListener, whose errors use the app's venueapi Error
 * type rather than a Throwable.
 */
package dk.oblarel.venue.mvp.contracts;

import android.content.Context;
import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;

import dk.oblarel.venue.models.appmodels.Onclick;
import dk.oblarel.venue.models.datamodels.User;
import dk.oblarel.venue.models.venueapi.Customer;
import dk.oblarel.venue.models.venueapi.CustomerProducts;
import dk.oblarel.venue.models.venueapi.HomeElements;
import dk.oblarel.venue.models.venueapi.Message;
import dk.oblarel.venue.models.venueapi.Sellable;
import dk.oblarel.venue.models.venueapi.Voucher;
import dk.oblarel.venue.mvp.views.fragments.NavigationDrawerFragment;
import dk.oblarel.venue.mvp.views.interfaces.IPresenter;
import dk.oblarel.venue.mvp.views.interfaces.IRequiredViewOps;
import dk.oblarel.venue.widget.VenueViewPager;

import java.util.List;

public interface MainActivityContract {

    interface RequiredViewOps extends IRequiredViewOps {

        void setUser(User user);

        void onActivityReturn();

        void onConnectionError();

        void onLoadDataError();

        void newMessagesReceived();

        void startVoucherClaimActivity(Onclick onclick);

        /**
         * Takes a boxed Integer and Boolean, so null is a possible value, and unboxing it would
         * throw.
         */
        void handleIndicator(Integer lastMessageId, Boolean hasReadMessage);

        /**
         * The same two scroll methods also appear in FragmentOps on the presenter side.
         */
        void showViewsWhenListScroll();

        void hideViewsWhenListScroll();

    }

    interface PresenterOps extends FragmentOps, IPresenter {

        void setupNavigationController(NavigationDrawerFragment fragment, DrawerLayout drawerLayout);

        /**
         * The tab is picked by its position in the pager, so the index must match the order in
         * which the pager was populated.
         */
        void reloadTab(int position);

        void onNavigationDrawerItemClick(NavigationDrawerFragment fragment, View view);

        /**
         * Unlike the pager builders in the other contracts, this one also takes a Context.
         */
        VenueViewPager onPopulateViewPager(FragmentManager fragmentManager, VenueViewPager viewPager, Context context);

        void onConfigurationChanged(RequiredViewOps view);

    }

    interface FragmentOps extends IPresenter {

        void loadPushMessages();

        void showViewsWhenListScroll();

        void hideViewsWhenListScroll();
    }

    interface ModelOps {

        void loadEventAndCustomerProducts(OnLoadedListener<CustomerProducts> response);

        void getOneTimeToken(OnLoadedListener<String> loadedListener);

        void loadCustomer(OnLoadedListener<Customer> loadedListener);

        void loadHomeElements(OnLoadedListener<List<HomeElements>> loadedListener);

        void loadSellableProducts(OnLoadedListener<List<Sellable>> loadedListener);

        void loadVouchers(OnLoadedListener<List<Voucher>> loadedListener);

        /**
         * Takes the date and the token as ready-made Strings, so any formatting happens before the
         * call.
         */
        void loadPushMessages(String dateString, String token, OnLoadedListener<List<Message>> loadedListener);
    }

    /**
     * Delivers two typed results together in a single onSuccess call.
     */
    interface OnLoadedSequenceListener<T, N> {
        void onSuccess(T t, N n);

        void onError(dk.oblarel.venue.models.venueapi.Error error);
    }

    /**
     * Errors are fully qualified as the venueapi Error, because the bare name would refer to
     * java.lang.Error in this file.
     */
    interface OnLoadedListener<T> {
        void onSuccess(T t);

        void onError(dk.oblarel.venue.models.venueapi.Error error);
    }

    interface RequiredPresenterModelOps {
        // No RequiredPresenterModelOps Ops
    }
}
