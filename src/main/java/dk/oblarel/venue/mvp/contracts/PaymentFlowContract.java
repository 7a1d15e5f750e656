/*
 * Defines the MVP roles for a multi-step payment flow. Fragments register with the presenter by
 * request code and move the flow forward step by step. The presenter's fragment-side operations
 * add fragments, handle item clicks, advance steps and load payment info for an order. Loaded
 * PaymentInfo reaches fragments through RequiredFragmentOps. The model side declares nothing.
 */
package dk.oblarel.venue.mvp.contracts;

import dk.oblarel.venue.models.appmodels.Onclick;
import dk.oblarel.venue.models.datamodels.PaymentInfo;
import dk.oblarel.venue.mvp.views.fragments.base.IFragmentOps;
import dk.oblarel.venue.mvp.views.interfaces.IPresenter;
import dk.oblarel.venue.mvp.views.interfaces.IRequiredViewOps;

public interface PaymentFlowContract {

    interface RequiredViewOps extends IRequiredViewOps {

        void onNextStep(int step);
    }

    interface RequiredFragmentOps extends IFragmentOps {

        void onPaymentInfoLoaded(PaymentInfo paymentInfo);
    }

    interface PresenterOps extends FragmentOps, IPresenter {

        void onConfigurationChanged(RequiredViewOps view);
    }

    interface FragmentOps extends IPresenter {

        /**
         * Registers a fragment under an int request code, the same kind of code that is later
         * passed to onNextStep.
         */
        void addFragment(int requestCode, RequiredFragmentOps fragment);

        void onClickItem(Onclick itemSelected);

        void onNextStep(int requestCode);

        /**
         * Returns nothing directly. The PaymentInfo for the given order id arrives on the
         * listener's onSuccess, or a Throwable arrives on onError.
         */
        void onLoadPaymentInfo(int orderId, OnPaymentInfoLoadedListener listener);
    }

    interface ModelOps {

    }

    interface OnDataLoaded<T> {
        void onSuccess(T t);

        void onError(Throwable throwable);
    }

    /**
     * Fixes OnDataLoaded to PaymentInfo, so the listener type names its payload.
     */
    interface OnPaymentInfoLoadedListener extends OnDataLoaded<PaymentInfo> {

    }

    interface RequiredPresenterModelOps {
        // No RequiredPresenterModelOps Ops
    }
}
