package dk.oblarel.venue.mvp.presenters;

import android.content.Context;

import dk.oblarel.venue.models.appmodels.Onclick;
import dk.oblarel.venue.mvp.contracts.PaymentFlowContract;
import dk.oblarel.venue.mvp.presenters.base.BasePresenter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Presenter component of the MVP pattern for PaymentFlowActivity
 */
public class PaymentFlowPresenter extends BasePresenter<Context, PaymentFlowContract.RequiredViewOps>
        implements PaymentFlowContract.PresenterOps, PaymentFlowContract.RequiredPresenterModelOps, PaymentFlowContract.FragmentOps {

    List<WeakReference<PaymentFlowContract.RequiredFragmentOps>> mFragmentList = new ArrayList<>();

    /**
     * Constructor for {@link PaymentFlowPresenter}.
     *
     * @param context     Context for PaymentFlowActivity
     * @param activity    Reference to activity. <br/>
     *                    NOTE: Make sure to use Interface Required Presenter/View Ops to access Context safely
     *                    from the Presenter-aspect and vice versa.
     */
    public PaymentFlowPresenter(Context context, PaymentFlowContract.RequiredViewOps activity) {
        super(context, activity);
    }

    @Override
    public void onLoadPaymentInfo(int basketId, final PaymentFlowContract.OnPaymentInfoLoadedListener onPaymentInfoLoadedListener) {
    }


    @Override
    public void addFragment(int position, PaymentFlowContract.RequiredFragmentOps fragment) {
        // Fragments are appended in call order; the position argument is not used. Weak references
        // keep this list from holding fragments alive.
        mFragmentList.add(new WeakReference<>(fragment));
    }

    @Override
    public void onNextStep(int step) {
        // Step handling is left entirely to the view.
        mViewOps.get().onNextStep(step);
    }

    @Override
    public void onClickItem(Onclick onclick) {
// not used here

    }
    @Override
    public void onConfigurationChanged(PaymentFlowContract.RequiredViewOps requiredViewOps) {

    }

}
