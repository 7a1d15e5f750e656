/*
 * Turns a tap into an emission of Kotlin's Unit.INSTANCE on the view model's onButtonClicked
 * consumer, signalling only that the click happened.
 */
package at.privatra.sdk.ui.features.card.paymentoverlay.payment;

import android.view.View;

import kotlin.Unit;

final class ConfirmClickListener implements View.OnClickListener {
    final PaymentOverlayPaymentViewModel viewModel;

    @Override
    public final void onClick(View it) {
        // The consumer is fetched on every click.
        this.viewModel.getOnButtonClicked().accept(Unit.INSTANCE);
    }

    ConfirmClickListener(PaymentOverlayPaymentViewModel viewModel) {
        this.viewModel = viewModel;
    }
}
