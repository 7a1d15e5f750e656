/*
 * Declares the splash screen roles: the presenter learns whether the app was opened by a
 * notification, and the model checks the stored token's validity and loads push messages.
 */
package dk.oblarel.venue.mvp.contracts;

import dk.oblarel.venue.models.venueapi.Message;
import dk.oblarel.venue.mvp.views.interfaces.IPresenter;
import dk.oblarel.venue.mvp.views.interfaces.IRequiredViewOps;

import java.util.List;

public interface SplashContract {
    interface PresenterOps extends IPresenter {
        void openedByNotification(Boolean b);
    }

    interface RequiredViewOps extends IRequiredViewOps {

    }

    interface RequiredPresenterModelOps {

    }

    interface ModelOps {
        void onCheckValidToken(OnDataLoaded<Boolean> listener);

        /**
         * The messages come back through MainActivityContract's listener type, not through this
         * contract's OnDataLoaded.
         */
        void loadPushMessages(String appID, String appToken, final MainActivityContract.OnLoadedListener<List<Message>> listener);
    }


    /**
     * Generic callback for token checks; failures arrive as a Throwable.
     */
    interface OnDataLoaded<T> {
        void onSuccess(T t);

        void onError(Throwable e);
    }
}
