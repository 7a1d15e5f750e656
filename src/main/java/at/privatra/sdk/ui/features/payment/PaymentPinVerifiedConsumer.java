/*
 * Watches PIN view events and makes the payment fragment load its VAS web view URL once either of
 * the two PIN-verified event types arrives.
 */
package at.privatra.sdk.ui.features.payment;

import at.privatra.sdk.ui.features.pin.BCUiPinViewEvent;
import at.privatra.sdk.ui.features.pin.BCUiPinViewEventOnPinVerified;
import at.privatra.sdk.ui.features.pin.BCUiPinViewEventOnPinVerifiedWithBiometrics;

import io.reactivex.functions.Consumer;

final class PaymentPinVerifiedConsumer implements Consumer {
    final BCUiPaymentFragmentImpl fragment;

    PaymentPinVerifiedConsumer(BCUiPaymentFragmentImpl fragment) {
        this.fragment = fragment;
    }

    @Override
    public void accept(Object o) {
        // Emissions that are not a BCUiPinViewEvent fail this cast with a ClassCastException.
        BCUiPinViewEvent it = (BCUiPinViewEvent) o;
        // Both verification variants lead to the same load, and every other BCUiPinViewEvent is
        // ignored.
        if (it instanceof BCUiPinViewEventOnPinVerified || it instanceof BCUiPinViewEventOnPinVerifiedWithBiometrics) {
            BCUiPaymentFragmentImpl._access$loadVasWebViewUrl(this.fragment);
        }

    }
}
