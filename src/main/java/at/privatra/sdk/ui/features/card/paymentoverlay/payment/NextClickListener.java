/*
 * Turns a tap into an emission of Kotlin's Unit.INSTANCE on the view model's onNextClicked
 * consumer, carrying no data beyond the click itself.
 */
package at.privatra.sdk.ui.features.card.paymentoverlay.payment;

import android.view.View;

import kotlin.Unit;

final class NextClickListener implements View.OnClickListener {
    final PaymentOverlayPaymentViewModel viewModel;

    @Override
    public final void onClick(View it) {
        // The consumer is fetched on every click.
        this.viewModel.getOnNextClicked().accept(Unit.INSTANCE);
    }

    NextClickListener(PaymentOverlayPaymentViewModel viewModel) {
        this.viewModel = viewModel;
    }
}
