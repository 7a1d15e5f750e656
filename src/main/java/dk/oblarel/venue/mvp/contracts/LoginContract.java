/*
 * Declares the MVP roles for login. The presenter offers each sign-in route, along with terms,
 * password reset and address setup. The model carries out email login, social login and
 * address-configuration requests. Model results come back through the generic OnDataLoaded
 * listener: onSuccess carries the typed result and onError carries a Throwable. The view hears
 * only of login failure and of configuration being ready.
 */
package dk.oblarel.venue.mvp.contracts;

import dk.oblarel.venue.generel.Constants;
import dk.oblarel.venue.models.venueapi.AddressConfiguration;
import dk.oblarel.venue.mvp.views.fragments.base.IFragmentOps;
import dk.oblarel.venue.mvp.views.interfaces.IPresenter;
import dk.oblarel.venue.mvp.views.interfaces.IRequiredViewOps;

import java.util.List;

public interface LoginContract {

    interface RequiredViewOps extends IRequiredViewOps {

        /**
         * Callback on login were unsuccessful.
         */
        void onLoginFailed();

        /**
         * This is the only success-side signal the view gets in this contract, since login failure
         * has its own callback above.
         */
        void onConfReady();
    }

    interface RequiredFragmentOps extends IFragmentOps {
        // No Required Fragment Ops
    }

    interface PresenterOps extends FragmentOps, IPresenter {
        void onLoginUsingFacebook();

        void onLoginUsingGoogle();

        void onLoginUsingGuest();

        /**
         * This is the presenter-side entry for email login. It takes a username, while the model's
         * matching method calls the same argument email.
         */
        void onLoginUsingEmail(String username, String password);

        void onLoginByNewProfile();

        void onForgotPassword();

        void onShowTerms();

        void onConfigurationChanged(RequiredViewOps view);

        void onGetAddressConfiguration();

        void startGeoFencingIfAllowed();

        /**
         * Returns the list synchronously, unlike the model call, which delivers it through a
         * listener. The result is whatever the presenter holds at call time.
         */
        List<AddressConfiguration> getAddressConfigurations();
    }

    interface FragmentOps extends IPresenter {
        // No FragmentOps
    }

    interface ModelOps {
        /**
         * Login using email.
         *
         * @param email    The email.
         * @param password The password.
         */
        void onLoginUsingEmail(String email, String password, OnDataLoaded<Boolean> listener);

        /**
         * Login using social media.
         *
         * @param token     The auth token.
         */
        void onLoginUsingSocialMedia(Constants.LoginType loginType, String token, OnDataLoaded<Void> listener);

        /**
         * Delivers the address list through onSuccess, or a Throwable through onError.
         */
        void getAddressConfigurations(OnDataLoaded<List<AddressConfiguration>> listener);
    }

    /**
     * Serves as the model's generic result listener. Email login reports a Boolean and social
     * login reports Void, so social login's onSuccess argument can only be null.
     */
    interface OnDataLoaded<T> {

        void onSuccess(T result);

        void onError(Throwable t);
    }

    interface RequiredPresenterModelOps {
        // No RequiredPresenterModelOps Ops
    }
}
