/*
 * On each Boolean emission, gives the payment fragment's headerContainer a new
 * ConstraintLayout.LayoutParams.
 */
package at.privatra.sdk.ui.features.payment;

import android.widget.FrameLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import at.privatra.sdk.ui.R;

import io.reactivex.functions.Consumer;

final class PaymentHeaderLayoutConsumer implements Consumer {
    final BCUiPaymentFragmentImpl fragment;

    PaymentHeaderLayoutConsumer(BCUiPaymentFragmentImpl fragment) {
        this.fragment = fragment;
    }

    @Override
    public void accept(Object o) {
        Boolean fullHeight = (Boolean) o;
        FrameLayout headerContainer = (FrameLayout)this.fragment._$_findCachedViewById(R.id.headerContainer);
        if (headerContainer != null) {
            // The values -1 and -2 are ViewGroup.LayoutParams.MATCH_PARENT and WRAP_CONTENT, so
            // the header takes the full width and the height of its content. The new params carry
            // no constraints.
            headerContainer.setLayoutParams(new ConstraintLayout.LayoutParams(-1, -2));
        }

    }
}
