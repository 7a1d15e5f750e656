/*
 * Sets out the MVP roles for redeeming a voucher. The model loads a Voucher by id and redeems it,
 * the view receives the loaded voucher, and the presenter handles the order and redeem actions.
 * Results come back through OnLoadedListener, as a typed value or a Throwable.
 */
package dk.oblarel.venue.mvp.contracts;

import dk.oblarel.venue.models.venueapi.Voucher;
import dk.oblarel.venue.mvp.views.fragments.base.IFragmentOps;
import dk.oblarel.venue.mvp.views.interfaces.IPresenter;
import dk.oblarel.venue.mvp.views.interfaces.IRequiredViewOps;

public interface RedeemVoucherContract {

    interface RequiredViewOps extends IRequiredViewOps {

        void onVoucherLoaded(Voucher voucher);
    }

    interface RequiredFragmentOps extends IFragmentOps {
        // No Required Fragment Ops
    }

    interface PresenterOps extends FragmentOps, IPresenter {

        void onConfigurationChanged(RequiredViewOps view);

        void onOrder();

        void onRedeem();
    }

    interface FragmentOps extends IPresenter {
        // No FragmentOps
    }

    interface ModelOps {

        void onLoadVoucher(int voucherId, OnLoadedListener<Voucher> listener);

        /**
         * Takes the whole Voucher, whereas loading needs only an id. Success is reported as a
         * Boolean.
         */
        void onRedeemVoucher(Voucher voucher, OnLoadedListener<Boolean> listener);
    }

    interface OnLoadedListener<T> {
        void onSuccess(T t);

        void onError(Throwable throwable);
    }

    interface RequiredPresenterModelOps {
        // No RequiredPresenterModelOps Ops
    }
}
