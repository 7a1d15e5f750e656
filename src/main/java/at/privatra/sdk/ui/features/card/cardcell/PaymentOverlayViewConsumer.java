/*
 * Applies each PaymentOverlayViewModel emitted by an RxJava stream to the paymentOverlayView of
 * the owning CardCellFragment through setViewModel.
 */
package at.privatra.sdk.ui.features.card.cardcell;

import at.privatra.sdk.ui.R;
import at.privatra.sdk.ui.features.card.paymentoverlay.PaymentOverlayView;
import at.privatra.sdk.ui.features.card.paymentoverlay.PaymentOverlayViewModel;

import io.reactivex.functions.Consumer;

final class PaymentOverlayViewConsumer implements Consumer {
    final CardCellFragment fragment;

    PaymentOverlayViewConsumer(CardCellFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void accept(Object o) {
        // Emissions of any other type fail this cast with a ClassCastException, so the stream must
        // carry only PaymentOverlayViewModel values.
        PaymentOverlayViewModel viewModel = (PaymentOverlayViewModel) o;
        PaymentOverlayView paymentOverlayView = (PaymentOverlayView)this.fragment._$_findCachedViewById(R.id.paymentOverlayView);
        // When the view lookup returns null, the model is simply not set.
        if (paymentOverlayView != null) {
            paymentOverlayView.setViewModel(viewModel);
        }

    }
}
