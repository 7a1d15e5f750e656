/*
 * Sets out the MVP roles for creating a user profile. The presenter handles the NewCustomer
 * submission and the cancel and terms actions, and the model performs the creation. The model
 * reports a Token or a Throwable through OnCreateProfileListener. The view learns the outcome
 * through onCreateUserSuccess with a token, or through onCreateUserFailed with a message string.
 */
package dk.oblarel.venue.mvp.contracts;

import dk.oblarel.venue.models.venueapi.NewCustomer;
import dk.oblarel.venue.models.venueapi.Token;
import dk.oblarel.venue.mvp.views.fragments.base.IFragmentOps;
import dk.oblarel.venue.mvp.views.interfaces.IPresenter;
import dk.oblarel.venue.mvp.views.interfaces.IRequiredViewOps;

public interface ProfileContract {

    interface RequiredViewOps extends IRequiredViewOps {

        /**
         * Callback on user creation were unsuccessful.
         */
        void onCreateUserFailed(String message);

        /**
         * Callback on user creation were successful.
         */
        void onCreateUserSuccess(Token token);
    }

    interface RequiredFragmentOps extends IFragmentOps {
        // No Required Fragment Ops
    }

    interface PresenterOps extends FragmentOps, IPresenter {

        void onCancel();

        /**
         * This is the presenter entry that matches the model's onCreateUserProfile, which also
         * takes a listener.
         */
        void onCreateUserProfile(NewCustomer customer);

        void onShowCreateTerms();

        void onConfigurationChanged(RequiredViewOps view);

    }

    interface FragmentOps extends IPresenter {
        // No FragmentOps
    }

    interface ModelOps {

        void onCreateUserProfile(NewCustomer customer, OnCreateProfileListener listener);

    }

    /**
     * Errors arrive here as a Throwable, but the view's failure callback takes a String, so a
     * message has to be derived in between.
     */
    interface OnDataLoaded<T> {
        void onSuccess(T t);

        void onError(Throwable throwable);
    }

    /**
     * Binds OnDataLoaded to Token, which is the type the view's success callback receives.
     */
    interface OnCreateProfileListener extends OnDataLoaded<Token> {

    }

    interface RequiredPresenterModelOps {
        // No RequiredPresenterModelOps Ops
    }
}
