/*
 * Declares the voucher claim screen roles: the model loads a voucher by id and claims it,
 * reporting either the Voucher or an API Error, and the view is told when the voucher is loaded
 * and when it has been claimed.
 */
package dk.oblarel.venue.mvp.contracts;

import dk.oblarel.venue.models.venueapi.Voucher;
import dk.oblarel.venue.mvp.views.fragments.base.IFragmentOps;
import dk.oblarel.venue.mvp.views.interfaces.IPresenter;
import dk.oblarel.venue.mvp.views.interfaces.IRequiredViewOps;
import dk.oblarel.venue.widget.VenueTextView;

public interface VoucherClaimContract {
    /**
     * The presenter reuses ShopProductContract's fragment role, and its onConfigurationChanged
     * takes that contract's view type, not this contract's RequiredViewOps.
     */
    interface PresenterOps extends ShopProductContract.FragmentOps, IPresenter {
        void onVenueButtonBarInit(VenueTextView venueTextView);

        void onConfigurationChanged(ShopProductContract.RequiredViewOps view);
    }

    interface RequiredViewOps extends IRequiredViewOps {
        void onVoucherLoaded(Voucher voucher);

        void onVoucherClaimed();
    }

    interface RequiredPresenterModelOps {

    }

    interface FragmentOps extends IPresenter {

    }

    interface RequiredFragmentOps extends IFragmentOps {

    }

    interface ModelOps {
        void onLoadVoucher(int voucherId, OnLoadedListener<Voucher> listener);

        /**
         * A successful claim also delivers a Voucher through the listener.
         */
        void onClaimVoucher(int voucherId, OnLoadedListener<Voucher> listener);
    }

    interface OnLoadedListener<T> {
        void onSuccess(T t);

        void onError(dk.oblarel.venue.models.venueapi.Error error);
    }

}
